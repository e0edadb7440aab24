/*
 * Applies the state picked in the batch state popup to every selected room. It closes the popup
 * and turns the row position into a state number. It then sends one batch request with the
 * selected room ids and, on success, toasts and starts an automatic refresh.
 */
package com.privebex.beetles.activity

import android.support.v7.widget.ListPopupWindow
import android.view.View
import android.widget.AdapterView
import com.privebex.beetles.server.Data
import com.privebex.beetles.server.Server
import com.privebex.beetles.tool.toast
import io.reactivex.functions.Consumer

class BatchStateItemClickListener(
    private val owner: BatchStateClickConsumer,
    private val popup: ListPopupWindow
) : AdapterView.OnItemClickListener {
    override fun onItemClick(
        parent: AdapterView<*>?,
        view: View?,
        position: Int,
        id: Long
    ) {
        popup.dismiss()
        // Position 0 becomes state 1, 1 becomes 2, anything else 3; this must follow the item
        // order built in BatchStateClickConsumer.
        val state = when (position) {
            0 -> 1
            1 -> 2
            else -> 3
        }
        val ids = owner.activity.mAdapter.selectedMap.map { it.value.room!!.id }
        with(owner.activity) {
            // request is called with the activity as receiver, not on an RxRequestCommon passed in
            // as in the note flow.
            request(Server.stateDeliveryRoomBatch(ids, state), Consumer<Data<Void>> {
                toast("批量更新完成")
                mDspRefreshWaiter.autoRefresh()
            })
        }
    }
}
