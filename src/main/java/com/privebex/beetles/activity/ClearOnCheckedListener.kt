/*
 * Disables the edit field while the button is checked and empties it on checking; unchecking only
 * re-enables it.
 */
package com.privebex.beetles.activity

import android.support.v7.widget.AppCompatEditText
import android.widget.CompoundButton

class ClearOnCheckedListener(val operatingEdt: AppCompatEditText) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(button: CompoundButton, isChecked: Boolean) {
        operatingEdt.isEnabled = !isChecked
        if (isChecked) operatingEdt.setText("")
    }
}
