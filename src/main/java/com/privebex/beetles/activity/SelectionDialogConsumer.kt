/*
 * Runs a batch selection update on the checked items, stopping with a warning when none are
 * selected. When the dialog's onAction fires, it closes the dialog, shows a completion toast,
 * reloads through mDspRefreshWaiter and posts a refresh event.
 */
package com.privebex.beetles.activity

import com.afollestad.materialdialogs.MaterialDialog
import com.privebex.beetles.tool.toast
import com.privebex.beetles.tool.warningToast
import io.reactivex.functions.Consumer

class SelectionDialogConsumer(private val activity: MatterManagerActivity) : Consumer<Unit> {
  override fun accept(t: Unit) {
    if (!activity.mAdapter.hasSelected()) {
      warningToast(activity, "请先选择个体")
      return
    }
    // map copies the ids into a new list at click time.
    val selectedList = activity.mAdapter.selectedMap.values.map(MatterManagerActivity.MatterBean::id)
    activity.showSelectionDialog(activity, selectedList, object : MatterManagerActivity.TaskActionListener {
      override fun onAction(dialog: MaterialDialog) {
        dialog.dismiss()
        toast(activity, "批量更新完成")
        activity.mDspRefreshWaiter.autoRefresh()
        activity.postRefreshEvent()
      }
    })
  }
}
