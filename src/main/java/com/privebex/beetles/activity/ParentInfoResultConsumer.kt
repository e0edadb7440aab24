/*
 * Routes the reply to a room-parent request: when no parent exists it opens
 * AddBeetleParentActivity for that room, otherwise it shows a centred ParentInfoPopup. The room is
 * looked up again from the click consumer's holder position when the reply arrives. A
 * RoomParentCallback built from the activity, room, parent, button and popup fills the popup
 * before it shows and handles its dismissal.
 */
package com.privebex.beetles.activity

import android.content.Intent
import android.view.Gravity
import com.privebex.beetles.activity.DeliverySingleRoomManagerActivity.RoomParentCallback
import com.privebex.beetles.server.BeetleParent
import com.privebex.beetles.server.Data
import com.privebex.beetles.tool.navigateTo
import io.reactivex.functions.Consumer

class ParentInfoResultConsumer(private val parentClickConsumer: ParentInfoClickConsumer) : Consumer<Data<BeetleParent>> {
    override fun accept(t: Data<BeetleParent>) {
        // A null payload means the room has no parent yet, so the user goes straight to adding
        // one.
        if (t.data == null) {
            // 跳转到添加亲代的界面就行了，这里不需要弹出来
            parentClickConsumer.adapter.activity
                .navigateTo(
                    Intent(parentClickConsumer.adapter.activity, AddBeetleParentActivity::class.java).run {
                        putExtra("extra_data_id", parentClickConsumer.adapter.getRoomData(parentClickConsumer.holder.adapterPosition).id)
                        this
                    })
        } else {
            ParentInfoPopup(this, parentClickConsumer.adapter.context).run {
                val holderBeetleParentInfoCallback =
                    RoomParentCallback(
                        parentClickConsumer.adapter.activity,
                        parentClickConsumer.adapter.getRoomData(
                            parentClickConsumer.holder.adapterPosition
                        ),
                        t.data!!,
                        parentClickConsumer.holder.parentInfoBtn,
                        this
                    )
                // The same callback serves as before-show hook and dismiss listener.
                setOnBeforeShowCallback(holderBeetleParentInfoCallback)
                setOnDismissListener(holderBeetleParentInfoCallback)
                setPopupGravity(Gravity.CENTER)
                showPopupWindow()
            }
        }
    }
}
