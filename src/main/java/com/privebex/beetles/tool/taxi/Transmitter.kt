/*
 * A source of a Flowable of T, kept in RxTaxi under tags.
 */
package com.privebex.beetles.tool.taxi

import io.reactivex.Flowable

interface Transmitter<T> {
    fun transmit(): Flowable<T>
}
