/*
 * Shows a centered task status popup for a row. A TaskStateCallback built from the row's item,
 * task status button and hosting activity handles both the before-show and dismiss events.
 */
package com.privebex.beetles.activity

import android.view.Gravity
import android.view.View
import com.privebex.beetles.R
import com.privebex.beetles.base.ToneActivity
import io.reactivex.functions.Consumer
import razerdp.basepopup.BasePopupWindow

internal class TaskStateClickConsumer(val holder: SingleSpeciesActivity.SpeciesHolder,
                                      val adapter: SingleSpeciesActivity.SpeciesAdapter)
  : Consumer<Unit> {

  override fun accept(unit: Unit) {
    // The cast throws if the adapter's context is not a ToneActivity, before any popup is built.
    val activity = adapter.context as ToneActivity

    val popupWindow = object : BasePopupWindow(adapter.context) {
      override fun onCreateContentView(): View {
        return this.createPopupById(R.layout.pop_title_specie_task_status)
      }
    }

    // This callback also gets the activity, which no other popup callback in these files receives.
    val callback = SingleSpeciesActivity.TaskStateCallback(
      adapter.getItem(holder.adapterPosition), holder.task_status_btn,
      activity)

    popupWindow.setOnBeforeShowCallback(callback)

    popupWindow.setOnDismissListener(callback)

    popupWindow.setPopupGravity(Gravity.CENTER)
    popupWindow.showPopupWindow()
  }
}
