package com.privebex.beetles.fragment

import android.content.Context
import com.privebex.beetles.server.Data
import com.privebex.beetles.tool.toast
import io.reactivex.functions.Consumer

class DeleteResultConsumer(private val adapter: SpeciesFragment.SpeciesAdapter, private val holder: SpeciesFragment.SpeciesHolder, private val activity: Context) : Consumer<Data<Void>> {
    override fun accept(t: Data<Void>) {
        activity.toast("删除成功")
        // The position is read when the response arrives, not when the delete was sent.
        adapter.remove(holder.adapterPosition)
    }
}
