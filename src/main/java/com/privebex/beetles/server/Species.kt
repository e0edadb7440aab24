package com.privebex.beetles.server

/**
 * 物种类
 */
data class Species(
    val chineseName: String, //中文名
    val content: String,
    val createStamp: Long,
    val englishName: String,
    val id: String,
    val imgUrl: String,
    val operatorId: String,
    val originPlace: String,
    val plannedPopulation: String,
    var state: Boolean,
    val teamId: String,
    val timing: Long,
    var type: Int,
    val typeLevel: Int,
    val totalNumber: Int, // 所有
    val planBreeding: Int,
    val finishedNumber: Int, // 完成数
    val matterSum: Int,
    val unfinishedNumber: Int, // 未完成
    val timingNumber: Int, // 超时数
    val crashNumber: Int, // 板蛹数
    val classifyId: String,
    val egg: Int, // 卵
    val larvaCheck: Int,
    val pupa: Int, // 蛹
    val adultSleep: Int, // 成虫休眠
    val adultFood: Int,
    val deliveryRoom: Int // 产卵
)
