/*
 * Ends the task-completion dialog's action by dismissing it, toasting, and starting an automatic
 * refresh of the activity's list.
 */
package com.privebex.beetles.activity

import com.afollestad.materialdialogs.MaterialDialog
import com.privebex.beetles.tool.toast

class CompleteTaskActionListener(
    private val owner: CompleteTaskClickConsumer
) : DeliveryRoomManagerActivity.TaskActionListener {
    override fun onAction(dialog: MaterialDialog) {
        dialog.dismiss()
        owner.activity.toast("批量更新完成")
        owner.activity.mDspRefreshWaiter.autoRefresh()
    }
}
