/*
 * Bundles several count fields with LarvaWeights entries; totalNumber is stored as given, not
 * derived.
 */
package com.privebex.beetles.server

data class LarvaData(
    val larvaWeights: List<LarvaWeights>,
    val eggNumber: Int,
    val frontNumber: Int,
    val l1Number: Int,
    val l2Number: Int,
    val l3Number: Int,
    val pupaNumber: Int,
    val sellNumber: Int,
    val totalNumber: Int
)
