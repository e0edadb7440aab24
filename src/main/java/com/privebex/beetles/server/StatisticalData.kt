/*
 * Holds one read-only record of named counts, with no behaviour of its own beyond what a data
 * class generates.
 */
package com.privebex.beetles.server

/**
 * Equality, hashing, toString and copy cover every field. Most counts are Strings. Only
 * deadTotalNumber, otherNumber and the four living crouching and eating counts are Ints.
 */
data class StatisticalData(
    val classifyName: String,
    val deadEggNumber: String,
    val deadFCrouchingNumber: String,
    val deadFEatingNumber: String,
    val deadFrontNumber: String,
    val deadL1Number: String,
    val deadL2Number: String,
    val deadL3Number: String,
    val deadMCrouchingNumber: String,
    val deadMEatingNumber: String,
    val deadPupaNumber: String,
    val deadTotalNumber: Int,
    val eggNumber: String,
    val fcrouchingNumber: Int,
    val featingNumber: Int,
    val frontNumber: String,
    val l1Number: String,
    val l2Number: String,
    val l3Number: String,
    val mcrouchingNumber: Int,
    val meatingNumber: Int,
    val otherName: String,
    val otherNumber: Int,
    val pupaNumber: String,
    val totalNumber: String
)
