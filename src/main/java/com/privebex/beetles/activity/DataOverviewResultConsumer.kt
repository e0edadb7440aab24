/*
 * Receives the paired adult and larva replies for one room and shows them in a centred overview
 * popup, with a DataOverviewCallback that fills it before showing and reacts when it closes.
 */
package com.privebex.beetles.activity

import android.view.Gravity
import com.privebex.beetles.activity.DeliverySingleRoomManagerActivity.DataOverviewCallback
import com.privebex.beetles.server.AdultData
import com.privebex.beetles.server.Data
import com.privebex.beetles.server.LarvaData
import io.reactivex.functions.Consumer
import kotlin.Pair

class DataOverviewResultConsumer(private val overviewClickConsumer: SingleRoomDataOverviewClickConsumer)
    : Consumer<Pair<Data<AdultData>, Data<LarvaData>>> {
    override fun accept(t: Pair<Data<AdultData>, Data<LarvaData>>) {
        SingleRoomDataOverviewPopup(this, overviewClickConsumer.adapter.context).run {
            // Reads the room at the holder's position when the reply arrives, not when the click
            // happened.
            val thisRoom = overviewClickConsumer.adapter.getRoomData(overviewClickConsumer.holder.adapterPosition)
            DataOverviewCallback(thisRoom, overviewClickConsumer.holder.dataOverviewBtn, t).run {
                setOnBeforeShowCallback(this)
                setOnDismissListener(this)
            }
            setPopupGravity(Gravity.CENTER)
            showPopupWindow()
        }
    }
}
