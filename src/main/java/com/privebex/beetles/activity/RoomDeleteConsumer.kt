package com.privebex.beetles.activity

import com.afollestad.materialdialogs.MaterialDialog
import com.privebex.beetles.R
import com.privebex.beetles.base.ToneActivity
import com.privebex.beetles.server.Data
import com.privebex.beetles.server.Server
import com.privebex.beetles.tool.toast
import io.reactivex.functions.Consumer

class RoomDeleteConsumer(
        private val holder: DeliveryRoomManagerActivity.SpeciesDetailHolder,
        private val adapter: DeliveryRoomManagerActivity.SpeciesDetailAdapter) : Consumer<Unit> {

    override fun accept(unit: Unit) {
        val activity = adapter.context as ToneActivity;

        MaterialDialog.Builder(activity)
                .iconRes(R.mipmap.ic_warning)
                .title("警告")
                .content("您确定要删除该产房嘛")
                .positiveText(R.string.dialog_positive_text)
                .negativeText(R.string.dialog_negative_text)
                .onPositive { _, _ ->
                    holder.swipeLayout.close(true)
                    // The row is read at the confirmation: by the answer the holder may show another.
                    val pos = holder.adapterPosition
                    // Rows are removed only after the server confirms, so a cancelled dialog or
                    // failed request leaves the list unchanged.
                    activity.request(Server.deliveryRoomDelete(adapter.getRoomData(pos).id), Consumer<Data<Void>> {
                        activity.toast("删除成功")
                        var i = adapter.findRoomLastPosition(pos)

                        // remove the room row together with the rows that follow it, from the last one back
                        while (i >= pos) {
                            // Going backwards keeps lower indices valid while removing. Example: a
                            // room at 2 with notes at 3 removes 3, then 2.
                            adapter.remove(i)
                            --i
                        }
                    })
                }.show()
    }
}
