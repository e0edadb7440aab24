package com.privebex.beetles.fragment

import com.privebex.beetles.base.ToneActivity
import com.privebex.beetles.server.Data
import com.privebex.beetles.server.Server
import com.privebex.beetles.tool.toast
import io.reactivex.functions.Consumer

class CompleteSpeciesConsumer(private val holder: SpeciesFragment.SpeciesHolder, private val adapter: SpeciesFragment.SpeciesAdapter) :
    Consumer<Unit> {
    override fun accept(t: Unit) {
        // The adapter's context must be a ToneActivity for this cast.
        val activity = adapter.context as ToneActivity
        // The row is read at the tap: by the time the answer comes the holder may show another.
        val position = holder.adapterPosition
        activity.request(
            Server.completeSpeciesBatch(adapter.getItem(position).id),
            object : Consumer<Data<Void>> {
                override fun accept(t: Data<Void>?) {
                    toast(activity, "状态更新为：已完成")
                    // Type 4 is set locally only after the request succeeds, on the row tapped.
                    adapter.getItem(position).type = 4
                    adapter.notifyItemChanged(position)
                    holder.swipeLayout.close(true)
                }
            })
    }
}
