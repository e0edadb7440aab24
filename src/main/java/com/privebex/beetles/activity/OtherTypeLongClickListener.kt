/*
 * A long press makes the edit field focusable with a visible cursor and asks for focus, returning
 * requestFocus's result as whether the press was consumed.
 */
package com.privebex.beetles.activity

import android.support.v7.widget.AppCompatEditText
import android.view.View

class OtherTypeLongClickListener(private val otherTypeEdt: AppCompatEditText) : View.OnLongClickListener {

    override fun onLongClick(v: View?): Boolean {
        otherTypeEdt.isFocusable = true
        otherTypeEdt.isCursorVisible = true
        otherTypeEdt.isFocusableInTouchMode = true
        return otherTypeEdt.requestFocus()
    }
}
