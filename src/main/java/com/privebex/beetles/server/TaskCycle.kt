/*
 * Holds one task-cycle record as an immutable value: six stages, each with three integers (base,
 * Times, TimesNum), plus identifiers, names and time fields kept as strings.
 */
package com.privebex.beetles.server

/**
 * All twenty-eight properties are non-null with no defaults, so every value must be supplied;
 * copy() changes single fields, and equality compares all of them.
 */
data class TaskCycle(
    val adultFood: Int,
    val adultFoodTimes: Int,
    val adultFoodTimesNum: Int,
    val adultSleep: Int,
    val adultSleepTimes: Int,
    val adultSleepTimesNum: Int,
    val classifyId: String,
    val classifyName: String,
    val createStamp: String,
    val deliveryRoom: Int,
    val deliveryRoomTimes: Int,
    val deliveryRoomTimesNum: Int,
    val egg: Int,
    val eggTimes: Int,
    val eggTimesNum: Int,
    val id: String,
    val larvaCheck: Int,
    val larvaCheckTimes: Int,
    val larvaCheckTimesNum: Int,
    val month: String,
    val operatorId: String,
    val pupa: Int,
    val pupaTimes: Int,
    val pupaTimesNum: Int,
    val speciesId: String,
    val speciesName: String,
    val teamId: String,
    val timing: String
)
