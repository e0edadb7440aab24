/*
 * Carries the same fourteen man and woman fields as ParentSave but no id; only image and number
 * can never be null.
 */
package com.privebex.beetles.server

data class ParentalForm(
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
