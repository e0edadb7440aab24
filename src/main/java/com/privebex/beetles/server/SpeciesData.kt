/*
 * Pairs one AdultData with one LarvaData; neither may be null.
 */
package com.privebex.beetles.server

data class SpeciesData (
    val adultData: AdultData,
    val larvaData: LarvaData
)
