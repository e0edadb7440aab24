/*
 * Clears the given RxRequestCommon each time the dialog it is attached to is dismissed.
 */
package com.privebex.beetles.activity

import android.content.DialogInterface

import com.privebex.beetles.base.RxRequestCommon

class RxClearOnDismissListener(private val rxCommon: RxRequestCommon) : DialogInterface.OnDismissListener {
    override fun onDismiss(di: DialogInterface?) {
        rxCommon.clear()
    }
}
