/*
 * Holds one pairing record as immutable strings: each man-prefixed field has a woman-prefixed
 * counterpart, alongside id, roomId and createStamp, and data-class equality compares every field.
 */
package com.privebex.beetles.server

data class BeetleParent(
    val createStamp: String,
    val id: String,
    val manChannel: String,
    val manImg: String,
    val manLength: String,
    val manNumber: String,
    val manParentage: String,
    val manSpecial: String,
    val manWeight: String,
    val roomId: String,
    val womanChannel: String,
    val womanImg: String,
    val womanLength: String,
    val womanNumber: String,
    val womanParentage: String,
    val womanSpecial: String,
    val womanWeight: String
)
