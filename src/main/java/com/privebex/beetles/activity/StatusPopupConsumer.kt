/*
 * Each time it is invoked, it builds a new popup from the status-buttons layout for one row and
 * shows it centered. A StateUpdateCallback drives the popup. It is tied to the row's item, the
 * status button, the beetle icon, the popup itself and the outer activity's mDspRefreshWaiter.
 */
package com.privebex.beetles.activity

import android.view.Gravity
import android.view.View
import com.privebex.beetles.R
import io.reactivex.functions.Consumer
import razerdp.basepopup.BasePopupWindow

internal class StatusPopupConsumer(
        val holder: SingleSpeciesActivity.SpeciesHolder,
        val adapter: SingleSpeciesActivity.SpeciesAdapter
) : Consumer<Unit> {
    override fun accept(unit: Unit) {
        val popup = object : BasePopupWindow(adapter.context) {
            override fun onCreateContentView(): View {
                return createPopupById(R.layout.pop_title_specie_status_btns)
            }
        }
        // The item is read at the holder's adapter position at tap time.
        val callback = SingleSpeciesActivity.StateUpdateCallback(
                adapter.getItem(holder.adapterPosition),
                holder.status_btn,
                holder.beetle_ic,
                popup,
                adapter.outer.mDspRefreshWaiter
        )
        // One callback object acts as both the before-show callback and the dismiss listener, so
        // it sees both the opening and the closing of the popup.
        popup.setOnBeforeShowCallback(callback)
        popup.setOnDismissListener(callback)
        popup.setPopupGravity(Gravity.CENTER)
        popup.showPopupWindow()
    }
}
