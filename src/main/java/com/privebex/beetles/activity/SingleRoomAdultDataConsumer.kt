/*
 * Draws one adult-stats response into the owner's views. It first re-highlights the button for the
 * current mAdultType and shows the total count. Type 1 plots four fixed counts against mAdultMap.
 * Any other type plots one bar per length grade from the response, with labels written into
 * mAdultCustomMap. Both paths pass the entries, colour and label map to owner.setData.
 */
package com.privebex.beetles.activity

import android.support.v4.content.ContextCompat
import com.github.mikephil.charting.data.BarEntry
import com.privebex.beetles.R
import com.privebex.beetles.server.AdultData
import com.privebex.beetles.server.Data
import io.reactivex.functions.Consumer

class SingleRoomAdultDataConsumer(private val click: SingleRoomAdultTypeClickConsumer) : Consumer<Data<AdultData>> {
    override fun accept(t: Data<AdultData>) {
        click.owner.selectBtn(click.owner.mAdultType, click.owner.mAdultBtns)
        // The payload must be present; a null data field throws here.
        val adult = t.data!!

        click.owner.adult_alive_total_num_tv.text = "现有活体总数：" + adult.totalNumber + "只"

        if (click.owner.mAdultType == 1) {
            val list: MutableList<BarEntry> = mutableListOf()
            with(list) {
                // Fixed x keys 40, 30, 20 and 10 are what the label map has to match to name each
                // bar.
                add(BarEntry(40f, adult.fcrouchingNumber.toFloat()))
                add(BarEntry(30f, adult.mcrouchingNumber.toFloat()))
                add(BarEntry(20f, adult.featingNumber.toFloat()))
                add(BarEntry(10f, adult.meatingNumber.toFloat()))
            }
            click.owner.setData(click.owner.alive_adult_bar_chart, list, ContextCompat.getColor(click.content.context, R.color.colorPrimary), click.owner.mAdultMap)
        } else {
            // After the reversal, key 10*(size-i) puts the original first grade at the smallest
            // key. With three grades, the original last gets 30 and the original first gets 10.
            val elements = adult.adultLengths.reversed()
            // Cleared first so keys from an earlier, longer grade list do not keep old labels.
            click.owner.mAdultCustomMap.clear()
            val list: MutableList<BarEntry> = mutableListOf()
            for (i in elements.indices) {
                val stage = elements[i]
                val key = (10 * (elements.size - i)).toFloat()
                click.owner.mAdultCustomMap[key] = stage.specificationName + "mm"
                list.add(BarEntry(key, stage.number.toFloat()))
            }
            click.owner.setData(click.owner.alive_adult_bar_chart, list, ContextCompat.getColor(click.content.context, R.color.colorPrimary), click.owner.mAdultCustomMap)
        }
    }
}
