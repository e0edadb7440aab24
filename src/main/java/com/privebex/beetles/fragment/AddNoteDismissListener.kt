/*
 * Calls clear on the given RxRequestCommon whenever the dialog it is attached to is dismissed, for
 * any reason.
 */
package com.privebex.beetles.fragment

import android.content.DialogInterface
import com.privebex.beetles.base.RxRequestCommon

internal class AddNoteDismissListener(private val rxCommon: RxRequestCommon) : DialogInterface.OnDismissListener {
    override fun onDismiss(dialogInterface: DialogInterface?) {
        rxCommon.clear()
    }
}
