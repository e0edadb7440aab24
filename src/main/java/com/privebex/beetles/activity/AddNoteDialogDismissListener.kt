/*
 * Whenever the note dialog is dismissed, for any reason, this calls clear() on the RxRequestCommon
 * its requests go through.
 */
package com.privebex.beetles.activity

import android.content.DialogInterface
import com.privebex.beetles.base.RxRequestCommon

internal class AddNoteDialogDismissListener(private val rxCommon: RxRequestCommon) : DialogInterface.OnDismissListener {
    override fun onDismiss(di: DialogInterface) {
        rxCommon.clear()
    }
}
