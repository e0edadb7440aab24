/*
 * Immutable value carrying a string identifier and two integer counts.
 */
package com.privebex.beetles.server

data class MatterAdd(
    val id: String,
    val number: Int,
    val num: Int
)
