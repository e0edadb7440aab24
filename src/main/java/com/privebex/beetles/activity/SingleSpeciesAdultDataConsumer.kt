/*
 * Draws the adult bar chart when the server answers a type switch made by
 * SingleSpeciesAdultTypeClickConsumer. It marks the chosen button and shows the living total. For
 * type 1 it builds four fixed bars from counts; for any other type it builds one bar per length
 * entry, with labels rebuilt each time.
 */
package com.privebex.beetles.activity

import android.support.v4.content.ContextCompat
import com.github.mikephil.charting.data.BarEntry
import com.privebex.beetles.R
import com.privebex.beetles.server.AdultData
import com.privebex.beetles.server.Data
import io.reactivex.functions.Consumer

internal class SingleSpeciesAdultDataConsumer(
    private val parent: SingleSpeciesAdultTypeClickConsumer,
) : Consumer<Data<AdultData>> {
    override fun accept(data: Data<AdultData>) {
        // 选中按钮
        parent.callback.selectBtn(parent.callback.mAdultType,
            parent.callback.mAdultBtns)

        // A reply without data throws here.
        val adultData = data.data!!

        parent.callback.adult_alive_total_num_tv.text = "现有活体总数：" + adultData.totalNumber + "只"

        if (parent.callback.mAdultType == 1) {
            // 设置活体成虫信息
            val livingEntries: ArrayList<BarEntry> = ArrayList()
            // Fixed x positions 40, 30, 20 and 10 pair with mAdultMap, which is passed to setData
            // with these entries.
            livingEntries.add(BarEntry(40f, adultData.fcrouchingNumber.toFloat()))
            livingEntries.add(BarEntry(30f, adultData.mcrouchingNumber.toFloat()))
            livingEntries.add(BarEntry(20f, adultData.featingNumber.toFloat()))
            livingEntries.add(BarEntry(10f, adultData.meatingNumber.toFloat()))
            parent.callback.setData(parent.callback.alive_adult_bar_chart, livingEntries,
                ContextCompat.getColor(parent.content.context, R.color.colorPrimary),
                parent.callback.mAdultMap)
        } else {
            // The list is reversed so the first original item gets the lowest x. With three
            // lengths, reversed indexes 0, 1 and 2 get x 30, 20 and 10, so the original first item
            // sits at x 10.
            val adultLengths = adultData.adultLengths.reversed()

            // Cleared first so labels from an earlier, longer list do not linger.
            parent.callback.mAdultCustomMap.clear()
            val livingEntries: ArrayList<BarEntry> = ArrayList()
            for ((index, adultLength) in adultLengths.withIndex()) {
                val x = ((adultLengths.size - index) * 10).toFloat()
                // The label is keyed by the same x as its bar. For example, specification "25"
                // becomes "25mm".
                parent.callback.mAdultCustomMap[x] = adultLength.specificationName + "mm"
                livingEntries.add(BarEntry(x, adultLength.number.toFloat()))
            }
            parent.callback.setData(parent.callback.alive_adult_bar_chart, livingEntries,
                ContextCompat.getColor(parent.content.context, R.color.colorPrimary),
                parent.callback.mAdultCustomMap)
        }
    }
}
