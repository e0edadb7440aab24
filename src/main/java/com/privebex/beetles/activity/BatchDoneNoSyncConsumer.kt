/*
 * Success handler for the unsynced batch request (judge 1, roomJudge 1). It shows a toast,
 * dismisses the selection dialog and refreshes task status, just as BatchDoneConsumer does.
 */
package com.privebex.beetles.activity

import com.privebex.beetles.server.Data
import com.privebex.beetles.tool.toast
import io.reactivex.functions.Consumer

internal class BatchDoneNoSyncConsumer(private val outer: SingleSpeciesSelectionConfirmConsumer) : Consumer<Data<Void>> {
    override fun accept(data: Data<Void>) {
        outer.callback.activity.toast("批量处理成功")
        outer.dialog.dismiss()
        outer.callback.queryTaskStatus(outer.content)
    }
}
