/*
 * Holds one log entry, with text, creation stamp and operator, immutably.
 */
package com.privebex.beetles.server

data class NoteLog(
    val content: String,
    val createStamp: Long,
    val function: String,
    val id: String,
    val operatorId: String,
    val operatorName: String,
    val type: String
)
