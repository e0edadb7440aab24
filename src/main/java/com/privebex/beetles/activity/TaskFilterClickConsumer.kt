/*
 * Opens a modal popup of four task filters. It is anchored to the task button, toward the end edge
 * and 8 pixels below it. Applying the choice is left to TaskFilterItemClickListener.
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

class TaskFilterClickConsumer(
    val activity: DeliveryRoomManagerActivity
) : Consumer<Unit> {
    override fun accept(t: Unit) {
        val popup = ListPopupWindow(activity)
        // TaskFilterItemClickListener maps these rows by position: completed gives mType 4, not
        // completed 1, timed tasks 2 and urgent tasks 3.
        val items = listOf("已完成", "未完成", "定时任务", "紧急任务")
        val adapter = ArrayAdapter(activity, R.layout.item_condition, items)
        popup.setAdapter(adapter)
        popup.width = ViewGroup.LayoutParams.WRAP_CONTENT
        popup.height = ViewGroup.LayoutParams.WRAP_CONTENT
        popup.anchorView = activity.findViewById<AppCompatButton>(R.id.task_btn)
        popup.isModal = true
        popup.setDropDownGravity(Gravity.END)
        popup.verticalOffset = 8
        popup.setOnItemClickListener(TaskFilterItemClickListener(this, popup))
        popup.show()
    }
}
