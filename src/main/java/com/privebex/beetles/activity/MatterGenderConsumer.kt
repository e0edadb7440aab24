/*
 * Once the gender update reply arrives, writes a fixed label into the callback's bean. Index 0 or
 * 1 picks one of two labels, and any other index falls back to a third.
 */
package com.privebex.beetles.activity

import com.privebex.beetles.server.Data
import io.reactivex.functions.Consumer

class MatterGenderConsumer(private val outer: GenderPositiveCallback, private val index: Int) : Consumer<Data<Void>> {

    override fun accept(t: Data<Void>?) {
        when (index) {
            0 -> outer.bean.gender = "公"
            1 -> outer.bean.gender = "母"
            else -> outer.bean.gender = "性别"
        }
        // The row is redrawn at the holder's current adapter position, so the new label shows
        // without reloading the list.
        outer.parent.adapter.notifyItemChanged(outer.parent.holder.adapterPosition)
    }
}
