/*
 * Holds one page of MatterNote results, with every paging count and page number kept as a String.
 */
package com.privebex.beetles.server

data class MatterNotePage(
    val firstPage: String,
    val lastPage: String,
    val list: List<MatterNote>,
    val nextPage: String,
    val pageNum: String,
    val pageSize: String,
    val pages: List<Int>,
    val prePage: String,
    val totalCount: String,
    val totalPage: String
)
