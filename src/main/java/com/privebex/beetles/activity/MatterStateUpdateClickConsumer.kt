/*
 * Starts a batch state change for the selected rows. With nothing selected, it shows a warning and
 * stops; otherwise it opens the state dialog with the cached state list and StateSelectedCallback,
 * which sends the batch request.
 */
package com.privebex.beetles.activity

import com.privebex.beetles.cache.Cache
import com.privebex.beetles.tool.warningToast
import io.reactivex.functions.Consumer

class MatterStateUpdateClickConsumer(val activity: MatterManagerActivity) : Consumer<Unit> {

    override fun accept(t: Unit?) {
        if (activity.mAdapter.hasSelected().not()) {
            warningToast(activity, "请先选择个体")
            return
        }
        MatterManagerActivity.MatterStateDialogHelper(activity, StateSelectedCallback(this)).showMatterStateUpdateDialog(0, Cache.cacheOtherState)
    }
}
