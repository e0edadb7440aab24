/*
 * On a tap, opens a state picker for the row's matter. Picking a state shows a confirmation
 * dialog, and confirming sends the new state and insectState to the server. On success the picker
 * marks the chosen view and closes, and the screen then refreshes in one of two ways, depending on
 * whether the change crosses between states 7/14 and the rest.
 */
package com.privebex.beetles.activity

import android.widget.TextView
import com.afollestad.materialdialogs.MaterialDialog
import com.privebex.beetles.R
import com.privebex.beetles.activity.MatterManagerActivity.MatterStateClickListener
import com.privebex.beetles.activity.MatterManagerActivity.MatterStateDialogHelper
import com.privebex.beetles.activity.MatterManagerActivity.SpeciesDetailAdapter
import com.privebex.beetles.activity.MatterManagerActivity.SpeciesDetailHolder
import com.privebex.beetles.base.ToneActivity
import com.privebex.beetles.server.Server
import com.privebex.beetles.tool.toast
import io.reactivex.functions.Consumer

class MatterStateChangeConsumer(private val holder: SpeciesDetailHolder, private val adapter: SpeciesDetailAdapter) : Consumer<Unit> {

    override fun accept(t: Unit?) {
        val helper = MatterStateDialogHelper(adapter.context as ToneActivity, object : MatterStateClickListener {

            override fun onClick(helper: MatterStateDialogHelper, tv: TextView, tag: Int, insectState: Int) {
                // The confirmation text names the picked state through getStateName, using the tag
                // and mOtherState.
                MaterialDialog.Builder(adapter.activity)
                        .title("修改状态")
                        .content("您确定将状态修改为'${adapter.activity.getStateName(tag, adapter.activity.mOtherState!!)}'嘛？")
                        .positiveText(R.string.dialog_positive_text)
                        .negativeText(R.string.dialog_negative_text)
                        .onPositive { _, _ ->
                            val matter = adapter.getItem(holder.adapterPosition)
                            // The row is read again at confirmation, and its state field still
                            // holds the value from before this update; the checks below compare
                            // against it.
                            helper.mRxCommon.request(Server.updateMatterStatus(matter.id, insectState, tag), Consumer {
                                helper.selectedTv(tv)
                                helper.dismiss()
                                // Leaving 7 or 14, or entering them, takes a full autoRefresh. For
                                // example, 7 to 3 takes the first branch, 3 to 14 takes the
                                // second, and 7 to 14 or 3 to 5 take the last.
                                if ((matter.state == 7 || matter.state == 14) && (tag != 7 && tag != 14)) {
                                    adapter.activity.autoRefresh()
                                } else if ((matter.state != 7 && matter.state != 14) && (tag == 7 || tag == 14)) {
                                    adapter.activity.autoRefresh()
                                } else {
                                    // A change that stays on one side of that split only shows a
                                    // toast and refreshes through mDspRefreshWaiter.
                                    adapter.activity.toast("状态修改成功")
                                    adapter.activity.mDspRefreshWaiter.autoRefresh()
                                }
                            })
                        }
                        .show()
            }
        })
        // Opens the picker on the row's current state. mOtherState must be set, since !! throws
        // when it is null.
        helper.showMatterStateUpdateDialog(adapter.getItem(holder.adapterPosition).state, adapter.activity.mOtherState!!)
    }
}
