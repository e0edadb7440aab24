/*
 * On a tap, opens the adapter's urgent task dialog for the holder's current position, along with
 * its swipe layout and the activity cast from the adapter's context.
 */
package com.privebex.beetles.fragment

import com.privebex.beetles.base.ToneActivity
import io.reactivex.functions.Consumer

class ShowUrgentTaskConsumer(private val holder: SpeciesFragment.SpeciesHolder, private val adapter: SpeciesFragment.SpeciesAdapter) :
    Consumer<Unit> {
    override fun accept(t: Unit) {
        adapter.showUrgentTaskDialog(adapter.context as ToneActivity, holder.swipeLayout, holder.adapterPosition)
    }
}
