/*
 * Holds three Int values; data class equality compares all three.
 */
package com.privebex.beetles.server

data class Reproduction(
        val breedingNum: Int,
        val endNum: Int,
        val excavatedNum: Int
)
