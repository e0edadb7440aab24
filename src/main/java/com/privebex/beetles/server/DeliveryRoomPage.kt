/*
 * Holds one page of DeliveryRoom entries together with page numbers, size and total counts.
 */
package com.privebex.beetles.server

data class DeliveryRoomPage(
    val firstPage: Int,
    val lastPage: Int,
    val list: List<DeliveryRoom>,
    val nextPage: Int,
    val pageNum: Int,
    val pageSize: Int,
    val pages: List<Int>,
    val prePage: Int,
    val totalCount: Int,
    val totalPage: Int
)
