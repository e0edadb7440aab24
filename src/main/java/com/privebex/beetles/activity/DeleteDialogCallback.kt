/*
 * Runs when the delete dialog's positive button is pressed: it closes the row's swipe layout and
 * sends the delete request for the row's id.
 */
package com.privebex.beetles.activity

import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.privebex.beetles.base.ToneActivity
import com.privebex.beetles.server.Server

internal class DeleteDialogCallback(val clickConsumer: DeleteClickConsumer,
                                    val activity: ToneActivity)
  : MaterialDialog.SingleButtonCallback {
  override fun onClick(dialog: MaterialDialog, which: DialogAction) {
    clickConsumer.holder.swipe_layout.close(true)
    // The id comes from the holder's position at press time, and DeleteResultConsumer removes that
    // row once the server answers.
    activity.request(Server.speciesDelete(
      clickConsumer.adapter.getItem(clickConsumer.holder.adapterPosition).id),
      DeleteResultConsumer(this))
  }
}
