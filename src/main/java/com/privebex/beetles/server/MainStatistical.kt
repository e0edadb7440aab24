/*
 * Holds one immutable set of named figures, some typed Int and some String, together with a nested
 * list of StatisticalData entries; no computation or validation happens here.
 */
package com.privebex.beetles.server

/**
 * As a data class, equals, hashCode, toString and copy are generated from every constructor
 * property; String-typed number fields are stored exactly as given, so an empty or non-numeric
 * value is accepted unchanged.
 */
data class MainStatistical(
    val adultNumber: Int,
    val dataList: List<StatisticalData>,
    val deadAdultNumber: Int,
    val deadEggNumber: String,
    val deadFCrouchingNumber: String,
    val deadFEatingNumber: String,
    val deadFrontNumber: String,
    val deadL1Number: String,
    val deadL2Number: String,
    val deadL3Number: String,
    val deadLarvaNumber: Int,
    val deadMCrouchingNumber: String,
    val deadMEatingNumber: String,
    val deadPupaNumber: String,
    val eggNumber: String,
    val fcrouchingNumber: Int,
    val featingNumber: Int,
    val frontNumber: String,
    val l1Number: String,
    val l2Number: String,
    val l3Number: String,
    val larvaNumber: String,
    val matterNum: Int,
    val mcrouchingNumber: Int,
    val meatingNumber: Int,
    val otherName: String,
    val larvaOtherNumber: Int,
    val adultOtherNumber: Int,
    val pupaNumber: String,
    val speciesNum: Int
)
