/*
 * Handles a tap on one larva-chart type button, whose tag must parse as an integer type. Tapping
 * the active type does nothing.
 */
package com.privebex.beetles.activity

import android.support.v7.widget.AppCompatButton
import android.view.View
import com.privebex.beetles.activity.DeliverySingleRoomManagerActivity.DataOverviewCallback
import com.privebex.beetles.server.Server
import io.reactivex.functions.Consumer

class SingleRoomLarvaTypeClickConsumer(val owner: DataOverviewCallback, private val btn: AppCompatButton, val content: View) : Consumer<Unit> {
    override fun accept(t: Unit) {
        val type = btn.tag.toString().toInt()
        if (owner.mLarvaType == type) {
            return
        }
        // Set before the request because SingleRoomLarvaDataConsumer reads mLarvaType to choose
        // its layout. If mRxCommon is null, no request is sent.
        owner.mLarvaType = type
        owner.mRxCommon?.common(Server.deliveryRoomLarvaData(owner.data.id, owner.mLarvaType), SingleRoomLarvaDataConsumer(this))
    }
}
