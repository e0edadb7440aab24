/*
 * Makes a one-of-many choice with isSelected: btn becomes selected and every other button in
 * groupBtns is deselected, which UrgentCheckedButtonFinder then reads.
 */
package com.privebex.beetles.activity

import android.support.v7.widget.AppCompatButton
import io.reactivex.functions.Consumer

internal class UrgentButtonSelector(

        private val btn: AppCompatButton,
        private val groupBtns: Array<AppCompatButton>

) : Consumer<Unit> {

    override fun accept(unit: Unit) {
        btn.isSelected = true
        groupBtns.forEach { other ->
            if (other != btn) {
                other.isSelected = false
            }
        }
    }
}
