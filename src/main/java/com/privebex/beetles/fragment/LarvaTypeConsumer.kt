/*
 * Reacts to a larva-type button, whose tag must parse as an Int; tapping the type already chosen
 * sends no request.
 */
package com.privebex.beetles.fragment

import android.support.v7.widget.AppCompatButton
import android.view.View
import com.privebex.beetles.server.Server
import io.reactivex.functions.Consumer
import kotlin.Unit

class LarvaTypeConsumer(var callback: SpeciesFragment.DataOverviewCallback, var btn: AppCompatButton, var content: View) : Consumer<Unit> {
    override fun accept(t: Unit) {
        val tag = btn.tag.toString().toInt()
        if (callback.mLarvaType == tag)
            return
        // Stored before the request because LarvaDataConsumer reads mLarvaType when the answer
        // arrives.
        callback.mLarvaType = tag
        callback.mRxCommon.common(Server.speciesLarvaData(callback.data.id, callback.mLarvaType), LarvaDataConsumer(this))
    }
}
