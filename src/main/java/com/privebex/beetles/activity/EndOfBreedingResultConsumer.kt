/*
 * Runs after the state-3 update succeeds: it toasts, redraws the content view with state 3, then
 * reports 3 through cb.
 */
package com.privebex.beetles.activity

import com.privebex.beetles.server.Data
import com.privebex.beetles.tool.toast
import io.reactivex.functions.Consumer

class EndOfBreedingResultConsumer(
    private val owner: EndOfBreedingClickConsumer
) : Consumer<Data<Void>> {
    override fun accept(t: Data<Void>) {
        owner.content.context.toast("当前产房状态：繁殖结束")
        owner.callback.refreshData(owner.content, 3)
        owner.callback.cb.onAction(3)
    }
}
