/*
 * On a click, opens a centered popup built from the room buttons layout and ties it to a
 * StateUpdateCallback for this row's room data. Choosing a state closes the popup, relabels the
 * row's button, and triggers an auto refresh of the activity's list.
 */
package com.privebex.beetles.activity

import android.view.Gravity
import android.view.View
import com.privebex.beetles.R
import io.reactivex.functions.Consumer
import razerdp.basepopup.BasePopupWindow

class StateUpdateClickConsumer(
        private val holder: DeliveryRoomManagerActivity.SpeciesDetailHolder,
        private val adapter: DeliveryRoomManagerActivity.SpeciesDetailAdapter
) : Consumer<Unit> {

    override fun accept(t: Unit) {

        // A new popup object is built on every click, so there is no shared popup state between
        // clicks or rows.
        object : BasePopupWindow(adapter.context) {
            override fun onCreateContentView(): View {
                return createPopupById(R.layout.pop_title_delivery_room_btns)
            }
        }.also { windows ->
            DeliveryRoomManagerActivity.StateUpdateCallback(adapter.getRoomData(holder.adapterPosition), holder.deliveryRoomBtn, object : DeliveryRoomManagerActivity.OnStateUpdateCallback {
                override fun onAction(state: Int) {
                    // The popup is dismissed before the label changes, so the dismiss listener
                    // runs even when the user picked a state.
                    windows.dismiss()

                    // States 1, 2 and 3 get their own labels, and any other value falls back to
                    // the generic "产房状态" label.
                    when (state) {
                        1 -> holder.deliveryRoomBtn.text = "正在繁殖"
                        2 -> holder.deliveryRoomBtn.text = "待开挖"
                        3 -> holder.deliveryRoomBtn.text = "繁殖结束"
                        else -> holder.deliveryRoomBtn.text = "产房状态"
                    }

                    // The whole list is refreshed through the activity's waiter so that other rows
                    // see the new state.
                    adapter.activity.mDspRefreshWaiter.autoRefresh()
                }
            }).also { callback ->
                windows.setOnBeforeShowCallback(callback)
                // The same callback object receives both the before-show and dismiss events.
                windows.setOnDismissListener(callback)
            }

            windows.popupGravity = Gravity.CENTER
            windows.showPopupWindow()
        }
    }
}
