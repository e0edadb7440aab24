/*
 * On a click, asks the server to set the species state to false, but only when it is now true. The
 * reply goes to FeedingStateResultConsumer, which reads the callback and view kept here.
 */
package com.privebex.beetles.activity

import android.view.View
import com.privebex.beetles.activity.SingleSpeciesActivity.StateUpdateCallback
import com.privebex.beetles.server.Server
import io.reactivex.functions.Consumer
import kotlin.Unit

internal class FeedingStateClickConsumer(
    val callback: StateUpdateCallback,
    val content: View,
) : Consumer<Unit> {
    override fun accept(t: Unit) {
        // 和当前状态不相同才执行
        if (!callback.data.state) return
        callback.mRxCommon.request(Server.speciesStateUpdate(callback.data.id, false), FeedingStateResultConsumer(this))
    }
}
