/*
 * Raises the number in num_edt by one on each event, starting at 1 when the field is blank.
 */
package com.privebex.beetles.activity

import android.support.v7.widget.AppCompatEditText
import android.view.View

import com.privebex.beetles.R

import io.reactivex.functions.Consumer

/**
 * 增加房间数量
 */
class IncreaseRoomNumConsumer<T>(
        val contentView: View
) : Consumer<T> {
    override fun accept(t: T) {
        if (this.contentView.findViewById<AppCompatEditText>(R.id.num_edt).editableText.isBlank()) {
            this.contentView.findViewById<AppCompatEditText>(R.id.num_edt).setText("1")
        } else {
            // Non-numeric text makes toInt throw here.
            var v = this.contentView.findViewById<AppCompatEditText>(R.id.num_edt).editableText.toString().toInt()
            // Negative values are clamped to 0 first, so -5 becomes 1 while 3 becomes 4.
            if (v < 0) {
                v = 0
            }
            this.contentView.findViewById<AppCompatEditText>(R.id.num_edt).setText((v + 1).toString())
        }
    }
}
