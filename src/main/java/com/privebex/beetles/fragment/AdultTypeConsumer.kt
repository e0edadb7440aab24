/*
 * Reacts to an adult-type button, whose tag must parse as an Int; tapping the type already chosen
 * sends no request.
 */
package com.privebex.beetles.fragment

import android.support.v7.widget.AppCompatButton
import android.view.View
import com.privebex.beetles.server.Server
import io.reactivex.functions.Consumer
import kotlin.Unit

class AdultTypeConsumer(var callback: SpeciesFragment.DataOverviewCallback, var btn: AppCompatButton, var content: View) : Consumer<Unit> {
    override fun accept(t: Unit) {
        val tag = btn.tag.toString().toInt()
        if (callback.mAdultType == tag)
            return
        // Stored before the request because AdultDataConsumer reads mAdultType when the answer
        // arrives.
        callback.mAdultType = tag
        callback.mRxCommon.common(Server.speciesAdultData(callback.data.id, callback.mAdultType), AdultDataConsumer(this))
    }
}
