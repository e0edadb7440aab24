/*
 * On each event, marks the given button selected and clears every other button in the array, so
 * the group acts as a single choice that UrgentSelectedButtonGetter can read back.
 */
package com.privebex.beetles.activity

import android.support.v7.widget.AppCompatButton

import io.reactivex.functions.Consumer

class UrgentSelectButtonConsumer(
    private val btn: AppCompatButton,
    private val btns: Array<AppCompatButton>
) : Consumer<Unit> {
    override fun accept(unit: Unit) {
        btn.isSelected = true
        btns.forEach {b -> if (b != btn) b.isSelected = false }
    }
}
