/*
 * Immutable holder pairing DataCount entries with a mission name and integer type.
 */
package com.privebex.beetles.server

data class TaskOptions(
    val dataCounts: List<DataCount>,
    val missionName: String,
    val missionType: Int
)
