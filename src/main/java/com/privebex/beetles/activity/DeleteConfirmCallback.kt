/*
 * Runs when the user confirms the delete warning built in ItemChildClickListener. It closes the
 * row's swipe menu and sends a delete request for that row's matter through the activity's common
 * helper. When that request hands back a result, it toasts success and removes the row from the
 * adapter.
 */
package com.privebex.beetles.activity

import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.privebex.beetles.activity.MatterManagerActivity.SpeciesDetailHolder
import com.privebex.beetles.server.Data
import com.privebex.beetles.server.Server
import com.privebex.beetles.tool.toast
import io.reactivex.functions.Consumer

class DeleteConfirmCallback(private val parent: ItemChildClickListener, private val holder: SpeciesDetailHolder) : MaterialDialog.SingleButtonCallback {

    override fun onClick(dialog: MaterialDialog, which: DialogAction) {
        holder.swipeLayout.close(true)
        // The id and the row come from the row's position when the delete is confirmed.
        val position = holder.adapterPosition
        val matterId = parent.activity.mAdapter.getItem(position).id
        // The row is removed only inside this consumer, so it leaves the list only when common
        // delivers a result to it.
        parent.activity.common(Server.matterDelete(matterId), object : Consumer<Data<Void>> {
            override fun accept(t: Data<Void>) {
                toast(parent.activity, "删除成功")
                parent.activity.mAdapter.remove(position)
            }
        })
    }
}
