/*
 * On a tap, asks the server for the parent record of the row's matter. The request goes through
 * the activity's common helper, whose consumer runs with the reply. A null data field opens the
 * screen for adding a parent. Otherwise a centered popup is built and handed to RoomParentCallback
 * together with the matter, the parent data and the row's parent button.
 */
package com.privebex.beetles.activity

import android.content.Intent
import com.privebex.beetles.R
import com.privebex.beetles.activity.MatterManagerActivity.RoomParentCallback
import com.privebex.beetles.activity.MatterManagerActivity.SpeciesDetailAdapter
import com.privebex.beetles.activity.MatterManagerActivity.SpeciesDetailHolder
import com.privebex.beetles.server.Server
import com.privebex.beetles.tool.navigateTo
import io.reactivex.functions.Consumer
import razerdp.basepopup.BasePopupWindow
import android.view.Gravity
import android.view.View

class MatterParentConsumer(private val holder: SpeciesDetailHolder, private val adapter: SpeciesDetailAdapter) : Consumer<Unit> {

    override fun accept(t: Unit?) {
        // The row is read at the tap: by the time the answer comes the holder may show another.
        val matter = adapter.getItem(holder.adapterPosition)
        adapter.activity.common(Server.matterParent(matter.id
        ), Consumer {
            // No parent exists yet, so the add screen gets the matter id and the matter flag set
            // to true.
            if (it.data == null) {
                val intent = Intent(adapter.activity, AddBeetleParentActivity::class.java)
                intent.putExtra("extra_data_id", matter.id)
                intent.putExtra("extra_data_is_matter", true)
                adapter.activity.navigateTo(intent)
            } else {
                // Built inline because the popup only needs its content view inflated from the
                // layout.
                val pop = object : BasePopupWindow(adapter.context) {
                    override fun onCreateContentView(): View {
                        return createPopupById(R.layout.pop_title_room_parent)
                    }
                }
                // it.data is non-null in this branch.
                val listener = RoomParentCallback(adapter.activity, matter, it.data!!, holder.parentInfoBtn, pop)
                // One listener object serves both as the pre-show hook and as the dismiss
                // listener, so it sees both ends of the popup's life.
                pop.setOnBeforeShowCallback(listener)
                pop.onDismissListener = listener
                pop.popupGravity = Gravity.CENTER
                pop.showPopupWindow()
            }
        })
    }
}
