/*
 * Immutable named record with an Int sort value and a Long createStamp.
 */
package com.privebex.beetles.server

data class ClassifyInvite(
    val createStamp: Long,
    val id: String,
    val name: String,
    val sort: Int
)
