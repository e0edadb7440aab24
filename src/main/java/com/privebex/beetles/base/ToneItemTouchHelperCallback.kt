/*
 * Lets ItemTouchHelper drag rows up or down and swipe them to either side, passing the holders'
 * adapter positions to an ItemTouchAdapter that changes the data.
 */
package com.privebex.beetles.base

import android.support.v7.widget.RecyclerView
import android.support.v7.widget.helper.ItemTouchHelper

/**
 * Drag to reorder and swipe to remove, handed on to the adapter.
 */
class ToneItemTouchHelperCallback(private val adapter: ItemTouchAdapter) : ItemTouchHelper.Callback() {

    interface ItemTouchAdapter {
        /**
         * Returning true tells ItemTouchHelper the move was made, so the drag goes on from the new
         * position.
         */
        fun onMove(fromPosition: Int, toPosition: Int): Boolean
        fun onSwiped(position: Int)
    }

    override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int =
            makeMovementFlags(ItemTouchHelper.UP or ItemTouchHelper.DOWN, ItemTouchHelper.START or ItemTouchHelper.END)

    override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean =
            adapter.onMove(viewHolder.adapterPosition, target.adapterPosition)

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
        // The adapter should remove the row here, or the swiped view stays moved off its place.
        adapter.onSwiped(viewHolder.adapterPosition)
    }
}
