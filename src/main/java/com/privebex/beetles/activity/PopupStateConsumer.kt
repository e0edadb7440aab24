/*
 * On each emission, opens a centred popup of room-state buttons for the row the holder currently
 * shows. A StateUpdateCallback built from that row's room data and button is registered as both
 * the before-show callback and the dismiss listener. When it reports a chosen state, the popup
 * closes, the row button's label is changed to match, and the activity's refresh waiter reloads
 * the list.
 */
package com.privebex.beetles.activity

import android.view.Gravity
import android.view.View
import com.privebex.beetles.R
import com.privebex.beetles.activity.DeliverySingleRoomManagerActivity.OnStateUpdateCallback
import com.privebex.beetles.activity.DeliverySingleRoomManagerActivity.SpeciesDetailAdapter
import com.privebex.beetles.activity.DeliverySingleRoomManagerActivity.SpeciesDetailHolder
import com.privebex.beetles.activity.DeliverySingleRoomManagerActivity.StateUpdateCallback
import io.reactivex.functions.Consumer
import razerdp.basepopup.BasePopupWindow

class PopupStateConsumer(private val holder: SpeciesDetailHolder, private val adapter: SpeciesDetailAdapter) : Consumer<Unit> {
    override fun accept(t: Unit) {
        val popupWindow = object : BasePopupWindow(adapter.context) {
            override fun onCreateContentView(): View {
                return createPopupById(R.layout.pop_title_delivery_room_btns)
            }
        }
        // The position is read when the click arrives, not when the consumer was built, so the
        // room data comes from whatever row the holder shows now.
        val callback = StateUpdateCallback(adapter.getRoomData(holder.adapterPosition), holder.deliveryRoomBtn, object : OnStateUpdateCallback {
            override fun onAction(state: Int) {
                popupWindow.dismiss()
                // States 1, 2 and 3 each get their own label; any other value sets the generic
                // 产房状态 label.
                when (state) {
                    1 -> holder.deliveryRoomBtn.text = "正在繁殖"
                    2 -> holder.deliveryRoomBtn.text = "待开挖"
                    3 -> holder.deliveryRoomBtn.text = "繁殖结束"
                    else -> holder.deliveryRoomBtn.text = "产房状态"
                }
                // Runs after the label change, so the reloaded list is expected to agree with the
                // state just chosen.
                adapter.activity.mDspRefreshWaiter.autoRefresh()
            }
        })
        popupWindow.setOnBeforeShowCallback(callback)
        popupWindow.setOnDismissListener(callback)
        popupWindow.setPopupGravity(Gravity.CENTER)
        popupWindow.showPopupWindow()
    }
}
