/*
 * Receives the paired adult and larva data and shows them in a centered DataOverviewPopup. One
 * DataOverviewCallback, built from the room, the tapped button and the data, serves as both the
 * before-show callback and the dismiss listener.
 */
package com.privebex.beetles.activity

import android.view.Gravity
import com.privebex.beetles.activity.DeliveryRoomManagerActivity.DataOverviewCallback
import com.privebex.beetles.server.AdultData
import com.privebex.beetles.server.Data
import com.privebex.beetles.server.LarvaData
import io.reactivex.functions.Consumer

internal class DataOverviewConsumer(val clickConsumer : DataOverviewClickConsumer) : Consumer<Pair<Data<AdultData>, Data<LarvaData>>>{

		override fun accept(p : Pair<Data<AdultData>, Data<LarvaData>>){
				DataOverviewPopup(this, clickConsumer.adapter.context).apply{
						// The room is looked up by the holder's position when the response
						// arrives, not when the tap happened.
						DataOverviewCallback(clickConsumer.adapter.getRoomData(clickConsumer.holder.adapterPosition),
								clickConsumer.holder.dataOverviewBtn, p).also{ callback ->
								setOnBeforeShowCallback(callback)
								setOnDismissListener(callback)
						}
						setPopupGravity(Gravity.CENTER)
						showPopupWindow()
				}
		}

}
