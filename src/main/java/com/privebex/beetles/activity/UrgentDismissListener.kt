/*
 * Calls clear on the shared request holder whenever the dialog is dismissed.
 */
package com.privebex.beetles.activity

import android.content.DialogInterface
import com.privebex.beetles.base.RxRequestCommon

internal class UrgentDismissListener(
    private val rxCommon: RxRequestCommon
) : DialogInterface.OnDismissListener {
    override fun onDismiss(di: DialogInterface) {
        rxCommon.clear()
    }
}
