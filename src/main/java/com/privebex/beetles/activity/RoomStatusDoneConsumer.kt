/*
 * Marks one room as done from its swipe menu. It opens the activity's selection dialog for this
 * room's id. When the dialog's action fires, it dismisses the dialog, shows a toast, closes the
 * swipe layout with animation and starts the activity's auto refresh.
 */
package com.privebex.beetles.activity

import com.afollestad.materialdialogs.MaterialDialog
import com.privebex.beetles.activity.DeliverySingleRoomManagerActivity.SpeciesDetailAdapter
import com.privebex.beetles.activity.DeliverySingleRoomManagerActivity.SpeciesDetailHolder
import com.privebex.beetles.activity.DeliverySingleRoomManagerActivity.TaskActionListener
import com.privebex.beetles.base.ToneActivity
import com.privebex.beetles.tool.toast

import io.reactivex.functions.Consumer

class RoomStatusDoneConsumer(
        private val holder: SpeciesDetailHolder,
        private val adapter: SpeciesDetailAdapter
) : Consumer<Unit> {
    
    override fun accept(t: Unit) {
        // adapter.context must be a ToneActivity, because the cast throws ClassCastException
        // otherwise.
        val activity = adapter.context as ToneActivity
        adapter.activity.showSelectionDialog(
                activity,
                listOf(adapter.getRoomData(holder.adapterPosition).id),
                object : TaskActionListener {
                    override fun onAction(dialog: MaterialDialog) {
                        dialog.dismiss()
                        activity.toast("状态更新为：已完成")
                        holder.swipeLayout.close(true)
                        // This consumer changes no row data itself and relies on the refresh to
                        // reload the list.
                        adapter.activity.mDspRefreshWaiter.autoRefresh()
                    }
                })
    }
}
