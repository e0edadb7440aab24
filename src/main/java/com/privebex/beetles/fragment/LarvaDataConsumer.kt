/*
 * Draws larva statistics from the server into the chart of the DataOverviewCallback shared with
 * LarvaTypeConsumer. Each answer highlights the button of the current mLarvaType and shows the
 * total. Type 1 then draws six fixed bars at x 60 down to 10, labelled by mLarvaMap. Any other
 * type draws one bar per weight spec, labelled by mLarvaCustomMap, which is rebuilt on each
 * answer. Both paths use the secondary color.
 */
package com.privebex.beetles.fragment

import android.support.v4.content.ContextCompat
import com.github.mikephil.charting.data.BarEntry
import com.privebex.beetles.R
import com.privebex.beetles.server.Data
import com.privebex.beetles.server.LarvaData
import com.privebex.beetles.server.LarvaWeights
import io.reactivex.functions.Consumer
import kotlin.collections.reversed

class LarvaDataConsumer(private val outer: LarvaTypeConsumer) : Consumer<Data<LarvaData>> {
    override fun accept(t: Data<LarvaData>) {
        outer.callback.selectBtn(outer.callback.mLarvaType, outer.callback.mLarvaBtns)
        // Null data throws here, after the button highlight but before any text or chart change.
        val data = t.data!!
        outer.callback.mLarvaAliveTotalNumTv.text = "现有活体总数：${data.totalNumber}只"
        if (outer.callback.mLarvaType == 1) {
            val entries = ArrayList<BarEntry>()
            entries.add(BarEntry(60f, data.eggNumber.toFloat()))
            entries.add(BarEntry(50f, data.l1Number.toFloat()))
            entries.add(BarEntry(40f, data.l2Number.toFloat()))
            entries.add(BarEntry(30f, data.l3Number.toFloat()))
            entries.add(BarEntry(20f, data.frontNumber.toFloat()))
            entries.add(BarEntry(10f, data.pupaNumber.toFloat()))
            outer.callback.setData(outer.callback.mAliveLarvaBarChart, entries,
                    ContextCompat.getColor(outer.content.context, R.color.colorSecondPrimary),
                    outer.callback.mLarvaMap)
        } else {
            // For a server list [a, b] the loop sees b, a and assigns x 20, 10, so the server's
            // first spec sits at x 10.
            val larvaWeights: List<LarvaWeights> = data.larvaWeights.reversed()
            // Cleared so that labels from an earlier, longer list leave no stale x keys.
            outer.callback.mLarvaCustomMap.clear()
            val entries = ArrayList<BarEntry>()
            // bars are spaced 10 apart, the first entry gets the highest x value
            for ((i, larvaWeight) in larvaWeights.withIndex()) {
                val xv = (larvaWeights.size - i).toFloat() * 10f
                outer.callback.mLarvaCustomMap.put(xv, "${larvaWeight.specificationName}g")
                entries.add(BarEntry(xv, larvaWeight.number.toFloat()))
            }
            outer.callback.setData(outer.callback.mAliveLarvaBarChart, entries,
                    ContextCompat.getColor(outer.content.context, R.color.colorSecondPrimary),
                    outer.callback.mLarvaCustomMap)
        }
    }
}
