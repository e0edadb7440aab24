/*
 * Turns the chosen gender index into the code sent to the server for this row's matter, and passes
 * the index on to MatterGenderConsumer with the result.
 */
package com.privebex.beetles.activity

import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.privebex.beetles.activity.MatterManagerActivity.MatterBean
import com.privebex.beetles.server.Server

class GenderPositiveCallback(
    internal val parent: GenderDialogConsumer<*>,
    internal val bean: MatterBean
) : MaterialDialog.SingleButtonCallback {

    override fun onClick(dialog: MaterialDialog, which: DialogAction) {
        val selected = dialog.selectedIndex
        // With nothing selected, the dialog stays open, because auto dismiss is off.
        if (selected == -1) return
        val adapter = parent.adapter
        val activity = adapter.activity
        val id = bean.id
        // Index to code: 0 becomes 1, 1 becomes 2 and 2 becomes 3. For example, choosing "母"
        // (index 1) sends 2.
        val sex = when (selected) {
            0 -> 1
            1 -> 2
            2 -> 3
            else -> 3
        }
        activity.common(Server.matterSex(id, sex), MatterGenderConsumer(this, selected))
        // The dialog closes right after the request is issued, without waiting for its result.
        dialog.dismiss()
    }
}
