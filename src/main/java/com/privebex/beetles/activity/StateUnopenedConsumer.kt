/*
 * Handles the answer to setting a room to state 2: it shows a toast, redraws the content view with
 * 2 and passes 2 to the callback's listener.
 */
package com.privebex.beetles.activity

import com.privebex.beetles.server.Data
import com.privebex.beetles.tool.toast
import io.reactivex.functions.Consumer

class StateUnopenedConsumer(
    val click: StateUnopenedClick
) : Consumer<Data<Void>> {

    override fun accept(t: Data<Void>) {
        click.content.context.toast("当前产房状态：待开挖")
        click.callback.refreshData(click.content, 2)
        click.callback.cb.onAction(2)
    }
}
