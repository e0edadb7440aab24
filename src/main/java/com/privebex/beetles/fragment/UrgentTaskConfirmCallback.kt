/*
 * Handles the confirm button of the urgent task dialog for one list item. It checks, in order,
 * that an urgency button is selected, that a task radio is checked and, for the custom task, that
 * text was entered. Each failed check shows a toast and returns, leaving the dialog open.
 * Otherwise the two resolvers turn the choices into a level and prompt text, and the request is
 * sent. On success the dialog closes and the list item is updated in place.
 */
package com.privebex.beetles.fragment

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

/**
 * 紧急任务设置的确定按钮事件入口
 */
internal class UrgentTaskConfirmCallback(
        private val adapter: SpeciesFragment.SpeciesAdapter,
        private val taskButtonFinder: SelectedButtonFinder,
        private val activity: ToneActivity,
        private val checkedRadioFinder: SelectedRadioFinder,
        private val contentView: View, private val adapterPosition: Int,
        private val typeLevelResolver: TypeLevelResolver,
        private val contentResolver: ContentTextResolver,
        private val swipeLayout: SwipeLayout
) : MaterialDialog.SingleButtonCallback {

    override fun onClick(dialog: MaterialDialog, which: DialogAction) {

        val taskButton = taskButtonFinder()
        if (taskButton == null) {
            activity.toast("请选择紧急程度")
            return
        }
        val radio = checkedRadioFinder()
        if (radio == null) {
            activity.toast("请选择任务")
            return
        }
        val edt = contentView.findViewById<AppCompatEditText>(R.id.diy_edt)
        val contentStr: String = edt.editableText.toString()
        // This check applies only to the custom option. isBlank rejects text made only of
        // whitespace.
        if (radio == contentView.findViewById<AppCompatRadioButton>(R.id.diy_radio_btn)
                && contentStr.isBlank()) {
            activity.toast("请输入急需内容")
            return
        }
        // The item id is read via adapterPosition, which is fixed at construction, so that
        // position must still hold the same item when confirm is clicked.
        activity.request(Server.urgentSpeciesBatch(adapter.getItem(adapterPosition).id, typeLevelResolver(taskButton), contentResolver(radio)), Consumer<Data<Void>> {
            dialog.dismiss()
            activity.toast("状态更新为：紧急任务")
            // Sets type to 3 locally instead of reloading the list. It then redraws only that row
            // and closes its swipe menu.
            adapter.getItem(adapterPosition).type = 3
            adapter.notifyItemChanged(adapterPosition)
            swipeLayout.close(true)
        })
    }
}
