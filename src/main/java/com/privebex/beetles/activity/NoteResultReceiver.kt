/*
 * RxBus receiver registered by SelectionNoteListener. It subscribes a NoteResultConsumer to each
 * flowable it is given, and it exposes the listener and the note dialog so that consumer can close
 * both dialogs.
 */
package com.privebex.beetles.activity

import com.afollestad.materialdialogs.MaterialDialog
import com.privebex.beetles.tool.bus.Receiver
import io.reactivex.Flowable

internal class NoteResultReceiver(
        val listener: SelectionNoteListener,
        val noteDialog: MaterialDialog
): Receiver<Boolean> {
    override fun receive(flowable: Flowable<Boolean>) {
        flowable.subscribe(NoteResultConsumer(this))
    }
}
