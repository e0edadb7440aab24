/*
 * Opens a modal popup with two sort choices, descending and then ascending. It is anchored to the
 * output button, toward the end edge and 8 pixels below it. A row click goes to
 * SortOrderItemClickListener, which receives this consumer and the popup so that it can reach the
 * activity and dismiss the list.
 */
package com.privebex.beetles.activity

import android.support.v7.widget.AppCompatButton
import android.support.v7.widget.ListPopupWindow
import android.view.Gravity
import android.view.ViewGroup
import android.widget.ArrayAdapter
import com.privebex.beetles.R
import io.reactivex.functions.Consumer
import kotlin.Unit

class SortOrderClickConsumer(
    val activity: DeliveryRoomManagerActivity
) : Consumer<Unit> {
    override fun accept(t: Unit) {
        val popup = ListPopupWindow(activity)
        val items = listOf("降序", "升序")
        val adapter = ArrayAdapter(activity, R.layout.item_condition, items)
        popup.setAdapter(adapter)
        popup.width = ViewGroup.LayoutParams.WRAP_CONTENT
        popup.height = ViewGroup.LayoutParams.WRAP_CONTENT
        popup.anchorView = activity.findViewById<AppCompatButton>(R.id.output_btn)
        popup.isModal = true
        popup.setDropDownGravity(Gravity.END)
        popup.verticalOffset = 8
        popup.setOnItemClickListener(SortOrderItemClickListener(this, popup))
        popup.show()
    }
}
