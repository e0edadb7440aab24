/*
 * Selects its button and clears selection on every other button in the array each time the Rx
 * stream emits.
 */
package com.privebex.beetles.activity

import android.support.v7.widget.AppCompatButton
import io.reactivex.functions.Consumer
import kotlin.Unit

internal class UrgentButtonSelectConsumer(
    private val btn: AppCompatButton,
    private val btns: Array<out AppCompatButton>
) : Consumer<Unit> {
    override fun accept(t: Unit?) {
        btn.isSelected = true
        btns.forEach { if (it != btn) it.isSelected = false }
    }
}
