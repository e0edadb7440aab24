/*
 * Records one room operation with its team, operator and time; container, medium, remark and
 * reproduction may be null.
 */
package com.privebex.beetles.server

data class RoomNote(
        val container: String?,
        val createStamp: Long,
        val id: String,
        val medium: String?,
        val operateType: String,
        val operatorId: String,
        val ownId: String,
        val place: String,
        val remark: String?,
        val reproduction: String?,
        val teamId: String
)
