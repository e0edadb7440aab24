/*
 * Holds a user's profile and token fields; avatarUrl, name and the team list can change.
 */
package com.privebex.beetles.server

data class Person(
        var avatarUrl: String,
        val createStamp: String,
        val id: String,
        var name: String,
        val teamDataList: MutableList<TeamData>,
        val token: String,
        val tokenExpired: String,
        val wxId: String
)
