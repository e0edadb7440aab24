/*
 * Maps values of type E to type D through a pluggable DataProcess, either one at a time or element
 * by element over a list. The private constructor leaves of() as the way to build one; setProcess
 * can swap the mapping later.
 */
package com.privebex.beetles.base

import com.privebex.beetles.util.Lists

class DataFactory<E, D> private constructor() {

    private var process: DataProcess<E, D>? = null

    interface DataProcess<E, D> {

        fun process(e: E): D
    }

    companion object {

        fun <E, D> of(process: DataProcess<E, D>): DataFactory<E, D> {
            val factory = DataFactory<E, D>()
            factory.setProcess(process)
            return factory
        }
    }

    fun setProcess(process: DataProcess<E, D>) {
        this.process = process
    }

    fun process(e: E): D {
        return process!!.process(e)
    }

    fun processArray(list: List<E>): List<D> {

        // An empty input gives a new empty list, not the input itself.
        if (Lists.empty(list)) {
            return ArrayList()
        }

        // Presized to the input length, and output order matches input order.
        val dList = ArrayList<D>(list.size)

        for (e in list) {
            dList.add(process!!.process(e))
        }

        return dList
    }
}
