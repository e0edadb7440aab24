/*
 * Data class bundling one species record's numeric fields, names and image URL.
 */
package com.privebex.beetles.server

/**
 * planBreeding defaults to -1 when omitted; only id and plannedPopulation are nullable and
 * reassignable.
 */
data class SpeciesAdd (
    var id: String?,
    val egg: Int,
    val larvaCheck: Int,
    val pupa: Int,
    val adultSleep: Int,
    val adultFood: Int,
    val deliveryRoom: Int,
    val classifyId: String,
    val chineseName: String,
    val englishName: String,
    val originPlace: String,
    val imgUrl: String,
    val planBreeding: Int = -1,
    var plannedPopulation: String?
)
