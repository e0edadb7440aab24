package com.privebex.beetles.activity

import android.content.DialogInterface
import com.privebex.beetles.base.RxRequestCommon
import com.privebex.beetles.tool.bus.RxBus

class SelectionDismissListener(val rxCommon: RxRequestCommon) : DialogInterface.OnDismissListener {

    /**
     * Runs on every dismissal of the dialog, whatever closed it. Dismissing drops pending requests
     * and the AddNoteActivity result receiver.
     */
    override fun onDismiss(di: DialogInterface) {
        rxCommon.clear()
        RxBus.get().unregist("com.privebex.beetles.activity.AddNoteActivity.tag_for_result")
    }
}
