/*
 * Clears the RxRequestCommon given at construction when the dialog it is set on is dismissed.
 */
package com.privebex.beetles.activity

import android.content.DialogInterface

import com.privebex.beetles.base.RxRequestCommon

/**
 * 自定义记录对话框的监听器
 */
class AddNoteDismissListener(
        val rxCommon: RxRequestCommon
) : DialogInterface.OnDismissListener {
    override fun onDismiss(dialog: DialogInterface?) {
        this.rxCommon.clear()
    }
}
