/*
 * Shows a centered task cycle popup for a row. A TaskCycleCallback built for that row is
 * registered for both the before-show and dismiss events, then the popup is displayed.
 */
package com.privebex.beetles.activity

import android.view.Gravity
import android.view.View
import com.privebex.beetles.R
import io.reactivex.functions.Consumer
import razerdp.basepopup.BasePopupWindow

internal class SingleSpeciesTaskCycleClickConsumer(val holder: SingleSpeciesActivity.SpeciesHolder,
                                      val adapter: SingleSpeciesActivity.SpeciesAdapter)
  : Consumer<Unit> {

  override fun accept(unit: Unit) {
    val popupWindow = object : BasePopupWindow(adapter.context) {
      override fun onCreateContentView(): View {
        return this.createPopupById(R.layout.pop_title_specie_task_cycle)
      }
    }

    // Unlike the other popup callbacks here, TaskCycleCallback also receives the popup itself,
    // alongside the row's item and task cycle button.
    val callback = SingleSpeciesActivity.TaskCycleCallback(
      popupWindow, adapter.getItem(holder.adapterPosition),
      holder.task_cycle_btn)

    popupWindow.setOnBeforeShowCallback(callback)

    popupWindow.setOnDismissListener(callback)

    popupWindow.setPopupGravity(Gravity.CENTER)
    popupWindow.showPopupWindow()
  }
}
