package com.privebex.beetles.server

/**
 * Wraps a numeric code, a mutable message and an optional payload that is null unless given.
 */
data class Data<T>(val code: Int, var msg: String, var data: T? = null)
