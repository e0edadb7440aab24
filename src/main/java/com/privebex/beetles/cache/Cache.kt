/*
 * Keeps a shared Person and OtherState in mutable slots, with non-null accessors that throw when
 * read before assignment.
 */
package com.privebex.beetles.cache

import com.privebex.beetles.server.OtherState
import com.privebex.beetles.server.Person

object Cache {

    var person: Person? = null
    var otherState: OtherState? = null

    val cachePerson: Person
        @JvmName("cachedPerson") get() = getCachePerson()

    val cacheOtherState: OtherState
        @JvmName("cachedOtherState") get() = getCacheOtherState()

    fun getCachePerson(): Person {
        return person!!
    }

    fun getCacheOtherState(): OtherState {
        return otherState!!
    }

}
