/*
 * Handles confirmation of the dialog opened from a row's complete button. It dismisses the dialog
 * and toasts that the status is now completed, closes that row's swipe menu, posts a refresh event
 * and triggers the list's auto refresh.
 */
package com.privebex.beetles.activity

import com.afollestad.materialdialogs.MaterialDialog
import com.privebex.beetles.activity.MatterManagerActivity.SpeciesDetailHolder
import com.privebex.beetles.activity.MatterManagerActivity.TaskActionListener
import com.privebex.beetles.tool.toast

class CompleteTaskAction(private val parent: ItemChildClickListener, private val holder: SpeciesDetailHolder) : TaskActionListener {
    override fun onAction(dialog: MaterialDialog) {
        dialog.dismiss()
        toast(parent.activity, "状态更新为：已完成")
        holder.swipeLayout.close(true)
        parent.activity.postRefreshEvent()
        parent.activity.mDspRefreshWaiter.autoRefresh()
    }
}
