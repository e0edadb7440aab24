/*
 * When the dialog is dismissed, calls clear on the given RxRequestCommon, so its lifetime follows
 * the dialog.
 */
package com.privebex.beetles.activity

import android.content.DialogInterface

import com.privebex.beetles.base.RxRequestCommon

internal class UrgentTaskDismissListener(
    private val rxCommon: RxRequestCommon
) : DialogInterface.OnDismissListener {

    override fun onDismiss(dialog: DialogInterface?) {
        rxCommon.clear()
    }
}
