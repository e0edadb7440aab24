/*
 * Holds one page of ClassifyInvite items with paging fields: neighbouring pages, page list and
 * totals.
 */
package com.privebex.beetles.server

data class ClassifyInvitePage(
    val firstPage: Int,
    val lastPage: Int,
    val list: List<ClassifyInvite>,
    val nextPage: Int,
    val pageNum: Int,
    val pageSize: Int,
    val pages: List<Int>,
    val prePage: Int,
    val totalCount: Int,
    val totalPage: Int
)
