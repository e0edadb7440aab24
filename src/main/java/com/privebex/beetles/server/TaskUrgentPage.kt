package com.privebex.beetles.server

/**
 * Holds TaskUrgent entries in list, alongside the paging counters.
 */
data class TaskUrgentPage(
    val firstPage: Int,
    val lastPage: Int,
    val list: List<TaskUrgent>,
    val nextPage: Int,
    val pageNum: Int,
    val pageSize: Int,
    val pages: List<Int>,
    val prePage: Int,
    val totalCount: Int,
    val totalPage: Int
)
