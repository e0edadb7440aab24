/*
 * BasePopupWindow subclass whose content view is inflated from the room-parent layout;
 * RoomParentConsumer creates it and attaches the callbacks.
 */
package com.privebex.beetles.activity

import android.content.Context
import android.view.View
import com.privebex.beetles.R
import razerdp.basepopup.BasePopupWindow

internal class RoomParentPopup(private val consumer : RoomParentConsumer, context: Context) : BasePopupWindow(context){

		override fun onCreateContentView() : View = createPopupById(R.layout.pop_title_room_parent)

}
