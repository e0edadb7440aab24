/*
 * Forwards a row's click to the adapter's urgent task dialog, passing the hosting activity, the
 * row's swipe layout and the row's current position.
 */
package com.privebex.beetles.activity

import com.privebex.beetles.base.ToneActivity
import io.reactivex.functions.Consumer

internal class ShowUrgentTaskConsumer(val holder: SingleSpeciesActivity.SpeciesHolder,
                                      val adapter: SingleSpeciesActivity.SpeciesAdapter)
  : Consumer<Unit> {

  override fun accept(unit: Unit) {
    adapter.showUrgentTaskDialog(
      adapter.context as ToneActivity,
      holder.swipe_layout, holder.adapterPosition)
  }
}
