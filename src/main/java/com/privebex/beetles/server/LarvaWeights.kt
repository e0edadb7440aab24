/*
 * Pairs a count with a specification name; equality compares both.
 */
package com.privebex.beetles.server

data class LarvaWeights(
    val number: Int,
    val specificationName: String
)
