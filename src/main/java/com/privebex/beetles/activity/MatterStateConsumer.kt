/*
 * Opens the state filter dialog once mOtherState is loaded, and otherwise only asks the user to
 * wait. A tap clears the other conditions, marks the tapped view, stores its tag in mState,
 * reloads through mDspRefreshWaiter and closes the dialog.
 */
package com.privebex.beetles.activity

import android.widget.TextView
import com.privebex.beetles.tool.warningToast
import io.reactivex.functions.Consumer

class MatterStateConsumer(private val activity: MatterManagerActivity) : Consumer<Unit> {
  override fun accept(t: Unit) {
    if (activity.mOtherState == null) {
      warningToast(activity, "请耐心等待")
    } else {
      MatterManagerActivity.MatterStateDialogHelper(activity, object :
          MatterManagerActivity.MatterStateClickListener {
        override fun onClick(
            helper: MatterManagerActivity.MatterStateDialogHelper,
            tv: TextView,
            tag: Int,
            insectState: Int
        ) {
          activity.clearConditions()
          helper.selectedTv(tv)
          activity.mState = tag
          activity.mDspRefreshWaiter.autoRefresh()
          helper.dismiss()
        }
      }).showMatterStateUpdateDialog(0, activity.mOtherState!!)
    }
  }
}
