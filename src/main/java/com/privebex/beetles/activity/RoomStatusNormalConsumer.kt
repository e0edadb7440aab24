/*
 * Marks the room at the holder's current position as completed through the activity's selection
 * dialog, passing a one-element list with the room's id. When the listener's onAction fires, it
 * dismisses the dialog, shows a toast, closes the swiped row and triggers autoRefresh. No row data
 * is changed here, so the new status appears only after that refresh reloads the list.
 */
package com.privebex.beetles.activity

import com.afollestad.materialdialogs.MaterialDialog
import com.privebex.beetles.activity.DeliveryRoomManagerActivity.SpeciesDetailAdapter
import com.privebex.beetles.activity.DeliveryRoomManagerActivity.SpeciesDetailHolder
import com.privebex.beetles.activity.DeliveryRoomManagerActivity.TaskActionListener
import com.privebex.beetles.base.ToneActivity
import com.privebex.beetles.tool.toast
import io.reactivex.functions.Consumer

class RoomStatusNormalConsumer(
    private val holder: SpeciesDetailHolder,
    private val adapter: SpeciesDetailAdapter
) : Consumer<Unit> {

    override fun accept(unit: Unit) {
        val activity = adapter.context as ToneActivity
        adapter.activity.showSelectionDialog(
            activity,
            listOf(adapter.getRoomData(holder.adapterPosition).id),
            object : TaskActionListener {
                override fun onAction(dialog: MaterialDialog) {
                    dialog.dismiss()
                    activity.toast("状态更新为：已完成")
                    holder.swipeLayout.close(true)
                    adapter.activity.mDspRefreshWaiter.autoRefresh()
                }
            })
    }
}
