/*
 * Holds one page of NoteInvite records with its paging numbers, as an immutable data class.
 */
package com.privebex.beetles.server

data class NoteInvitePage(
    val firstPage: Int,
    val lastPage: Int,
    val list: List<NoteInvite>,
    val nextPage: Int,
    val pageNum: Int,
    val pageSize: Int,
    val pages: List<Int>,
    val prePage: Int,
    val totalCount: Int,
    val totalPage: Int
)
