/*
 * Handles a click on an adult type button. The type is parsed from the button's tag, and adult
 * data for the species is requested only when that type differs from the current one.
 */
package com.privebex.beetles.activity

import android.support.v7.widget.AppCompatButton
import android.view.View
import com.privebex.beetles.activity.SingleSpeciesActivity.DataOverviewCallback
import com.privebex.beetles.server.Server
import io.reactivex.functions.Consumer
import kotlin.Unit

/**
 * 选择成虫类型
 */
internal class SingleSpeciesAdultTypeClickConsumer(
    val callback: DataOverviewCallback,
    private val btn: AppCompatButton,
    val content: View,
) : Consumer<Unit> {
    override fun accept(t: Unit) {
        // A tag that is not an integer string throws NumberFormatException.
        val type = Integer.parseInt(btn.tag.toString())
        if (callback.mAdultType == type) return
        // The type is stored before the request, because the data consumer reads it to choose the
        // button and the chart layout.
        callback.mAdultType = type
        callback.mRxCommon.common(Server.speciesAdultData(callback.data.id, callback.mAdultType), SingleSpeciesAdultDataConsumer(this))
    }
}
