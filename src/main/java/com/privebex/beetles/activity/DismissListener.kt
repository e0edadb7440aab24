/*
 * Calls clear on the given RxRequestCommon each time the dialog it is attached to is dismissed.
 */
package com.privebex.beetles.activity

import android.content.DialogInterface

import com.privebex.beetles.base.RxRequestCommon

/**
 * 对话框关闭是释放服务器请求
 */
class DismissListener(val rxCommon: RxRequestCommon) : DialogInterface.OnDismissListener {

    override fun onDismiss(dialog: DialogInterface) {
        rxCommon.clear()
    }
}
