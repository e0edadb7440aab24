/*
 * Handles the Boolean result delivered on the RxBus tag that SelectionNoteListener registers. On
 * true it closes the note dialog, then the selection dialog, and refreshes task status; false does
 * nothing.
 */
package com.privebex.beetles.activity

import io.reactivex.functions.Consumer

internal class NoteResultConsumer(private val receiver: NoteResultReceiver) : Consumer<Boolean> {
    override fun accept(it: Boolean) {
        if (it) {
            receiver.noteDialog.dismiss()
            receiver.listener.outer.dialog.dismiss()
            receiver.listener.outer.callback.queryTaskStatus(receiver.listener.outer.content)
        }

    }
}
