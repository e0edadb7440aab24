package com.privebex.beetles.activity

import com.privebex.beetles.server.Data
import io.reactivex.functions.Consumer

class MatterGenderConsumer(private val outer: MatterGenderClickListener, private val index: Int) : Consumer<Data<Void>> {

    override fun accept(t: Data<Void>?) {
        // Index 0 and 1 pick the two genders; any other index resets to the placeholder.
        when (index) {
            0 -> outer.matter.gender = "公"
            1 -> outer.matter.gender = "母"
            else -> outer.matter.gender = "性别"
        }
        outer.adapter.notifyItemChanged(outer.holder.adapterPosition)
    }
}
