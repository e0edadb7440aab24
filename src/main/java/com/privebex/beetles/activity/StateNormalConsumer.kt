/*
 * Sends a request to set the callback's room to state 1, shown in the toast as breeding. On the
 * answer, it redraws the content view with 1 and passes 1 to the callback's listener.
 */
package com.privebex.beetles.activity

import android.view.View
import com.privebex.beetles.server.Data
import com.privebex.beetles.server.Server
import com.privebex.beetles.tool.toast
import io.reactivex.functions.Consumer

class StateNormalConsumer(val callback: DeliveryRoomManagerActivity.StateUpdateCallback,
                          val content: View) : Consumer<Unit> {

    override fun accept(t: Unit) {
        // When the state is already 1, nothing is sent and no toast appears; a null mRxCommon also
        // skips the request.
        if (callback.data.state != 1)
            callback.mRxCommon?.request(Server.deliveryRoomStateUpdate(callback.data.id, 1),
                    Consumer<Data<Void>> {
                        content.context.toast("当前产房状态：正在繁殖")
                        callback.refreshData(content, 1)
                        callback.cb.onAction(1)
                    })
    }
}
