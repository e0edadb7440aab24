/*
 * Carries one species record linked to a matter, where matterId, other, imgUrl, lineage and
 * parentalForm may be null.
 */
package com.privebex.beetles.server

data class MatterSpeciesSave(
    val matterId: String?,
    val id: String,
    val numberNumbered: String,
    val number: Int,
    val allNumber: String,
    val originPlace: String,
    val other: String?,
    val sex: Int,
    val insectState: Int,
    val state: Int,
    val imgUrl: String?,
    val lineage: String?,
    val parentalForm: ParentalForm?,
    val num: Int
)
