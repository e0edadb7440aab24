/*
 * Runs after the task cycle update succeeds. It shows a success toast, then dismisses the owner's
 * popup, calling dismiss without an argument.
 */
package com.privebex.beetles.activity

import com.privebex.beetles.server.Data
import com.privebex.beetles.tool.toast
import io.reactivex.functions.Consumer

internal class TaskCycleResultConsumer(
    private val parent: TaskCycleClickConsumer,
) : Consumer<Data<Void>> {
    override fun accept(data: Data<Void>) {
        parent.content.context.toast("修改成功")

        parent.owner.popup.dismiss()
    }
}
