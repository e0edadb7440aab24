/*
 * Draws adult statistics from the server into the chart of the DataOverviewCallback shared with
 * AdultTypeConsumer. Each answer highlights the button of the current mAdultType and shows the
 * total. Type 1 then draws four fixed bars labelled by mAdultMap. Any other type draws one bar per
 * length spec, labelled by mAdultCustomMap, which is rebuilt on each answer.
 */
package com.privebex.beetles.fragment

import android.support.v4.content.ContextCompat
import com.github.mikephil.charting.data.BarEntry
import com.privebex.beetles.R
import com.privebex.beetles.server.AdultData
import com.privebex.beetles.server.AdultLength
import com.privebex.beetles.server.Data
import io.reactivex.functions.Consumer
import kotlin.collections.reversed

class AdultDataConsumer(private val outer: AdultTypeConsumer) : Consumer<Data<AdultData>> {
    override fun accept(t: Data<AdultData>) {
        outer.callback.selectBtn(outer.callback.mAdultType, outer.callback.mAdultBtns)
        // Null data throws here, after the button highlight but before any text or chart change.
        val data = t.data!!
        outer.callback.mAdultAliveTotalNumTv.text = "现有活体总数：${data.totalNumber}只"
        if (outer.callback.mAdultType == 1) {
            val entries = ArrayList<BarEntry>()
            entries.add(BarEntry(40f, data.fcrouchingNumber.toFloat()))
            entries.add(BarEntry(30f, data.mcrouchingNumber.toFloat()))
            entries.add(BarEntry(20f, data.featingNumber.toFloat()))
            entries.add(BarEntry(10f, data.meatingNumber.toFloat()))
            outer.callback.setData(outer.callback.mAliveAdultBarChart, entries,
                    ContextCompat.getColor(outer.content.context, R.color.colorPrimary),
                    outer.callback.mAdultMap)
        } else {
            // For a server list [a, b, c] the loop sees c, b, a and assigns x 30, 20, 10, so the
            // server's first spec sits at x 10.
            val adultLengths: List<AdultLength> = data.adultLengths.reversed()
            // Cleared so that labels from an earlier, longer list leave no stale x keys.
            outer.callback.mAdultCustomMap.clear()
            val entries = ArrayList<BarEntry>()
            // bars are spaced 10 apart, the first entry gets the highest x value
            for ((i, adultLength) in adultLengths.withIndex()) {
                val xv = (adultLengths.size - i).toFloat() * 10f
                outer.callback.mAdultCustomMap.put(xv, "${adultLength.specificationName}mm")
                entries.add(BarEntry(xv, adultLength.number.toFloat()))
            }
            outer.callback.setData(outer.callback.mAliveAdultBarChart, entries,
                    ContextCompat.getColor(outer.content.context, R.color.colorPrimary),
                    outer.callback.mAdultCustomMap)
        }
    }
}
