package com.privebex.beetles.activity

import com.privebex.beetles.tool.bus.Receiver
import io.reactivex.Flowable

internal class SelectionNoteResultReceiver(private val outer: SingleSpeciesSelectionConfirmConsumer) : Receiver<Boolean> {
    override fun receive(flowable: Flowable<Boolean>) {
        // Only a true result closes the selection dialog and refreshes statuses. A false result
        // leaves it open.
        flowable.subscribe {
            if (it) {
                outer.dialog.dismiss()
                outer.callback.queryTaskStatus(outer.content)
            }
        }
    }
}
