/*
 * Lowers the number in num_edt by one on each event, never going below 1.
 */
package com.privebex.beetles.activity

import android.support.v7.widget.AppCompatEditText
import android.view.View

import com.privebex.beetles.R

import io.reactivex.functions.Consumer

/**
 * 减少房间数量
 */
class DecreaseRoomNumConsumer<T>(
        val contentView: View
) : Consumer<T> {
    override fun accept(t: T) {
        // A blank field is set to 1 rather than lowered.
        if (this.contentView.findViewById<AppCompatEditText>(R.id.num_edt).editableText.isBlank()) {
            this.contentView.findViewById<AppCompatEditText>(R.id.num_edt).setText("1")
        } else {
            // Non-numeric text makes toInt throw here.
            val v = this.contentView.findViewById<AppCompatEditText>(R.id.num_edt).editableText.toString().toInt()
            // Values of 1 or less are left as they are, so 1 stays 1 and 0 stays 0.
            if (v > 1) {
                this.contentView.findViewById<AppCompatEditText>(R.id.num_edt).setText((v - 1).toString())
            }
        }
    }
}
