package com.privebex.beetles.server

/**
 * numberDefault is an Int here, while DeliveryRoom holds it as a String.
 */
data class DeliveryRoomAdd(
    //昆虫id
    val speciesId: String,
    //分配编号
    val numberNumbered: String,
    //任务计划总数
    val numberDefault: Int,
    //任务始发地
    val originPlace: String,
    //房间数
    val num: Int
)
