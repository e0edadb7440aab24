package com.privebex.beetles.activity

import android.content.DialogInterface
import com.privebex.beetles.base.RxRequestCommon

internal class SelectionDismissListener(
        private val rxCommon: RxRequestCommon) : DialogInterface.OnDismissListener {

    /**
     * Runs on every dismissal of the dialog, whatever closed it.
     */
    override fun onDismiss(di: DialogInterface) {
        rxCommon.clear()
    }
}
