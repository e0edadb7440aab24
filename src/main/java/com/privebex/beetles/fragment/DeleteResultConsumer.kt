package com.privebex.beetles.fragment

import android.content.Context
import com.privebex.beetles.server.Data
import com.privebex.beetles.tool.toast
import io.reactivex.functions.Consumer

class DeleteResultConsumer(private val adapter: SpeciesFragment.SpeciesAdapter, private val holder: SpeciesFragment.SpeciesHolder, private val activity: Context) : Consumer<Data<Void>> {
    // The position is read when the delete is sent: by the answer the holder may show another row.
    private val position = holder.adapterPosition

    override fun accept(t: Data<Void>) {
        activity.toast("删除成功")
        adapter.remove(position)
    }
}
