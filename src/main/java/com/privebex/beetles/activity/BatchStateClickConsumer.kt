/*
 * Opens a modal popup of three batch states once some rows are selected. With nothing selected it
 * warns and stops instead. The choice is handed to BatchStateItemClickListener, which gets this
 * consumer and the popup.
 */
package com.privebex.beetles.activity

import android.support.v7.widget.AppCompatButton
import android.support.v7.widget.ListPopupWindow
import android.view.Gravity
import android.view.ViewGroup
import android.widget.ArrayAdapter
import com.privebex.beetles.R
import com.privebex.beetles.tool.warningToast
import io.reactivex.functions.Consumer
import kotlin.Unit

class BatchStateClickConsumer(
    val activity: DeliveryRoomManagerActivity
) : Consumer<Unit> {
    override fun accept(t: Unit) {
        if (!activity.mAdapter.hasSelected()) {
            activity.warningToast("请先选择个体")
            return
        }
        val popup = ListPopupWindow(activity)
        // The order of these labels decides the state sent: position 0 maps to 1, 1 to 2 and any
        // other to 3.
        val items = listOf("正在繁殖", "待开挖", "繁殖结束")
        val adapter = ArrayAdapter(activity, R.layout.item_condition, items)
        popup.setAdapter(adapter)
        popup.width = ViewGroup.LayoutParams.WRAP_CONTENT
        popup.height = ViewGroup.LayoutParams.WRAP_CONTENT
        // The list hangs from the batch state button, toward the end edge and 8 pixels below it.
        popup.anchorView = activity.findViewById<AppCompatButton>(R.id.batch_state_btn)
        popup.isModal = true
        popup.setDropDownGravity(Gravity.END)
        popup.verticalOffset = 8
        popup.setOnItemClickListener(BatchStateItemClickListener(this, popup))
        popup.show()
    }
}
