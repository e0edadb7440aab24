package com.privebex.beetles.tool

object S {
    /**
     * The value, or the default when the value is null or blank.
     */
    fun getStr(value: String?, default: String): String = if (value.isNullOrBlank()) default else value
}
