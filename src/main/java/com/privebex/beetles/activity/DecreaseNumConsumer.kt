/*
 * Lowers the number in the num_edt field by one on each Unit event, keeping it at 1 or more.
 */
package com.privebex.beetles.activity

import android.support.v7.widget.AppCompatEditText
import android.view.View
import com.privebex.beetles.R
import io.reactivex.functions.Consumer

class DecreaseNumConsumer(val contentView: View): Consumer<Unit> {
    override fun accept(unit: Unit) {
        val editable = contentView.findViewById<AppCompatEditText>(R.id.num_edt).editableText
        // Blank text is set to 1 instead of parsed, since toInt on empty text would throw.
        if(editable.isBlank()) {
            contentView.findViewById<AppCompatEditText>(R.id.num_edt).setText("1")
            return
        }
        val currentNum = contentView.findViewById<AppCompatEditText>(R.id.num_edt).editableText.toString().toInt()
        // Values of 1 or less stay unchanged: 3 becomes 2, but 1 stays 1.
        if(currentNum>1) contentView.findViewById<AppCompatEditText>(R.id.num_edt).setText((currentNum-1).toString())
    }
}
