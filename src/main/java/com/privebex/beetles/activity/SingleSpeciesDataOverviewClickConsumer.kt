/*
 * Shows a centered data overview popup for a row, built from its own layout. The row's item and
 * data overview button go to a DataOverviewCallback, which is hooked in before the popup is shown.
 */
package com.privebex.beetles.activity

import android.view.Gravity
import android.view.View
import com.privebex.beetles.R
import io.reactivex.functions.Consumer
import razerdp.basepopup.BasePopupWindow

internal class SingleSpeciesDataOverviewClickConsumer(val holder: SingleSpeciesActivity.SpeciesHolder,
                                         val adapter: SingleSpeciesActivity.SpeciesAdapter)
  : Consumer<Unit> {

  override fun accept(unit: Unit) {
    // A new anonymous popup is built on each click, and the item is read at click time from the
    // holder's current position.
    val popupWindow = object : BasePopupWindow(adapter.context) {
      override fun onCreateContentView(): View {
        return this.createPopupById(R.layout.pop_title_data_overview_parent)
      }
    }

    // The same callback instance handles both showing and dismissing
    val callback = SingleSpeciesActivity.DataOverviewCallback(
      adapter.getItem(holder.adapterPosition), holder.data_overview_btn)

    // Registered before showPopupWindow so this showing triggers it.
    popupWindow.setOnBeforeShowCallback(callback)

    popupWindow.setOnDismissListener(callback)

    popupWindow.setPopupGravity(Gravity.CENTER)
    popupWindow.showPopupWindow()
  }
}
