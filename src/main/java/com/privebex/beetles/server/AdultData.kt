/*
 * Immutable value holder pairing a list of AdultLength entries with six integer counts; equality
 * compares every field.
 */
package com.privebex.beetles.server

data class AdultData(val adultLengths: List<AdultLength>,
                     val fcrouchingNumber: Int,
                     val featingNumber: Int,
                     val mcrouchingNumber: Int,
                     val meatingNumber: Int,
                     val sellNumber: Int,
                     val totalNumber: Int)
