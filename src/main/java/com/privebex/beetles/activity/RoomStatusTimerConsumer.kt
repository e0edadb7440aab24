/*
 * Sets the room at the holder's position to a timed task. It reads that row's room from the
 * activity's main adapter and passes its id, in a one-element list, to showTimerTaskDialog. The
 * listener's onAction then dismisses the dialog, shows a toast, closes the swiped row and calls
 * autoRefresh. Nothing in the row is edited locally, so the list shows the new status only once
 * the refresh reloads it.
 */
package com.privebex.beetles.activity

import com.afollestad.materialdialogs.MaterialDialog
import com.privebex.beetles.activity.DeliveryRoomManagerActivity.SpeciesDetailAdapter
import com.privebex.beetles.activity.DeliveryRoomManagerActivity.SpeciesDetailHolder
import com.privebex.beetles.activity.DeliveryRoomManagerActivity.TaskActionListener
import com.privebex.beetles.base.ToneActivity
import com.privebex.beetles.tool.toast
import io.reactivex.functions.Consumer

class RoomStatusTimerConsumer(
    private val holder: SpeciesDetailHolder,
    private val adapter: SpeciesDetailAdapter
) : Consumer<Unit> {

    override fun accept(unit: Unit) {
        val activity = adapter.activity
        val tone = adapter.context as ToneActivity
        // room!! requires a room row. A notes row has a null room and would throw here.
        val item = activity.mAdapter.getItem(holder.adapterPosition)
        val room = item.room!!
        activity.showTimerTaskDialog(tone, listOf(room.id), object : TaskActionListener {
            override fun onAction(dialog: MaterialDialog) {
                dialog.dismiss()
                activity.toast("状态更新为：定时任务")
                holder.swipeLayout.close(true)
                activity.mDspRefreshWaiter.autoRefresh()
            }
        })
    }
}
