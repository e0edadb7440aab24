/*
 * Acts on a room's parent response: with no parent it opens AddBeetleParentActivity for that room,
 * otherwise it shows a centered RoomParentPopup driven by a RoomParentCallback.
 */
package com.privebex.beetles.activity

import android.content.Intent
import android.view.Gravity
import com.privebex.beetles.activity.DeliveryRoomManagerActivity.RoomParentCallback
import com.privebex.beetles.server.BeetleParent
import com.privebex.beetles.server.Data
import com.privebex.beetles.tool.navigateTo
import io.reactivex.functions.Consumer

internal class RoomParentConsumer(val clickConsumer : RoomParentClickConsumer) : Consumer<Data<BeetleParent>>{

		override fun accept(d : Data<BeetleParent>){
				// The room id is passed as the extra_data_id extra; the room is found by the
				// holder's position when the response arrives.
				if (d.data == null)clickConsumer.adapter.activity.navigateTo(Intent(clickConsumer.adapter.activity, AddBeetleParentActivity::class.java)
						.putExtra("extra_data_id", clickConsumer.adapter.getRoomData(clickConsumer.holder.adapterPosition).id))
				else{
						RoomParentPopup(this, clickConsumer.adapter.context).apply{
								// The same callback is registered as the before-show callback and
								// as the dismiss listener, and it also receives the popup itself.
								RoomParentCallback(clickConsumer.adapter.activity, clickConsumer.adapter.getRoomData(clickConsumer.holder.adapterPosition),
										d.data!!,
										clickConsumer.holder.parentInfoBtn,
										this).also{ callback->
										setOnBeforeShowCallback(callback)
										setOnDismissListener(callback)
								}
								setPopupGravity(Gravity.CENTER)
								showPopupWindow()
						}
				}
		}

}
