/*
 * Handles the delete confirm button. It closes the row's swipe layout, then requests deletion of
 * the species at the holder's position, read at click time, and passes the answer to
 * DeleteResultConsumer.
 */
package com.privebex.beetles.fragment

import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.privebex.beetles.base.ToneActivity
import com.privebex.beetles.server.Server

class DeleteConfirmCallback(private val owner: DeleteConfirmConsumer, private val activity: ToneActivity) :
    MaterialDialog.SingleButtonCallback {
    override fun onClick(dialog: MaterialDialog, which: DialogAction) {
        with(owner) {
            holder.swipeLayout.close(true)
            activity.request(
                Server.speciesDelete(adapter.getItem(holder.adapterPosition).id),
                DeleteResultConsumer(adapter, holder, activity)
            )
        }
    }

}
