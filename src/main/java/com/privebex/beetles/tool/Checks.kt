package com.privebex.beetles.tool

private val PHONE = Regex("^1\\d{10}$")
private val CODE = Regex("^\\d{4,6}$")

fun checkBlank(s: CharSequence?): Boolean = s.isNullOrBlank()

@JvmName("blank")
fun CharSequence?.checkBlank(): Boolean = isNullOrBlank()

/**
 * An 11-digit mainland mobile number.
 */
fun checkPhone(s: CharSequence): Boolean = PHONE.matches(s)

@JvmName("phone")
fun CharSequence.checkPhone(): Boolean = checkPhone(this)

/**
 * An SMS code of 4 to 6 digits.
 */
fun checkCode(s: CharSequence): Boolean = CODE.matches(s)
