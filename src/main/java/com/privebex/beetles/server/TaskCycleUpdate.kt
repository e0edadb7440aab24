/*
 * Carries one species id with a single integer for each of TaskCycle's six stages.
 */
package com.privebex.beetles.server

data class TaskCycleUpdate(
    val speciesId: String,
    val egg: Int,
    val larvaCheck: Int,
    val pupa: Int,
    val adultSleep: Int,
    val adultFood: Int,
    val deliveryRoom: Int
)
