/*
 * Clears the RxRequestCommon given at construction when the add-room-note dialog is dismissed.
 */
package com.privebex.beetles.activity

import android.content.DialogInterface

import com.privebex.beetles.base.RxRequestCommon

/**
 * 添加房间记录对话框关闭时的监听器
 */
class AddRoomNoteDismissListener(
        val rxCommon: RxRequestCommon
) : DialogInterface.OnDismissListener {
    override fun onDismiss(dialog: DialogInterface?) {
        this.rxCommon.clear()
    }
}
