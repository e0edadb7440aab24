/*
 * Raises the number in the num_edt field by one on each Unit event.
 */
package com.privebex.beetles.activity

import android.support.v7.widget.AppCompatEditText
import android.view.View
import com.privebex.beetles.R
import io.reactivex.functions.Consumer

class IncreaseNumConsumer(val contentView: View): Consumer<Unit> {
    override fun accept(unit: Unit) {
        val editable = contentView.findViewById<AppCompatEditText>(R.id.num_edt).editableText
        // Blank text becomes 1 instead of being parsed, since toInt would throw.
        if(editable.isBlank()) {
            contentView.findViewById<AppCompatEditText>(R.id.num_edt).setText("1")
            return
        }
        val currentNum = contentView.findViewById<AppCompatEditText>(R.id.num_edt).editableText.toString().toInt()
        // Negative values are clamped to 0 before adding, so -5 becomes 1, while 4 becomes 5.
        contentView.findViewById<AppCompatEditText>(R.id.num_edt).setText(((if(currentNum<0) 0 else currentNum) + 1).toString())
    }
}
