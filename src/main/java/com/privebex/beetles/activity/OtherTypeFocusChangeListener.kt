/*
 * When the edit field loses focus, commits its text as the other state's new name. Blank text puts
 * the old name back, and a changed name is sent to the server.
 */
package com.privebex.beetles.activity

import android.support.v7.widget.AppCompatEditText
import android.view.View
import com.privebex.beetles.activity.MatterManagerActivity.MatterStateDialogHelper
import com.privebex.beetles.server.OtherState
import com.privebex.beetles.server.Server
import io.reactivex.functions.Consumer

class OtherTypeFocusChangeListener(
        private val helper: MatterStateDialogHelper,
        private val otherTypeEdt: AppCompatEditText,
        private val other: OtherState
) : View.OnFocusChangeListener {

    override fun onFocusChange(v: View?, hasFocus: Boolean) {
        if (!hasFocus) {
            val name = otherTypeEdt.editableText.toString()
            // Blank input, such as only spaces, is never sent; the field gets other.name back
            // instead.
            if (name.isBlank()) {
                otherTypeEdt.setText(other.name)
            } else if (name != other.name) {
                // other.name is set only inside the reply consumer, so until then an unchanged
                // field still differs from it and a later focus loss sends again.
                helper.mRxCommon.request(Server.updateMatterOtherStatus(name), Consumer {
                    otherTypeEdt.setText(name)
                    other.name = name
                })
            }
        }
    }
}
