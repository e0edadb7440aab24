/*
 * When triggered, selects the given button and deselects every other button in the group. The
 * checked-button getter then returns this one.
 */
package com.privebex.beetles.activity

import android.support.v7.widget.AppCompatButton

import io.reactivex.functions.Consumer

/**
 * 急需程度
 */
internal class UrgentTaskButtonSelector(
    private val btn: AppCompatButton,
    private val groupBtns: Array<AppCompatButton>
) : Consumer<Unit> {

    override fun accept(t: Unit?) {
        btn.isSelected = true
        groupBtns.forEach {
            if (it != btn) {
                it.isSelected = false
            }
        }
    }
}
