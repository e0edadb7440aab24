/*
 * Puts one room into a timed task from its swipe menu. It looks up the room at the holder's
 * position and opens the activity's timer task dialog with that room's id. When the dialog's
 * action fires, it dismisses the dialog, shows a toast, closes the swipe layout and starts the
 * activity's auto refresh.
 */
package com.privebex.beetles.activity

import com.afollestad.materialdialogs.MaterialDialog
import com.privebex.beetles.activity.DeliverySingleRoomManagerActivity.SpeciesDetailAdapter
import com.privebex.beetles.activity.DeliverySingleRoomManagerActivity.SpeciesDetailHolder
import com.privebex.beetles.activity.DeliverySingleRoomManagerActivity.TaskActionListener
import com.privebex.beetles.base.ToneActivity
import com.privebex.beetles.tool.toast

import io.reactivex.functions.Consumer

class RoomTimerTaskConsumer(
        private val holder: SpeciesDetailHolder,
        private val adapter: SpeciesDetailAdapter
) : Consumer<Unit> {
    
    override fun accept(t: Unit) {
        val activity = adapter.activity
        // The cast throws ClassCastException if the adapter's context is not a ToneActivity.
        val toneActivity = adapter.context as ToneActivity
        // Throws NullPointerException if this row's room is null.
        val room = adapter.activity.mAdapter.getItem(holder.adapterPosition).room!!
        activity.showTimerTaskDialog(
                toneActivity,
                listOf(room.id),
                object : TaskActionListener {
                    override fun onAction(dialog: MaterialDialog) {
                        dialog.dismiss()
                        activity.toast("状态更新为：定时任务")
                        holder.swipeLayout.close(true)
                        // No row is edited here, so the updated state appears only after this
                        // refresh reloads the list.
                        activity.mDspRefreshWaiter.autoRefresh()
                    }
                })
    }
}
