/*
 * When the selection dialog is dismissed, this clears its RxRequestCommon and unregisters the
 * result tag. Both SingleSpeciesSelectionConfirmConsumer and SelectionNoteListener register under
 * that tag, so each registration ends with the dialog.
 */
package com.privebex.beetles.activity

import android.content.DialogInterface
import com.privebex.beetles.base.RxRequestCommon
import com.privebex.beetles.tool.bus.RxBus

internal class SelectionDialogDismissListener(private val rxCommon: RxRequestCommon) : DialogInterface.OnDismissListener {
    override fun onDismiss(di: DialogInterface) {
        rxCommon.clear()
        // This string must match, character for character, the tag passed to regist.
        RxBus.get().unregist("com.privebex.beetles.activity.AddNoteActivity.tag_for_result")

    }
}
