/*
 * Immutable record pairing a name and type with done and undone counts.
 */
package com.privebex.beetles.server

data class MainTaskPie(
    val doneNum: Int,
    val name: String,
    val type: String,
    val undoneNum: Int
)
