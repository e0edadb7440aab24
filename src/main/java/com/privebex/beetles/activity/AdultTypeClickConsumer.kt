/*
 * A click handler for an adult type button. It reads the integer in the button's tag, ignores a
 * click on the type already shown, and otherwise stores the type and requests adult data for the
 * room with an AdultDataConsumer.
 */
package com.privebex.beetles.activity

import android.support.v7.widget.AppCompatButton
import android.view.View
import com.privebex.beetles.server.Server
import io.reactivex.functions.Consumer

class AdultTypeClickConsumer(val callback: DeliveryRoomManagerActivity.DataOverviewCallback,
                             private val btn: AppCompatButton,
                             val content: View
) : Consumer<Unit> {

    override fun accept(t: Unit) {
        // The tag must hold an integer string, or parseInt throws NumberFormatException.
        Integer.parseInt(btn.tag.toString()).apply {
            if (callback.mAdultType == this) {
                return@accept
            }

            // Stored before the request because AdultDataConsumer reads mAdultType to choose its
            // chart layout. If mRxCommon is null, the type still changes but nothing is fetched.
            callback.mAdultType = this
            callback.mRxCommon?.common(Server.deliveryRoomAdultData(callback.data.id, callback.mAdultType), AdultDataConsumer(this@AdultTypeClickConsumer))
        }
    }
}
