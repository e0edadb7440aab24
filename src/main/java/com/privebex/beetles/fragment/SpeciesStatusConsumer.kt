/*
 * Opens a centered popup of status buttons for the species in the clicked row. One
 * StateUpdateCallback serves as both the before-show and the dismiss listener. It receives the
 * item at the holder's current position, the status button, the beetle icon, the popup itself and
 * the fragment's mDspRefreshWaiter. The adapter context is passed to the popup without a
 * ToneActivity cast.
 */
package com.privebex.beetles.fragment

import android.view.Gravity
import android.view.View
import com.privebex.beetles.R
import io.reactivex.functions.Consumer
import kotlin.Unit
import razerdp.basepopup.BasePopupWindow

class SpeciesStatusConsumer(private val adapter: SpeciesFragment.SpeciesAdapter, private val holder: SpeciesFragment.SpeciesHolder) : Consumer<Unit> {
    override fun accept(t: Unit) {
        val popupWindow: BasePopupWindow = object : BasePopupWindow(adapter.context) {
            override fun onCreateContentView(): View {
                return createPopupById(R.layout.pop_title_specie_status_btns)
            }
        }
        val stateUpdateCallback = SpeciesFragment.StateUpdateCallback(adapter.getItem(holder.adapterPosition),
                holder.statusBtn, holder.beetleIc, popupWindow, adapter.fragment.mDspRefreshWaiter)
        popupWindow.setOnBeforeShowCallback(stateUpdateCallback)
        popupWindow.setOnDismissListener(stateUpdateCallback)
        popupWindow.setPopupGravity(Gravity.CENTER)
        popupWindow.showPopupWindow()
    }
}
