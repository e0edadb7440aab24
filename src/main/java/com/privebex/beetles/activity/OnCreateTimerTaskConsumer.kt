/*
 * On each event, warns if nothing is selected in the adapter; otherwise opens the timer-task
 * dialog for the selected items' room ids.
 */
package com.privebex.beetles.activity

import com.privebex.beetles.tool.warningToast

import io.reactivex.functions.Consumer

/**
 * 创建定时任务
 */
class OnCreateTimerTaskConsumer<T>(
        val activity: DeliveryRoomManagerActivity
) : Consumer<T> {
    override fun accept(t: T) {
        if (!activity.mAdapter.hasSelected()) {
            activity.warningToast("请先选择个体")
            return
        }
        val selectedMap = activity.mAdapter.selectedMap
        // !! throws if any selected item has a null room.
        activity.showTimerTaskDialog(this.activity, selectedMap.values.map { item -> item.room!!.id }
                , TimerTaskActionListener(this))
    }
}
