/*
 * Carries a non-null identifier list; every other field may be null.
 */
package com.privebex.beetles.server

data class MatterBatchOperate(
    val type: Int?,
    val ids: List<String>,
    val breedingNotesForm: BreedingNotesForm?,
    val parentalForm: ParentalForm?,
    val sex: Int?,
    val state: Int?
)
