/*
 * Immutable record of a man and woman parent pair, keyed by id; as a data class, equality compares
 * all fifteen fields.
 */
package com.privebex.beetles.server

data class ParentSave(
    val id: String,
    val manImg: String,
    val manNumber: String,
    val manLength: String?,
    val manWeight: String?,
    val manChannel: String?,
    val manParentage: String?,
    val manSpecial: String?,
    val womanImg: String,
    val womanNumber: String,
    val womanLength: String?,
    val womanWeight: String?,
    val womanChannel: String?,
    val womanParentage: String?,
    val womanSpecial: String?,
)
