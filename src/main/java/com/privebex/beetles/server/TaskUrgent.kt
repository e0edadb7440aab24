/*
 * Has the same thirteen fields as TaskTimer but is a separate type, so instances never equal a
 * TaskTimer.
 */
package com.privebex.beetles.server

data class TaskUrgent(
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
    val typeLevel: Int,
)
