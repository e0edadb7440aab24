/*
 * Holds one page of NoteLog entries plus navigation numbers, with every counter typed as Int.
 */
package com.privebex.beetles.server

data class NoteLogPage(
    val firstPage: Int,
    val lastPage: Int,
    val list: List<NoteLog>,
    val nextPage: Int,
    val pageNum: Int,
    val pageSize: Int,
    val pages: List<Int>,
    val prePage: Int,
    val totalCount: Int,
    val totalPage: Int
)
