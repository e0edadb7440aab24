/*
 * Subscribes to a Boolean stream and calls the activity's autoRefresh for each emitted value,
 * ignoring the value itself.
 */
package com.privebex.beetles.activity

import com.privebex.beetles.tool.bus.Receiver
import io.reactivex.Flowable

class AutoRefreshReceiver(val activity: MatterManagerActivity): Receiver<Boolean> {
    override fun receive(it: Flowable<Boolean>) {
        it.subscribe({
            activity.autoRefresh()
        })
    }
}
