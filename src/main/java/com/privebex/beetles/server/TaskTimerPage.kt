/*
 * Carries one page of TaskTimer entries together with its paging counters and page-number list; no
 * field may be null.
 */
package com.privebex.beetles.server

data class TaskTimerPage(
    val firstPage: Int,
    val lastPage: Int,
    val list: List<TaskTimer>,
    val nextPage: Int,
    val pageNum: Int,
    val pageSize: Int,
    val pages: List<Int>,
    val prePage: Int,
    val totalCount: Int,
    val totalPage: Int
)
