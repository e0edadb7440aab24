/*
 * Runs after the state is set to true. It shows a toast, refreshes the content view through the
 * callback with true, dismisses the popup and starts a refresh, in that order.
 */
package com.privebex.beetles.activity

import com.privebex.beetles.server.Data
import com.privebex.beetles.tool.toast
import io.reactivex.functions.Consumer

internal class StoppedStateResultConsumer(
    private val parent: StoppedStateClickConsumer,
) : Consumer<Data<Void>> {
    override fun accept(data: Data<Void>) {
        parent.content.context.toast("当前物种状态：已断种")

        parent.callback.refreshData(parent.content, true)

        parent.callback.popup.dismiss(true)

        parent.callback.mDspRefresh.autoRefresh()
    }
}
