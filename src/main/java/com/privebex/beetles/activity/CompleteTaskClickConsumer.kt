/*
 * Starts batch task completion: with no selection it warns and returns; otherwise it collects the
 * selected rooms' ids and opens the selection dialog, finished by CompleteTaskActionListener.
 */
package com.privebex.beetles.activity

import com.privebex.beetles.tool.warningToast
import io.reactivex.functions.Consumer
import kotlin.Unit

class CompleteTaskClickConsumer(
    val activity: DeliveryRoomManagerActivity
) : Consumer<Unit> {
    override fun accept(t: Unit) {
        if (!activity.mAdapter.hasSelected()) {
            activity.warningToast("请先选择个体")
            return
        }
        val ids = activity.mAdapter.selectedMap.map { it.value.room!!.id }
        activity.showSelectionDialog(activity, ids, CompleteTaskActionListener(this))
    }
}
