/*
 * Draws one larva-stats response into the owner's views, mirroring the adult consumer. It first
 * re-highlights the button for mLarvaType and shows the total count. Type 1 plots six fixed stage
 * counts against mLarvaMap. Any other type builds one bar per weight grade, with labels written
 * into mLarvaCustomMap. Both paths end in owner.setData with the secondary colour.
 */
package com.privebex.beetles.activity

import android.support.v4.content.ContextCompat
import com.github.mikephil.charting.data.BarEntry
import com.privebex.beetles.R
import com.privebex.beetles.server.Data
import com.privebex.beetles.server.LarvaData
import io.reactivex.functions.Consumer

class SingleRoomLarvaDataConsumer(private val click: SingleRoomLarvaTypeClickConsumer) : Consumer<Data<LarvaData>> {
    override fun accept(t: Data<LarvaData>) {
        click.owner.selectBtn(click.owner.mLarvaType, click.owner.mLarvaBtns)
        // The payload must be present; a null data field throws here.
        val larva = t.data!!
        click.owner.larva_alive_total_num_tv.text = "现有活体总数：" + larva.totalNumber + "只"

        if (click.owner.mLarvaType == 1) {
            val list: MutableList<BarEntry> = mutableListOf()
            with(list) {
                // Fixed x keys from 60 down to 10 in steps of 10 put the egg count on the highest
                // key and the pupa count on the lowest.
                add(BarEntry(60f, larva.eggNumber.toFloat()))
                add(BarEntry(50f, larva.l1Number.toFloat()))
                add(BarEntry(40f, larva.l2Number.toFloat()))
                add(BarEntry(30f, larva.l3Number.toFloat()))
                add(BarEntry(20f, larva.frontNumber.toFloat()))
                add(BarEntry(10f, larva.pupaNumber.toFloat()))
            }
            click.owner.setData(click.owner.alive_larva_bar_chart, list, ContextCompat.getColor(click.content.context, R.color.colorSecondPrimary), click.owner.mLarvaMap)
        } else {
            // Reversing and then keying by 10*(size-i) gives the original first grade key 10. With
            // four grades, the original last gets 40.
            val elements = larva.larvaWeights.reversed()
            // Cleared first so keys from an earlier, longer grade list do not keep old labels.
            click.owner.mLarvaCustomMap.clear()
            val list: MutableList<BarEntry> = mutableListOf()
            for (i in elements.indices) {
                val stage = elements[i]
                val key = (10 * (elements.size - i)).toFloat()
                click.owner.mLarvaCustomMap[key] = stage.specificationName + "g"
                list.add(BarEntry(key, stage.number.toFloat()))
            }
            click.owner.setData(click.owner.alive_larva_bar_chart, list, ContextCompat.getColor(click.content.context, R.color.colorSecondPrimary), click.owner.mLarvaCustomMap)
        }
    }
}
