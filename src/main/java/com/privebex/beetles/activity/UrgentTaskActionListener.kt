/*
 * Once an urgent task action completes, closes its dialog, shows a completion toast and
 * auto-refreshes the room list.
 */
package com.privebex.beetles.activity

import com.afollestad.materialdialogs.MaterialDialog
import com.privebex.beetles.tool.toast

/**
 * 紧急任务选择事件监听器
 */
class UrgentTaskActionListener(
        private val consumer: OnCreateUrgentTaskConsumer<*>
) : DeliveryRoomManagerActivity.TaskActionListener {
    override fun onAction(dialog: MaterialDialog) {
        dialog.dismiss()
        this.consumer.activity.toast("批量更新完成")
        // The refresh comes after the toast and the dismiss, so the list reloads with the batch
        // update applied.
        this.consumer.activity.mDspRefreshWaiter.autoRefresh()
    }
}
