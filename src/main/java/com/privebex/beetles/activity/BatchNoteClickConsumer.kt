/*
 * Reacts to the batch note click by warning and stopping when nothing is selected, or else opening
 * the add-note dialog wired to BatchNoteActionListener.
 */
package com.privebex.beetles.activity

import com.privebex.beetles.tool.warningToast
import io.reactivex.functions.Consumer
import kotlin.Unit

class BatchNoteClickConsumer(
    val activity: DeliveryRoomManagerActivity
) : Consumer<Unit> {
    override fun accept(t: Unit) {
        if (!activity.mAdapter.hasSelected()) {
            activity.warningToast("请先选择个体")
            return
        }
        activity.showAddNoteDialog(activity, BatchNoteActionListener(this))
    }
}
