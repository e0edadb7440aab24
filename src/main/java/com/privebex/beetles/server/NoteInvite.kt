package com.privebex.beetles.server

/**
 * Each invite record links the inviter and the invitee, and keeps both the ID and the phone number
 * for each.
 */
data class NoteInvite(
    val beInviteId: String, // 被邀人ID
    val beInvitePhone: String, // 被邀人电话
    val createStamp: Long,
    val id: String,
    val inviteId: String, // 邀请人ID
    val invitePhone: String, // 邀请人电话
    val operatingTime: Long, // 操作时间
    val state: Int // 状态码
)
