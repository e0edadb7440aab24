/*
 * Success handler for the synced batch request. It shows a toast, dismisses the selection dialog
 * and then re-queries task status for the selection's content view; the payload is not read.
 */
package com.privebex.beetles.activity

import com.privebex.beetles.server.Data
import com.privebex.beetles.tool.toast
import io.reactivex.functions.Consumer

internal class BatchDoneConsumer(private val outer: SingleSpeciesSelectionConfirmConsumer) : Consumer<Data<Void>> {
    override fun accept(data: Data<Void>) {
        outer.callback.activity.toast("批量处理成功")
        outer.dialog.dismiss()
        outer.callback.queryTaskStatus(outer.content)
    }
}
