/*
 * Holds one page of RoomNote entries; unlike NoteLogPage, its counters are strings, while pages
 * stays List<Int>.
 */
package com.privebex.beetles.server

data class NotePage(
    val firstPage: String,
    val lastPage: String,
    val list: List<RoomNote>,
    val nextPage: String,
    val pageNum: String,
    val pageSize: String,
    val pages: List<Int>,
    val prePage: String,
    val totalCount: String,
    val totalPage: String
)
