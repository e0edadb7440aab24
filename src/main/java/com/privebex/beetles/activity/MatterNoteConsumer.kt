/*
 * On a row tap, opens the note screen for the matter shown in that row, passing the matter's id as
 * an extra.
 */
package com.privebex.beetles.activity

import android.content.Intent
import com.privebex.beetles.activity.MatterManagerActivity.SpeciesDetailAdapter
import com.privebex.beetles.activity.MatterManagerActivity.SpeciesDetailHolder
import com.privebex.beetles.tool.navigateTo
import io.reactivex.functions.Consumer

class MatterNoteConsumer(private val holder: SpeciesDetailHolder, private val adapter: SpeciesDetailAdapter) : Consumer<Unit> {

    override fun accept(t: Unit?) {
        val intent = Intent(adapter.activity, NoteManagerActivity::class.java)
        // The position is read when the tap fires, so a recycled holder yields the id of the item
        // it shows now.
        intent.putExtra("extra_matter_id", adapter.getItem(holder.adapterPosition).id)
        adapter.activity.navigateTo(intent)
    }
}
