/*
 * Holds one page of Matter results, with integer paging fields and the listed page numbers.
 */
package com.privebex.beetles.server

data class MatterPage(
    val firstPage: Int,
    val lastPage: Int,
    val list: List<Matter>,
    val nextPage: Int,
    val pageNum: Int,
    val pageSize: Int,
    val pages: List<Int>,
    val prePage: Int,
    val totalCount: Int,
    val totalPage: Int
)
