package com.privebex.beetles.activity

import android.content.DialogInterface
import com.privebex.beetles.base.RxRequestCommon

internal class TimerTaskDismissListener(
    private val rxCommon: RxRequestCommon
) : DialogInterface.OnDismissListener {
    /**
     * Runs on every dismiss, whether by button, back or outside touch.
     */
    override fun onDismiss(di: DialogInterface) {
        rxCommon.clear()
    }
}
