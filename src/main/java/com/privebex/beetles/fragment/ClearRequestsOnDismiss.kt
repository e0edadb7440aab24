/*
 * Clears the shared RxRequestCommon each time the dialog it listens to is dismissed.
 */
package com.privebex.beetles.fragment

import android.content.DialogInterface
import com.privebex.beetles.base.RxRequestCommon

class ClearRequestsOnDismiss(private val rxCommon: RxRequestCommon) : DialogInterface.OnDismissListener {
    override fun onDismiss(dialog: DialogInterface?) {
        rxCommon.clear()
    }
}
