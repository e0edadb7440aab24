/*
 * Holds one note's values as an immutable data class; the nullable String fields may be absent.
 */
package com.privebex.beetles.server

data class NoteAdd(
    val id: String,
    val state: Int,
    val insectState: Int,
    val weight: Int,
    val howHandle: String,
    val customize: String?,
    val ingredients: String?,
    val ingredientsNum: String?,
    val containerSize: String?,
    val place: String?,
    val imgUrl: String?,
    val adultLength: Int
)
