/*
 * Handles the larva data response: it re-highlights the larva type buttons, shows the live total,
 * and fills the larva bar chart. When mLarvaType is 1 it draws six fixed bars, running from eggs
 * down to pupae, with mLarvaMap as labels. For any other type it builds one bar per larvaWeights
 * entry and rebuilds mLarvaCustomMap, keyed by each bar's x. LarvaTypeClickConsumer creates it
 * after storing the new type, which this class reads to pick the layout.
 */
package com.privebex.beetles.activity

import android.support.v4.content.ContextCompat
import com.github.mikephil.charting.data.BarEntry
import com.privebex.beetles.R
import com.privebex.beetles.server.Data
import com.privebex.beetles.server.LarvaData
import io.reactivex.functions.Consumer

class LarvaDataConsumer(private val owner: LarvaTypeClickConsumer) : Consumer<Data<LarvaData>> {
    override fun accept(data: Data<LarvaData>) {

        owner.callback.selectBtn(owner.callback.mLarvaType, owner.callback.mLarvaBtns)

        // A response without a payload throws NullPointerException here.
        val larvaData = data.data!!

        // 幼虫活体数量
        owner.callback.larva_alive_total_num_tv.text = "现有活体总数：" + larvaData.totalNumber + "只"

        if (owner.callback.mLarvaType == 1) {
            val list = ArrayList<BarEntry>().apply {
                // The six stages sit at fixed x positions 60 down to 10, with eggs highest and
                // pupae lowest.
                add(BarEntry(60F, larvaData.eggNumber.toFloat()))
                add(BarEntry(50F, larvaData.l1Number.toFloat()))
                add(BarEntry(40F, larvaData.l2Number.toFloat()))
                add(BarEntry(30F, larvaData.l3Number.toFloat()))
                add(BarEntry(20F, larvaData.frontNumber.toFloat()))
                add(BarEntry(10F, larvaData.pupaNumber.toFloat()))
            }

            owner.callback.setData(
                    owner.callback.alive_larva_bar_chart,
                    list, ContextCompat.getColor(owner.content.context, R.color.colorSecondPrimary),
                    owner.callback.mLarvaMap
            )

        } else {

            // With four weights [a, b, c, d], reversing gives [d, c, b, a] and x = (size - index)
            // * 10 gives d 40, c 30, b 20, a 10, so the first server entry always lands at x 10.
            val weights = larvaData.larvaWeights.reversed()
            // Cleared so that labels from an earlier response with more weights don't remain under
            // unused x keys.
            owner.callback.mLarvaCustomMap.clear()

            val list = ArrayList<BarEntry>().apply {
                weights.forEachIndexed { index, larvaWeight ->
                    (weights.size - index).apply {
                        (this * 10).toFloat().also { x ->
                            owner.callback.mLarvaCustomMap[x] = larvaWeight.specificationName + "g"
                            // The map key and the bar position share the same float x, which keeps
                            // the label lookup exact.
                            add(BarEntry(x, larvaWeight.number.toFloat()))
                        }
                    }
                }
            }

            owner.callback.setData(
                    owner.callback.alive_larva_bar_chart,
                    list, ContextCompat.getColor(owner.content.context, R.color.colorSecondPrimary),
                    owner.callback.mLarvaCustomMap
            )
        }
    }
}
