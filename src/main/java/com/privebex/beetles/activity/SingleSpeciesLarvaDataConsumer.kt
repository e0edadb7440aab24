/*
 * Draws the larva bar chart when the server answers a type switch made by
 * SingleSpeciesLarvaTypeClickConsumer. It marks the chosen button and shows the living total. For
 * type 1 it builds six fixed bars from counts and uses mLarvaMap; for any other type it builds one
 * bar per weight entry, with labels rebuilt each time.
 */
package com.privebex.beetles.activity

import android.support.v4.content.ContextCompat
import com.github.mikephil.charting.data.BarEntry
import com.privebex.beetles.R
import com.privebex.beetles.server.Data
import com.privebex.beetles.server.LarvaData
import io.reactivex.functions.Consumer

/**
 * 幼虫
 */
internal class SingleSpeciesLarvaDataConsumer(
    private val parent: SingleSpeciesLarvaTypeClickConsumer,
) : Consumer<Data<LarvaData>> {
    override fun accept(data: Data<LarvaData>) {
        // 选中按钮
        parent.callback.selectBtn(parent.callback.mLarvaType,
            parent.callback.mLarvaBtns)

        // A reply without data throws here.
        val larvaData = data.data!!
        parent.callback.larva_alive_total_num_tv.text = "现有活体总数：" + larvaData.totalNumber + "只"

        if (parent.callback.mLarvaType == 1) {
            // 活体幼虫
            val livingEntries: ArrayList<BarEntry> = ArrayList()
            // The fixed x positions run from 60 down to 10, in steps of 10, one per count.
            livingEntries.add(BarEntry(60f, larvaData.eggNumber.toFloat()))
            livingEntries.add(BarEntry(50f, larvaData.l1Number.toFloat()))
            livingEntries.add(BarEntry(40f, larvaData.l2Number.toFloat()))
            livingEntries.add(BarEntry(30f, larvaData.l3Number.toFloat()))
            livingEntries.add(BarEntry(20f, larvaData.frontNumber.toFloat()))
            livingEntries.add(BarEntry(10f, larvaData.pupaNumber.toFloat()))
            parent.callback.setData(parent.callback.alive_larva_bar_chart,
                livingEntries,
                ContextCompat.getColor(parent.content.context, R.color.colorSecondPrimary),
                parent.callback.mLarvaMap)
        } else {
            // The list is reversed so the first original item gets the lowest x. With four
            // weights, reversed indexes 0 to 3 get x 40, 30, 20 and 10.
            val larvaWeights = larvaData.larvaWeights.reversed()

            // Cleared first so labels left from an earlier, longer list cannot remain.
            parent.callback.mLarvaCustomMap.clear()
            val livingEntries: ArrayList<BarEntry> = ArrayList()
            for ((index, larvaWeight) in larvaWeights.withIndex()) {
                val x = ((larvaWeights.size - index) * 10).toFloat()
                // The label is keyed by the bar's x. For example, specification "12" becomes
                // "12g".
                parent.callback.mLarvaCustomMap[x] = larvaWeight.specificationName + "g"
                livingEntries.add(BarEntry(x, larvaWeight.number.toFloat()))
            }
            parent.callback.setData(parent.callback.alive_larva_bar_chart,
                livingEntries,
                ContextCompat.getColor(parent.content.context, R.color.colorSecondPrimary),
                parent.callback.mLarvaCustomMap)
        }
    }
}
