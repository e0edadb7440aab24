/*
 * On a click, checks the task cycle input through the owner. Only if that check passes, it sends
 * the owner's task cycle to the server, and the reply goes to TaskCycleResultConsumer.
 */
package com.privebex.beetles.activity

import android.view.View
import com.privebex.beetles.activity.SingleSpeciesActivity.TaskCycleCallback
import com.privebex.beetles.server.Server
import io.reactivex.functions.Consumer
import kotlin.Unit

internal class TaskCycleClickConsumer(
    val owner: TaskCycleCallback,
    val content: View,
) : Consumer<Unit> {
    override fun accept(t: Unit) {
        if (!owner.checkArgus(content.context)) return

        owner.mRxCommon.common(Server.speciesTaskCycleUpdate(owner.getTaskCycle()), TaskCycleResultConsumer(this))
    }
}
