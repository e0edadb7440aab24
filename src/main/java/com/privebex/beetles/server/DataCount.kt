package com.privebex.beetles.server

/**
 * Immutable record of one species' operation count, its total count and an operating time stored
 * as a Long.
 */
data class DataCount(
    val operating: String,
    val operationsNum: Int,
    val speciesName: String,
    val totalNum: Int,
    val operatingTime: Long,
    val speciesId: String
)
