/*
 * Returns the first selected button of groupBtns in array order, or null when none is selected.
 */
package com.privebex.beetles.activity

import android.support.v7.widget.AppCompatButton

internal class UrgentCheckedButtonFinder(

        private val groupBtns: Array<AppCompatButton>

) : () -> AppCompatButton? {
    override fun invoke(): AppCompatButton? {
        for (btn in groupBtns) {
            if (btn.isSelected) {
                return btn
            }
        }
        return null
    }
}
