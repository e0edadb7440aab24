/*
 * Handles a click that marks one row's species batch as completed: it reads the row's id, sends
 * the request through the hosting activity, and on reply updates and redraws that row.
 */
package com.privebex.beetles.activity

import com.privebex.beetles.base.ToneActivity
import com.privebex.beetles.server.Data
import com.privebex.beetles.server.Server
import com.privebex.beetles.tool.toast
import io.reactivex.functions.Consumer

internal class CompleteClickConsumer(val holder: SingleSpeciesActivity.SpeciesHolder,
                                     val adapter: SingleSpeciesActivity.SpeciesAdapter)
  : Consumer<Unit> {

  override fun accept(unit: Unit) {
    val activity = adapter.context as ToneActivity
    val id = adapter.getItem(holder.adapterPosition).id
    val completeSpeciesBatch = Server.completeSpeciesBatch(id)
    activity.request(completeSpeciesBatch, object : Consumer<Data<Void>> {
      override fun accept(data: Data<Void>?) {
        toast(activity, "状态更新为：已完成")
        // The position is read again when the reply arrives, so whichever row the holder shows
        // then gets type 4.
        adapter.getItem(holder.adapterPosition).type = 4
        adapter.notifyItemChanged(holder.adapterPosition)
        // Closing with true animates the swipe layout shut.
        holder.swipe_layout.close(true)
      }
    })
  }

}
