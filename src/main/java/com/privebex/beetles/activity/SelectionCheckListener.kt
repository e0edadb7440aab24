/*
 * Records each row's checkbox state in adapter.mSelectedPositions. The key is the row's adapter
 * position at the moment of the change, not the position when the view was bound.
 */
package com.privebex.beetles.activity

import android.widget.CompoundButton

class SelectionCheckListener(
        private val holder: DeliveryRoomManagerActivity.SpeciesDetailHolder,
        private val adapter: DeliveryRoomManagerActivity.SpeciesDetailAdapter
) : CompoundButton.OnCheckedChangeListener {

    override fun onCheckedChanged(button: CompoundButton, isChecked: Boolean) {
        adapter.mSelectedPositions[holder.adapterPosition] = isChecked
    }

}
