/*
 * Stores each checkbox toggle in the adapter's mSelectedPositions. The key is the holder's adapter
 * position, read when the change fires rather than when the listener was made.
 */
package com.privebex.beetles.activity

import android.widget.CompoundButton
import com.privebex.beetles.activity.DeliverySingleRoomManagerActivity.SpeciesDetailAdapter
import com.privebex.beetles.activity.DeliverySingleRoomManagerActivity.SpeciesDetailHolder

class SelectionChangeListener(private val holder: SpeciesDetailHolder, private val adapter: SpeciesDetailAdapter) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        adapter.mSelectedPositions[holder.adapterPosition] = isChecked
    }
}
