/*
 * On a click, asks the server to set the species state to true, but only when it is now false. The
 * reply goes to StoppedStateResultConsumer, which reads the callback and view kept here.
 */
package com.privebex.beetles.activity

import android.view.View
import com.privebex.beetles.activity.SingleSpeciesActivity.StateUpdateCallback
import com.privebex.beetles.server.Server
import io.reactivex.functions.Consumer
import kotlin.Unit

internal class StoppedStateClickConsumer(
    val callback: StateUpdateCallback,
    val content: View,
) : Consumer<Unit> {
    override fun accept(t: Unit) {
        // 和当前状态不相同才执行
        if (callback.data.state) return
        callback.mRxCommon.request(Server.speciesStateUpdate(callback.data.id, true), StoppedStateResultConsumer(this))
    }
}
