/*
 * Handles confirmation of the dialog opened from a row's timer button. It dismisses the dialog and
 * toasts that the status is now a timed task, closes that row's swipe menu, posts a refresh event
 * and triggers the list's auto refresh.
 */
package com.privebex.beetles.activity

import com.afollestad.materialdialogs.MaterialDialog
import com.privebex.beetles.activity.MatterManagerActivity.SpeciesDetailHolder
import com.privebex.beetles.activity.MatterManagerActivity.TaskActionListener
import com.privebex.beetles.tool.toast

class TimerTaskAction(private val parent: ItemChildClickListener, private val holder: SpeciesDetailHolder) : TaskActionListener {

    override fun onAction(dialog: MaterialDialog) {
        dialog.dismiss()
        toast(parent.activity, "状态更新为：定时任务")
        holder.swipeLayout.close(true)
        parent.activity.postRefreshEvent()
        parent.activity.mDspRefreshWaiter.autoRefresh()
    }
}
