/*
 * Holds one record of thirteen read-only fields, compared and hashed by value; only roomId and
 * speciesId may be null.
 */
package com.privebex.beetles.server

data class TaskTimer(
    val chineseName: String,
    val content: String,
    val createStamp: String,
    val id: String,
    val roomId: String?,
    val speciesId: String?,
    val number: String,
    val operatorId: String,
    val state: Int,
    val teamId: String,
    val timing: Long,
    val type: Int,
    val typeLevel: Int
)
