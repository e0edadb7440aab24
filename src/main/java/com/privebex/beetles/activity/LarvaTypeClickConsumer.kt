/*
 * A click handler for a larva type button. It parses the integer in the button's tag, ignores the
 * type already shown, and otherwise stores the type and requests larva data for the room with a
 * LarvaDataConsumer.
 */
package com.privebex.beetles.activity

import android.support.v7.widget.AppCompatButton
import android.view.View
import com.privebex.beetles.server.Server
import io.reactivex.functions.Consumer

class LarvaTypeClickConsumer(val callback: DeliveryRoomManagerActivity.DataOverviewCallback,
                             private val btn: AppCompatButton,
                             val content: View
) : Consumer<Unit> {

    override fun accept(t: Unit) {
        // A tag that is not an integer string makes parseInt throw NumberFormatException.
        Integer.parseInt(btn.tag.toString()).apply {
            if (callback.mLarvaType == this) {
                return@accept
            }

            // Set before the request so that LarvaDataConsumer sees the new type. A null mRxCommon
            // leaves the type changed with no fetch.
            callback.mLarvaType = this
            callback.mRxCommon?.common(Server.deliveryRoomLarvaData(callback.data.id, callback.mLarvaType), LarvaDataConsumer(this@LarvaTypeClickConsumer))
        }
    }
}
