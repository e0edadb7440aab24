/*
 * Disables the operation field while the checkbox is checked and clears its text on checking;
 * unchecking only re-enables it, leaving it empty.
 */
package com.privebex.beetles.activity

import android.support.v7.widget.AppCompatEditText
import android.widget.CompoundButton

/**
 * 不操作选项改变监听器
 */
class OperatingCheckChangeListener(
        private val operatingEdt: AppCompatEditText
) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        this.operatingEdt.isEnabled = !isChecked
        if (isChecked) {
            this.operatingEdt.setText("")
        }
    }

}
