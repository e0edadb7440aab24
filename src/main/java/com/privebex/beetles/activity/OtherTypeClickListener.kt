/*
 * On a click, turns off focus, cursor and touch focus of the edit field, undoing the edit mode
 * OtherTypeLongClickListener turns on; the click does nothing if the field is already not
 * focusable.
 */
package com.privebex.beetles.activity

import android.support.v7.widget.AppCompatEditText
import android.view.View

class OtherTypeClickListener(private val otherTypeEdt: AppCompatEditText) : View.OnClickListener {

    override fun onClick(v: View?) {
        if (otherTypeEdt.isFocusable) {
            otherTypeEdt.isFocusable = false
            otherTypeEdt.isCursorVisible = false
            otherTypeEdt.isFocusableInTouchMode = false
        }
    }
}
