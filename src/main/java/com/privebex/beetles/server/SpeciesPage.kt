/*
 * Holds a list of Species with its page numbers, size and totals, all as non-null read-only
 * properties.
 */
package com.privebex.beetles.server

data class SpeciesPage (
    val firstPage: Int,
    val lastPage: Int,
    val list: List<Species>,
    val nextPage: Int,
    val pageNum: Int,
    val pageSize: Int,
    val pages: List<Int>,
    val prePage: Int,
    val totalCount: Int,
    val totalPage: Int
)
