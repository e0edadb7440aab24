/*
 * Handles a tap on a notes row: opens the add-note dialog with a NoteActionHandler that keeps this
 * holder and adapter for the save step.
 */
package com.privebex.beetles.activity

import com.privebex.beetles.activity.DeliveryRoomManagerActivity.NoteHolder
import com.privebex.beetles.activity.DeliveryRoomManagerActivity.SpeciesDetailAdapter
import com.privebex.beetles.base.ToneActivity
import io.reactivex.functions.Consumer

internal class AddNoteClickConsumer(val holder : NoteHolder, val adapter : SpeciesDetailAdapter) : Consumer<Unit>{

		override fun accept(u : Unit){
				adapter.activity.showAddNoteDialog(adapter.context as ToneActivity, NoteActionHandler(this))
		}

}
