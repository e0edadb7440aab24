/*
 * Holds one page of Invited records with the same paging fields as DeliveryRoomPage.
 */
package com.privebex.beetles.server

data class InvitedPage(
    val firstPage: Int,
    val lastPage: Int,
    val list: List<Invited>,
    val nextPage: Int,
    val pageNum: Int,
    val pageSize: Int,
    val pages: List<Int>,
    val prePage: Int,
    val totalCount: Int,
    val totalPage: Int
)
