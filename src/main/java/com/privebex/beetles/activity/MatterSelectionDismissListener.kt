package com.privebex.beetles.activity

import android.content.DialogInterface
import com.privebex.beetles.base.RxRequestCommon
import com.privebex.beetles.tool.bus.RxBus

class MatterSelectionDismissListener(val rxCommon: RxRequestCommon) : DialogInterface.OnDismissListener {
    override fun onDismiss(di: DialogInterface) {
        // Dismissing drops pending requests and the AddNoteActivity result receiver.
        rxCommon.clear()
        RxBus.get().unregist("com.privebex.beetles.activity.AddNoteActivity.tag_for_result")
    }
}
