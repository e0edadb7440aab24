/*
 * Immutable record pairing inviting and invited ids and phones with timestamps.
 */
package com.privebex.beetles.server

data class Invited(
    val beInviteId: String,
    val beInvitePhone: String,
    val createStamp: Long,
    val id: String,
    val inviteId: String,
    val invitePhone: String,
    val operatingTime: String
)
