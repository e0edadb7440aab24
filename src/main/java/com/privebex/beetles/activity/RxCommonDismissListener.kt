/*
 * Calls clear() on the given RxRequestCommon whenever the dialog it is registered on is dismissed,
 * for any cause.
 */
package com.privebex.beetles.activity

import android.content.DialogInterface
import com.privebex.beetles.base.RxRequestCommon

/**
 * 对话框销毁的时候请求销毁
 */
internal class RxCommonDismissListener(private val rxCommon: RxRequestCommon) : DialogInterface.OnDismissListener {
    override fun onDismiss(di: DialogInterface?) {
        rxCommon.clear()
    }

}
