/*
 * Carries form values: adultLength and weight are required Ints, while every other field is
 * nullable and may be omitted.
 */
package com.privebex.beetles.server

data class BreedingNotesForm(
    val adultLength: Int,
    val containerSize: String?,
    val customize: String?,
    val howHandle: String?,
    val imgUrl: String?,
    val ingredients: String?,
    val ingredientsNum: String?,
    val insectState: Int?,
    val place: String?,
    val state: Int?,
    val weight: Int
)
