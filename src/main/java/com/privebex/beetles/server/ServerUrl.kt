package com.privebex.beetles.server

/**
 * Holds every endpoint as a full absolute URL, so callers pass these strings straight to the HTTP
 * client. The values are plain vals, not const, so they are built once when ServerUrl is first
 * accessed.
 */
object ServerUrl {

    /**
     * HOST has no trailing slash, and every path below starts with "/". Keep both conventions, or
     * the joined URLs get a double or a missing slash. Changing HOST moves every endpoint, because
     * they all derive from it through PREFIX. The system property beetles.host points it at another
     * server, such as the one in stubs/backend.
     */
    val HOST: String = System.getProperty("beetles.host", "https://app.breeding.example")
    val PREFIX = "${HOST}/community-app"

    /**
     * 获取应用版本
     */
    val APP_VERSION = "${PREFIX}/config/get"

    /**
     * 一键登录
     */
    val QUICK_LOGIN = "${PREFIX}/phone/land/one/click"

    /**
     * 登录
     */
    val LOGIN = "${PREFIX}/phone/land/member"

    /**
     * 微信登录
     */
    val WX_LOGIN = "${PREFIX}/wx/land/login"

    /**
     * 绑定会员
     */
    val BIND_MEMBER = "${PREFIX}/phone/land/binding/member"

    /**消息发送*/
    val SEND_MESSAGE = "${PREFIX}/message/send"

    /**
     * 个人信息
     */
    val PERSON = "${PREFIX}/person/person"

    /**
     * 设置头像
     */
    val AVATAR = "${PREFIX}/person/avatar"

    /**
     * 设置名称
     */
    val NAME = "${PREFIX}/person/name"

    /**
     * 邀请列表
     */
    val CLASSIFY_INVITE_PAGE = "${PREFIX}/classify/page/invite"

    /**
     * 邀请好友
     */
    val CLASSIFY_INVITE_ADD = "${PREFIX}/classify/add"

    /*
    * 删除邀请
    * */
    val CLASSIFY_DELETE = "${PREFIX}/classify/delete"

    /**成虫养殖:当前页面种群数（不包国分群种群）*/
    val SPECIES_PAGE = "${PREFIX}/species/page"

    /**成虫养殖:添加种群*/
    val SPECIES_ADD = "${PREFIX}/species/add"

    /**成虫养殖:更新种群*/
    val SPECIES_UPDATE = "${PREFIX}/species/update"

    /**成虫养殖:获取当前栏位所有成虫*/
    val SPECIES_GET = "${PREFIX}/species/get"

    /**成虫养殖:获取当前栏位所有成虫不包涵已死亡*/
    val SPECIES_NUMBER_GET = "${PREFIX}/room/get/species"

    /**种更新状*/
    val SPECIES_STATE_UPDATE = "${PREFIX}/species/state"

    /**获取成虫种群统计数据*/
    val SPECIES_ADULT_DATA = "${PREFIX}/species/adult/data"

    /**获取幼虫种群统计数据*/
    val SPECIES_LARVA_DATA = "${PREFIX}/species/larva/data"

    /**种群任务：循环任务（到期任务）*/
    val SPECIES_TASK_STATUS = "${PREFIX}/species/task/status"

    /**种群任务：当前种群循环进行中任务*/
    val SPECIES_TASK_STATUS_PROCESSING = "${PREFIX}/species/task/processing"

    /**种群繁殖设置*/
    val SPECIES_REPRODUCTION = "${PREFIX}/species/reproduction"

    /**种群翻虫周期设置*/
    val SPECIES_TASK_CYCLE = "${PREFIX}/cycle/get"

    /**更新种群翻虫周期设置*/
    val SPECIES_TASK_CYCLE_UPDATE = "${PREFIX}/cycle/update"
    /**删除种群*/
    val SPECIES_DELETE = "${PREFIX}/species/delete"

    /**批量更新栏位*/
    val SPECIES_BATCH = "${PREFIX}/species/batch"

    /**出虫室:统计卵和幼虫的数量*/
    val DELIVERY_ROOM_PAGE = "${PREFIX}/room/page"

    /**出虫室日期最大栏位栏号*/
    val DELIVERY_ROOM_LAST_NUMBER = "${PREFIX}/room/get/number"

    /**成虫养殖:添加栏位种群*/
    val DELIVERY_ROOM_ADD = "${PREFIX}/room/add"

    /**成虫养殖:或者种群详细信息*/
    val DELIVERY_ROOM_GET = "${PREFIX}/room/get"

    /**更新</栏>状态*/
    val DELIVERY_ROOM_STATE_UPDATE = "${PREFIX}/room/state"

    /**获取亲代*/
    val DELIVERY_ROOM_PARENT = "${PREFIX}/room/get/parent"

    /**保存亲代信息*/
    val DELIVERY_ROOM_PARENT_SAVE = "${PREFIX}/room/add/parent"

    /**批量更新*/
    val DELIVERY_ROOM_BATCH = "${PREFIX}/room/batch"

    /**获取出虫室记录*/
    val DELIVERY_ROOM_NOTES_PAGE = "${PREFIX}/room/notes/page"

    /** 添加出虫室记录*/
    val DELIVERY_ROOM_NOTES_ADD = "${PREFIX}/room/notes/add"

    /** 删除栏位*/
    val DELIVERY_ROOM_DELETE = "${PREFIX}/room/delete"

    /** 成虫统计*/
    val DELIVERY_ROOM_ADULT_DATA = "${PREFIX}/room/adult/data"

    /** 幼虫统计*/
     val DELIVERY_ROOM_LARVA_DATA = "${PREFIX}/room/larva/data"

    /**物料室：物料室数量统计*/
    val MATTER_ROOM_PAGE = "${PREFIX}/matter/page"

    /**物料室：当前页面种群数（不包国分群种群）*/
    val MATTER_SPECIES_PAGE = "${PREFIX}/species/page/species"

    /** 获取物料室栏位最大栏号*/
    val MATTER_LAST_NUMBER = "${PREFIX}/matter/get/number"

    /**物料室：添加卵盒*/
    val MATTER_ADD = "${PREFIX}/matter/add"

    /**物料室：添加种群*/
    val MATTER_SPECIES_ADD = "${PREFIX}/matter/add/species"

    /**物料室：编辑物料室*/
    val MATTER_UPDATE = "${PREFIX}/matter/update"

    /**物料室：其他记录获取*/
    val MATTER_OTHER_STATUS = "${PREFIX}/matter/list/other"

    /**物料室：更新其他状态*/
    val UPDATE_MATTER_OTHER_STATUS = "${PREFIX}/matter/add/other"

    /**物料室：更新物料室状态*/
    val UPDATE_MATTER_STATUS = "${PREFIX}/matter/state"

    /**物料室：获取亲代*/
    val MATTER_PARENT = "${PREFIX}/matter/get/parent"

    /**物料室：批量更新栏位*/
    val MATTER_BATCH =  "${PREFIX}/matter/batch"

    /**物料室：删除栏位*/
     val MATTER_DELETE =  "${PREFIX}/matter/delete"

    /**物料室：成虫性别更新*/
    val MATTER_SEX =  "${PREFIX}/matter/sex"

    /**物料室：批量操作*/
    val MATTER_BATCH_OPERATING =  "${PREFIX}/matter/batch/operating"

    /**物料室：保存亲代*/
    val MATTER_PARENT_SAVE =  "${PREFIX}/room/add/parent"

    /**物料室：添加备注*/
    val MATTER_ADD_NOTE = "${PREFIX}/matter/add/note"

    /**物料室：分页查询备注*/
    val MATTER_NOTE_PAGE = "${PREFIX}/matter/page/note"

    /**物料室：获取成虫/卵盒/种群详情*/
    val MATTER_GET = "${PREFIX}/matter/get"

    /**获取任务总数*/
    val MAIN_TASK_NUMBER = "${PREFIX}/task/number/task"

    /**饼图任务信息：种群任务、饲养记录、到期任务、紧急事件*/
    val MAIN_TASK_PIE = "${PREFIX}/task/list/pie"

    /**更多任务信息*/
    val MAIN_TASK_MORE = "${PREFIX}/task/more/tasks"

    /**紧急任务信息（所有卵虫任务）*/
    val MAIN_TASK_URGENT = "${PREFIX}/task/urgent/task"

    /**计时器任务信息*/
    val MAIN_TASK_TIMER = "${PREFIX}/task"

    /**主界面种群任务总览：饲养环境、饲养记录、到期任务*/
    val MAIN_TASK_BATCH = "${PREFIX}/task/task/species"

    /**主界面总览统计信息：虫数目、种笼目、物料数目*/
    val MAIN_OVERVIEW_STATISTICAL = "${PREFIX}/overview/statistical"

    /**加入分组项目*/
    val NOTE_JOIN =  "${PREFIX}/notes/join"

    /**获取项目邀请分页*/
    val NOTE_INVITE_PAGE = "${PREFIX}/notes/page/invite"

    /**获取项目日志分页*/
    val NOTE_LOG_PAGE =  "${PREFIX}/notes/page/log"

    /**日志流，获取当前用户的受邀请的项目清单*/
    val NOTE_LIST_INVITED = "${PREFIX}/notes/list/invited"

    /**日志流，获取当前用户的群组项目清单*/
    val NOTE_LIST_TEAM =  "${PREFIX}/notes/list/team"

    /**日志流，审核当前班级受邀请用户操作*/
    val NOTE_OPERATE_TEAM = "${PREFIX}/notes/check"

    /**日志流，解散，退出群组操作*/
    val NOTE_DELETE =  "${PREFIX}/notes/delete"

}
