/*
 * Keeps the adapter's selection record in step with each row's checkbox.
 */
package com.privebex.beetles.activity

import android.widget.CompoundButton
import com.privebex.beetles.activity.MatterManagerActivity.SpeciesDetailAdapter
import com.privebex.beetles.activity.MatterManagerActivity.SpeciesDetailHolder

/**
 * 记录条目的选中状态
 */
class SelectionCheckedListener(private val holder: SpeciesDetailHolder, private val adapter: SpeciesDetailAdapter) : CompoundButton.OnCheckedChangeListener {

    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        // The flag is stored at the row's current adapter position, so it is tied to that position
        // and not to the item. It is overwritten with every check change.
        adapter.mSelectedPositions.set(holder.adapterPosition, isChecked)
    }

}
