/*
 * Handles a tap on an entry in the matter state dialog. It marks the tapped view, closes the
 * dialog and sends one batch request covering every matter in the adapter's selectedMap.
 */
package com.privebex.beetles.activity

import android.widget.TextView
import com.privebex.beetles.server.Data
import com.privebex.beetles.server.MatterBatchOperate
import com.privebex.beetles.server.Server
import com.privebex.beetles.tool.toast
import io.reactivex.functions.Consumer

class StateSelectedCallback(private val parent: MatterStateUpdateClickConsumer) : MatterManagerActivity.MatterStateClickListener {

    override fun onClick(helper: MatterManagerActivity.MatterStateDialogHelper, tv: TextView, tag: Int, insectState: Int) {
        helper.selectedTv(tv)
        helper.dismiss()
        val matters = parent.activity.mAdapter.selectedMap
        parent.activity.request(Server.matterBatchOperating(
            matters.values.map { it.id }.let {
                MatterBatchOperate(2, it, null, null, null, tag)
            }
        ), object : Consumer<Data<Void>> {
            override fun accept(t: Data<Void>) {
                toast(parent.activity, "个体状态更新完成")
                // The list refreshes only after a result arrives, so it shows the updated states.
                parent.activity.mDspRefreshWaiter.autoRefresh()
            }
        })
    }
}
