/*
 * Handles the adult data response: it re-highlights the adult type buttons, shows the live total,
 * and fills the adult bar chart. When mAdultType is 1 it draws four fixed bars with mAdultMap as
 * labels. For any other type it builds one bar per adultLengths entry and rebuilds
 * mAdultCustomMap, keyed by each bar's x. AdultTypeClickConsumer creates it after storing the new
 * type.
 */
package com.privebex.beetles.activity

import android.support.v4.content.ContextCompat
import com.github.mikephil.charting.data.BarEntry
import com.privebex.beetles.R
import com.privebex.beetles.server.AdultData
import com.privebex.beetles.server.Data
import io.reactivex.functions.Consumer

class AdultDataConsumer(private val owner: AdultTypeClickConsumer) : Consumer<Data<AdultData>> {

    override fun accept(data: Data<AdultData>) {

        // The highlight is applied here, when the response arrives, using the type that the click
        // handler already stored.
        owner.callback.selectBtn(owner.callback.mAdultType, owner.callback.mAdultBtns)

        // A response without a payload throws NullPointerException here, before any view is
        // touched.
        val adultData = data.data!!

        // 成虫活体数量
        owner.callback.adult_alive_total_num_tv.text = "现有活体总数：" + adultData.totalNumber + "只"

        if (owner.callback.mAdultType == 1) {

            // There is one bar per count field at fixed x positions 40, 30, 20 and 10, so the
            // order of the bars never depends on the data.
            val list = ArrayList<BarEntry>().apply {
                add(BarEntry(40F, adultData.fcrouchingNumber.toFloat()))
                add(BarEntry(30F, adultData.mcrouchingNumber.toFloat()))
                add(BarEntry(20F, adultData.featingNumber.toFloat()))
                add(BarEntry(10F, adultData.meatingNumber.toFloat()))
            }

            owner.callback.setData(
                    owner.callback.alive_adult_bar_chart,
                    list, ContextCompat.getColor(owner.content.context, R.color.colorPrimary),
                    owner.callback.mAdultMap
            )

        } else {

            // Reversing and then using x = (size - index) * 10 puts the first server entry at x
            // 10. For example, [a, b, c] becomes [c, b, a], so c sits at 30, b at 20 and a at 10.
            val lengths = adultData.adultLengths.reversed()
            // Cleared first so that labels from a longer earlier response don't stay under x keys
            // that no longer have bars.
            owner.callback.mAdultCustomMap.clear()

            val list = ArrayList<BarEntry>().apply {
                lengths.forEachIndexed { index, adultLength ->
                    (lengths.size - index).apply {
                        (this * 10).toFloat().also { x ->
                            owner.callback.mAdultCustomMap[x] = adultLength.specificationName + "mm"
                            // The same float x is both the map key and the bar position, so a
                            // label lookup by x matches exactly.
                            add(BarEntry(x, adultLength.number.toFloat()))
                        }
                    }
                }
            }

            owner.callback.setData(
                    owner.callback.alive_adult_bar_chart,
                    list, ContextCompat.getColor(owner.content.context, R.color.colorPrimary),
                    owner.callback.mAdultCustomMap
            )
        }
    }
}
