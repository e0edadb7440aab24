package com.privebex.beetles.server

/**
 * A team the person belongs to; id goes into the teamId header.
 */
data class TeamData(val id: String, val name: String)
