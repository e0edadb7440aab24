/*
 * Marks the given button selected and clears selection on every other button in the array, so they
 * act as one group.
 */
package com.privebex.beetles.fragment

import android.support.v7.widget.AppCompatButton
import io.reactivex.functions.Consumer

class SetSelectedConsumer(val btn: AppCompatButton, val btns: Array<AppCompatButton>) : Consumer<Unit> {
    override fun accept(t: Unit?) {
        btn.isSelected = true
        for (b in btns) {
            if (b != btn)
                b.isSelected = false
        }
    }
}
