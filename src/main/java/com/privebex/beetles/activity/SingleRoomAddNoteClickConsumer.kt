/*
 * On a click on a note holder, opens the activity's add-note dialog with an AddNoteActionListener,
 * which later reads this consumer's holder and adapter to find the room and send the note.
 */
package com.privebex.beetles.activity

import com.privebex.beetles.activity.DeliverySingleRoomManagerActivity.NoteHolder
import com.privebex.beetles.activity.DeliverySingleRoomManagerActivity.SpeciesDetailAdapter
import com.privebex.beetles.base.ToneActivity
import io.reactivex.functions.Consumer

class SingleRoomAddNoteClickConsumer(
    val holder: NoteHolder,
    val adapter: SpeciesDetailAdapter
) : Consumer<Unit> {
    override fun accept(t: Unit) {
        adapter.activity.showAddNoteDialog(adapter.context as ToneActivity, listener = AddNoteActionListener(this))
    }
}
