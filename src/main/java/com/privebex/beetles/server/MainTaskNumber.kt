/*
 * Holds two integer counts as an immutable value with generated equality.
 */
package com.privebex.beetles.server

data class MainTaskNumber(
    val completedNumber: Int,
    val monthlyNumber: Int
)
