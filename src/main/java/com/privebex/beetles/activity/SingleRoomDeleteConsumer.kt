/*
 * Deletes a room after the user confirms in a warning dialog. On confirm, the swipe menu closes
 * and a delete request is sent for the room at the holder's position. If the request succeeds, the
 * room row and the rows after it that belong to it are removed. Removal goes from the highest
 * position down to the room's own, so positions not yet removed do not shift.
 */
package com.privebex.beetles.activity

import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.privebex.beetles.R
import com.privebex.beetles.activity.DeliverySingleRoomManagerActivity.SpeciesDetailAdapter
import com.privebex.beetles.activity.DeliverySingleRoomManagerActivity.SpeciesDetailHolder
import com.privebex.beetles.base.ToneActivity
import com.privebex.beetles.server.Data
import com.privebex.beetles.server.Server
import com.privebex.beetles.tool.toast

import io.reactivex.functions.Consumer

class SingleRoomDeleteConsumer(
        private val holder: SpeciesDetailHolder,
        private val adapter: SpeciesDetailAdapter
) : Consumer<Unit> {
    override fun accept(t: Unit) {
        val activity = adapter.context as ToneActivity
        MaterialDialog.Builder(activity)
                .iconRes(R.mipmap.ic_warning)
                .title("警告")
                .content("您确定要删除该产房嘛")
                .positiveText(R.string.dialog_positive_text)
                .negativeText(R.string.dialog_negative_text)
                .onPositive(object : MaterialDialog.SingleButtonCallback {
                    override fun onClick(dialog: MaterialDialog, which: DialogAction) {
                        // Closing the swipe menu happens first, whether or not the request later
                        // succeeds.
                        holder.swipeLayout.close(true)
                        // The room is looked up at confirmation time, after the swipe menu has
                        // closed; by the answer the holder may show another row.
                        val end = holder.adapterPosition
                        // end is captured once, before the request, and is used again in the
                        // success callback as the room's position.
                        activity.request(Server.deliveryRoomDelete(adapter.getRoomData(end).id),
                                Consumer<Data<Void>> {
                                    activity.toast("删除成功")
                                    // Remove the room row together with the rows that belong to it, from the last one back
                                    val start = adapter.findRoomLastPosition(end)
                                    for (i in start downTo end) {
                                        adapter.remove(i)
                                    }
                                })
                    }
                })
                .show()
    }
}
