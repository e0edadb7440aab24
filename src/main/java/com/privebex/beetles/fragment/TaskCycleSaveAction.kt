/*
 * The save consumer for the task cycle popup. It validates inputs through the owner, then sends
 * the value from getTaskCycle to the server. On success it toasts and dismisses the popup.
 */
package com.privebex.beetles.fragment

import android.view.View
import com.privebex.beetles.server.Data
import com.privebex.beetles.server.Server
import com.privebex.beetles.tool.toast
import io.reactivex.functions.Consumer

/**
 * 保存按钮事件
 */
internal class TaskCycleSaveAction(private val owner: SpeciesFragment.TaskCycleCallback, private val content: View) : Consumer<Unit> {
    override fun accept(t: Unit?) {
        // A false result stops the save before any request is built.
        if (!owner.checkArgus(content.context)) {
            return
        }
        owner.mRxCommon.common(Server.speciesTaskCycleUpdate(owner.getTaskCycle()), Consumer<Data<Void>> {
            content.context.toast("修改成功")
            owner.popup.dismiss()
        })
    }
}
