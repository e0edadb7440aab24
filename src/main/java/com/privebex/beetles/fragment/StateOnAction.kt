/*
 * A click consumer that sets the species state to true through the server. On success it toasts,
 * refreshes the shown content, dismisses the popup and triggers a list refresh.
 */
package com.privebex.beetles.fragment

import android.view.View
import com.privebex.beetles.server.Data
import com.privebex.beetles.server.Server
import com.privebex.beetles.tool.toast
import io.reactivex.functions.Consumer

/**
 * 断种按钮事件
 */
internal class StateOnAction(private val owner: SpeciesFragment.StateUpdateCallback, private val content: View) : Consumer<Unit> {
    override fun accept(t: Unit?) {
        // When the state is already true, it returns early, so no request is sent.
        if (owner.data.state) {
            return
        }
        owner.mRxCommon.request(Server.speciesStateUpdate(owner.data.id, true), Consumer<Data<Void>> {
            content.context.toast("当前物种状态：已断种")
            owner.refreshData(content, true)
            owner.popup.dismiss(true)
            owner.mDspRefresh.autoRefresh()
        })
    }
}
