package com.privebex.beetles.activity

import android.view.Gravity
import android.view.View
import android.widget.ImageView
import com.privebex.beetles.R
import com.privebex.beetles.server.Species
import io.reactivex.functions.Consumer
import razerdp.basepopup.BasePopupWindow

internal class StatusPopupConsumer(
        val holder: SingleSpeciesActivity.SpeciesHolder,
        val adapter: SingleSpeciesActivity.SpeciesAdapter
) : Consumer<Unit> {
    override fun accept(unit: Unit) {
        val popup = object : BasePopupWindow(adapter.context) {
            override fun onCreateContentView(): View {
                val view = createPopupById(R.layout.pop_title_specie_status_btns)
                return view
            }
        }
        // The item is read at the holder's adapter position at tap time and must be a Species.
        // beetle_ic must be an ImageView. Either cast throws ClassCastException otherwise.
        val callback = SingleSpeciesActivity.StateUpdateCallback(
                adapter.getItem(holder.adapterPosition) as Species,
                holder.status_btn,
                holder.beetle_ic as ImageView,
                popup,
                adapter.outer.mDspRefreshWaiter
        )
        // One callback serves as both before-show and dismiss listener. It is attached before
        // showPopupWindow so it covers the first show.
        popup.setOnBeforeShowCallback(callback)
        popup.setOnDismissListener(callback)
        popup.setPopupGravity(Gravity.CENTER)
        popup.showPopupWindow()
    }
}
