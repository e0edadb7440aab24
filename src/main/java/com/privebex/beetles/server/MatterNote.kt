/*
 * Flat immutable record of string identifiers, integer values and a Long creation stamp; its
 * nullable text fields may be absent and need null checks.
 */
package com.privebex.beetles.server

data class MatterNote(
    val adultLength: Int,
    val containerSize: String?,
    val createStamp: Long,
    val customize: String?,
    val howHandle: String,
    val id: String,
    val imgUrl: String?,
    val ingredients: String?,
    val ingredientsNum: String?,
    val operatorId: String,
    val ownId: String,
    val place: String?,
    val state: Int,
    val teamId: String,
    val weight: Int,
    val cellphone: String?
)
