/*
 * On dismissal, clears the shared request holder and unregisters the AddNoteActivity result tag
 * that SelectionConfirmConsumer registers its receivers under.
 */
package com.privebex.beetles.fragment

import android.content.DialogInterface
import com.privebex.beetles.base.RxRequestCommon
import com.privebex.beetles.tool.bus.RxBus

internal class SelectionDismissListener(private val rxCommon: RxRequestCommon) : DialogInterface.OnDismissListener {
    override fun onDismiss(dialogInterface: DialogInterface?) {
        rxCommon.clear()

        RxBus.get().unregist("com.privebex.beetles.activity.AddNoteActivity.tag_for_result")
    }
}
