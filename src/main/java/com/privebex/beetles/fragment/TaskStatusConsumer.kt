/*
 * Opens a centered popup with the task status layout for the species in the clicked row. One
 * TaskStateCallback serves as both the before-show and the dismiss listener. It receives the item
 * at the holder's current position, the task status button and the adapter context. That context
 * must be a ToneActivity, or the cast throws.
 */
package com.privebex.beetles.fragment

import android.view.Gravity
import android.view.View
import com.privebex.beetles.R
import com.privebex.beetles.base.ToneActivity
import io.reactivex.functions.Consumer
import kotlin.Unit
import razerdp.basepopup.BasePopupWindow

class TaskStatusConsumer(private val adapter: SpeciesFragment.SpeciesAdapter, private val holder: SpeciesFragment.SpeciesHolder) :
        Consumer<Unit> {
    override fun accept(t: Unit) {
        val popupWindow: BasePopupWindow = object : BasePopupWindow(adapter.context as ToneActivity) {
            override fun onCreateContentView(): View {
                return createPopupById(R.layout.pop_title_specie_task_status)
            }
        }
        val callback = SpeciesFragment.TaskStateCallback(adapter.getItem(holder.adapterPosition), holder.taskStatusBtn, adapter.context)
        popupWindow.setOnBeforeShowCallback(callback)
        popupWindow.setOnDismissListener(callback)
        popupWindow.setPopupGravity(Gravity.CENTER)
        popupWindow.showPopupWindow()
    }
}
