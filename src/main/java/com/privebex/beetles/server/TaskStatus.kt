/*
 * Immutable status record made of Int counters paired as a Times and a TimesNum field, plus
 * operating strings, each with a Long time value.
 */
package com.privebex.beetles.server

/**
 * As a data class with only non-null vals, equals, hashCode, toString and copy cover all
 * twenty-four properties.
 */
data class TaskStatus(
    val adultFoodTimes: Int,
    val adultFoodTimesNum: Int,
    val adultSleepTimes: Int,
    val adultSleepTimesNum: Int,
    val checkOperating: String,
    val checkOperatingTime: Long,
    val deliveryRoomTimes: Int,
    val deliveryRoomTimesNum: Int,
    val eggOperating: String,
    val eggOperatingTime: Long,
    val eggTimes: Int,
    val eggTimesNum: Int,
    val foodOperating: String,
    val foodOperatingTime: Long,
    val larvaCheckTimes: Int,
    val larvaCheckTimesNum: Int,
    val pupaOperating: String,
    val pupaOperatingTime: Long,
    val pupaTimes: Int,
    val pupaTimesNum: Int,
    val roomOperating: String,
    val roomOperatingTime: Long,
    val sleepOperating: String,
    val sleepOperatingTime: Long
)
