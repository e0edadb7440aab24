/*
 * Handles a button click on the urgent-task dialog for one species row. It checks that an urgency
 * button and a task radio are selected, and requires text when the custom radio is chosen. Then it
 * sends Server.urgentSpeciesBatch through activity.request. The selections are read through the
 * supplied lambdas at click time. On success it dismisses the dialog, sets the row item's type to
 * 3, refreshes that row and closes its swipe layout.
 */
package com.privebex.beetles.activity

import android.support.v7.widget.AppCompatButton
import android.support.v7.widget.AppCompatEditText
import android.support.v7.widget.AppCompatRadioButton
import android.view.View
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.daimajia.swipe.SwipeLayout
import com.privebex.beetles.R
import com.privebex.beetles.base.ToneActivity
import com.privebex.beetles.server.Data
import com.privebex.beetles.server.Server
import com.privebex.beetles.tool.toast
import io.reactivex.functions.Consumer

class UrgentTaskDialogCallback(
    private val adapter: SingleSpeciesActivity.SpeciesAdapter,
    private val getTaskProcessBtn: () -> AppCompatButton?,
    private val activity: ToneActivity,
    private val getCheckedRadio: () -> AppCompatRadioButton?,
    private val contentView: View,
    private val adapterPosition: Int,
    private val getTypeLevel: (AppCompatButton) -> Int,
    private val getContent: (AppCompatRadioButton) -> String,
    private val swipeLayout: SwipeLayout
) : MaterialDialog.SingleButtonCallback {
    override fun onClick(dialog: MaterialDialog, which: DialogAction) {
        // A missing selection shows a toast and returns before any request is sent.
        val processBtn = getTaskProcessBtn() ?: run {
            activity.toast("请选择紧急程度")
            return
        }
        val checkedRadio = getCheckedRadio() ?: run {
            activity.toast("请选择任务")
            return
        }
        val content =
            contentView.findViewById<AppCompatEditText>(R.id.diy_edt).editableText.toString()
        // Only the custom radio needs typed text, and text made only of whitespace counts as
        // blank.
        if (checkedRadio == contentView.findViewById<AppCompatRadioButton>(R.id.diy_radio_btn) && content.isBlank()) {
            activity.toast("请输入急需内容")
            return
        }
        // 执行网络请求
        activity.request(
            Server.urgentSpeciesBatch(
                adapter.getItem(adapterPosition).id,
                getTypeLevel(processBtn),
                getContent(checkedRadio)
            ), Consumer<Data<Void>> {
                dialog.dismiss()
                activity.toast("状态更新为：紧急任务")
                // adapterPosition is fixed when the callback is built, so the item is looked up
                // again at that position when the response arrives.
                with(adapter.getItem(adapterPosition)) {
                    type = 3
                }
                adapter.notifyItemChanged(adapterPosition)
                swipeLayout.close(true)
            })
    }

}
