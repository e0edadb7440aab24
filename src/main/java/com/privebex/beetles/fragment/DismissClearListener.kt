/*
 * A dismiss listener that calls clear on the shared request helper whenever the dialog closes.
 */
package com.privebex.beetles.fragment

import android.content.DialogInterface
import com.privebex.beetles.base.RxRequestCommon

/**
 * 弹出框消失时的事件
 */
internal class DismissClearListener(private val rxCommon: RxRequestCommon) : DialogInterface.OnDismissListener {
    override fun onDismiss(dialog: DialogInterface?) {
        rxCommon.clear()
    }
}
