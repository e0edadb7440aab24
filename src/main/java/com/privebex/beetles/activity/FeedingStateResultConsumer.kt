/*
 * Runs after the state is set to false. It shows a toast, refreshes the content view through the
 * callback with false, dismisses the popup and starts a refresh, in that order.
 */
package com.privebex.beetles.activity

import com.privebex.beetles.server.Data
import com.privebex.beetles.tool.toast
import io.reactivex.functions.Consumer

internal class FeedingStateResultConsumer(
    private val parent: FeedingStateClickConsumer,
) : Consumer<Data<Void>> {
    override fun accept(data: Data<Void>) {
        parent.content.context.toast("当前物种状态：饲育中")

        parent.callback.refreshData(parent.content, false)

        parent.callback.popup.dismiss(true)

        parent.callback.mDspRefresh.autoRefresh()
    }
}
