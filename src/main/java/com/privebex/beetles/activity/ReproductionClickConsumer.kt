/*
 * Opens a centered reproduction popup for a row. It builds the popup from its layout and creates
 * one ReproductionCallback from the row's item and reproduction button. That callback is
 * registered for both the before-show and dismiss events.
 */
package com.privebex.beetles.activity

import android.view.Gravity
import android.view.View
import com.privebex.beetles.R
import io.reactivex.functions.Consumer
import razerdp.basepopup.BasePopupWindow

internal class ReproductionClickConsumer(val holder: SingleSpeciesActivity.SpeciesHolder,
                                           val adapter: SingleSpeciesActivity.SpeciesAdapter)
  : Consumer<Unit> {

  override fun accept(unit: Unit) {
    val popupWindow = object : BasePopupWindow(adapter.context) {
      override fun onCreateContentView(): View {
        return this.createPopupById(R.layout.pop_title_specie_reproduction)
      }
    }

    // The item is read at click time through the holder's current adapter position.
    val callback = SingleSpeciesActivity.ReproductionCallback(
      adapter.getItem(holder.adapterPosition),
      holder.reproduction_btn
    )

    // Hooks are registered before showPopupWindow so they apply to this showing.
    popupWindow.setOnBeforeShowCallback(callback)

    popupWindow.setOnDismissListener(callback)

    popupWindow.setPopupGravity(Gravity.CENTER)
    popupWindow.showPopupWindow()
  }
}
