package com.privebex.beetles.server

/**
 * Equality and hashCode cover every field, including the mutable state, type, place and
 * roomSelect, so changing them alters the hash. Omitting roomSelect requires passing nextTiming by
 * name.
 */
data class DeliveryRoom(
    //为0时为执行回调，否则为房间
    val isTask:Int,
    //任务完成状态
    val completed: String,
    //记录的内容16进制
    val content: String,
    //任务创建时间
    val createStamp: String,
    //回调编号
    val id: String,
    //累计台数
    val numberCumulative: String,
    //任务计划总数
    val numberDefault: String,
    //遍数
    val numberDigital: String,
    //分配编号
    val numberNumbered: String,
    //负责人
    val operatorId: String,
    //任务始发地
    val originPlace: String,
    //房间编号
    var place: String?,
    //昆虫id
    val speciesId: String,
    //任务状态
    var state: Int,
    //团队id
    val teamId: String,
    //更新时间
    val timing: Long,
    //房间类型
    var type: Int,
    //级别
    val typeLevel: String,
    //房间分配编号
    val number: String,
    //房间机器完成
    val doneNum: Int,
    //房间机器未完成
    val undoneNum: Int,
    //更新通知时间
    var notesDate:Long,
    //更新通知操作
    var notesOperation:String,

    //房间选中
    var roomSelect:Boolean=false,

    val nextTiming:Long

)
