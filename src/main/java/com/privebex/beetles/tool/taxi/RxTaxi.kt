package com.privebex.beetles.tool.taxi

/**
 * Keeps one transmitter per tag until it is unregistered, for whoever pulls it later.
 */
class RxTaxi private constructor() {
    companion object {
        private val taxi = RxTaxi()

        fun get() = taxi
    }

    private val transmitters = HashMap<String, Transmitter<*>>()

    @Synchronized
    fun registIfAbsent(tag: String, t: Transmitter<*>) {
        if (!transmitters.containsKey(tag)) transmitters[tag] = t
    }

    @Synchronized
    fun unregist(tag: String) {
        transmitters.remove(tag)
    }

    @Suppress("UNCHECKED_CAST")
    @Synchronized
    fun <T> pull(tag: String): Transmitter<T>? = transmitters[tag] as Transmitter<T>?
}
