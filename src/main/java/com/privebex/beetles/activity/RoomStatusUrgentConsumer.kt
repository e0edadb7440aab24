/*
 * Sets the room at the holder's position to an urgent task. It takes the row's room from the
 * activity's main adapter and hands its id, in a one-element list, to showUrgentTaskDialog. On the
 * listener's onAction it dismisses the dialog, shows a toast, closes the swiped row and calls
 * autoRefresh. The displayed status changes only through that refresh.
 */
package com.privebex.beetles.activity

import com.afollestad.materialdialogs.MaterialDialog
import com.privebex.beetles.activity.DeliveryRoomManagerActivity.SpeciesDetailAdapter
import com.privebex.beetles.activity.DeliveryRoomManagerActivity.SpeciesDetailHolder
import com.privebex.beetles.activity.DeliveryRoomManagerActivity.TaskActionListener
import com.privebex.beetles.base.ToneActivity
import com.privebex.beetles.tool.toast
import io.reactivex.functions.Consumer

class RoomStatusUrgentConsumer(
    private val holder: SpeciesDetailHolder,
    private val adapter: SpeciesDetailAdapter
) : Consumer<Unit> {

    override fun accept(unit: Unit) {
        val activity = adapter.activity
        val tone = adapter.context as ToneActivity
        val item = activity.mAdapter.getItem(holder.adapterPosition)
        // As in the timer consumer, a notes row here would throw, because its room is null.
        val room = item.room!!
        activity.showUrgentTaskDialog(tone, listOf(room.id), object : TaskActionListener {
            override fun onAction(dialog: MaterialDialog) {
                dialog.dismiss()
                activity.toast("状态更新为：紧急任务")
                holder.swipeLayout.close(true)
                activity.mDspRefreshWaiter.autoRefresh()
            }
        })
    }
}
