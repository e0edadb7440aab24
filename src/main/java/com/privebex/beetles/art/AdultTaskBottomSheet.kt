/*
 * Shows a bottom sheet where the user picks a mission type, sees per-species progress rows for
 * that type and submits the checked species as a batch. onCreate wires the type buttons; each one
 * sets mSelectType and rebuilds the rows through inflateType, which resets mCheckedIds to one slot
 * per row for the checkboxes to fill. The batch button opens SelectionDialog. The dialog either
 * posts the batch and calls refresh, or opens AddNoteActivity and refreshes once a true result
 * arrives on the bus. If refresh ran at least once, onDestroy posts a refresh event for the task
 * status screen.
 */
package com.privebex.beetles.art

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.support.v7.widget.AppCompatButton
import android.support.v7.widget.AppCompatCheckBox
import android.support.v7.widget.AppCompatRadioButton
import android.support.v7.widget.AppCompatTextView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar

import com.afollestad.materialdialogs.MaterialDialog
import com.flipboard.bottomsheet.BottomSheetLayout
import com.privebex.beetles.R
import com.privebex.beetles.activity.AddNoteActivity
import com.privebex.beetles.base.ToneActivity
import com.privebex.beetles.server.DataCount
import com.privebex.beetles.server.Server
import com.privebex.beetles.server.TaskBatch
import com.privebex.beetles.server.TaskOptions
import com.privebex.beetles.tool.throttleClick
import com.privebex.beetles.tool.toast
import com.privebex.beetles.tool.warningToast
import com.privebex.beetles.tool.navigateTo
import com.privebex.beetles.tool.bus.Receiver
import com.privebex.beetles.tool.bus.RxBus
import com.privebex.beetles.util.Dates

import io.reactivex.Flowable

/**
 * 成虫处理界面
 */
class AdultTaskBottomSheet(bottomSheetLayout: BottomSheetLayout, val activity: ToneActivity, val type: String, var options: Array<TaskOptions>)
    : TaskBottomSheetLifeCycle(R.layout.layout_adult_task, bottomSheetLayout) {

    /**
     * Built on first use, which happens in the batch button handler after at least one species is
     * checked.
     */
    private val mDialog by lazy { SelectionDialog(activity) }

    /**
     * Holds the numeric tag of the selected type button and is matched against
     * TaskOptions.missionType.
     */
    private var mSelectType = 0
    /**
     * Has one slot per displayed row, at the same index as the row, holding that row's speciesId
     * while it is checked and null otherwise.
     */
    private var mCheckedIds = arrayOfNulls<String>(0)

    /**
     * Counts calls to refresh so that onDestroy knows whether other screens need reloading.
     */
    private var mRefreshCount = 0

    private fun getCurrentDate(): String = "当前月：${Dates.format("yyyy年MM月")}"

    override fun onCreate(view: View) {
        super.onCreate(view)
        findViewById<AppCompatTextView>(R.id.date_tv).text = getCurrentDate()
        val layout = findViewById<LinearLayout>(R.id.types_layout)
        val typesToInflate = mutableListOf<AppCompatButton>()
        (0 until layout.childCount).mapTo(typesToInflate) { layout.getChildAt(it) as AppCompatButton }
        typesToInflate.forEach { btn ->
            btn.throttleClick().subscribe {
                // Tapping the already selected type does nothing, so the rows and their checks are
                // not rebuilt.
                if (btn.isSelected) return@subscribe
                typesToInflate.forEach { it.isSelected = it == btn }
                // Each button tag must parse as an Int, or toInt throws NumberFormatException.
                mSelectType = (btn.tag).toString().toInt()
                inflateType()
            }.apply { add(this) }
        }
        // Selects the first type when the sheet opens, so rows are shown without a tap.
        typesToInflate.firstOrNull()?.performClick()

        findViewById<AppCompatButton>(R.id.batch_btn).throttleClick().subscribe {
            // At least one row must be checked before the dialog opens.
            if (!checkOpts()) {
                mContext.warningToast("请选择需要批量处理的物种")
                return@subscribe
            }
            mDialog.show()
        }.apply { add(this) }
    }

    override fun onDestroy() {
        // The event is sent only if refresh was called at least once while the sheet was open.
        if (mRefreshCount > 0)
            RxBus.get().post("com.privebex.beetles.fragment.TaskSatusFragment.TAG_REFRESH", true)
        super.onDestroy()
    }

    internal fun refresh() {
        common(Server.mainTaskMore(type)) {
            // The response replaces options wholesale, and the !! throws if data is null.
            options = it.data!!
            inflateType()
        }
        // Counts the request when it is issued, before any response arrives.
        mRefreshCount++
    }

    @SuppressLint("SetTextI18n")
    private fun inflateType() {
        val layout = findViewById<LinearLayout>(R.id.progress_bar_layout)
        layout.removeAllViews()

        // If no option matches the selected type, the row list stays empty.
        val subTask = options.firstOrNull { it.missionType == mSelectType } ?: return
        val inflater = LayoutInflater.from(layout.context)
        for (idx in 0 until subTask.dataCounts.size)
            bindItemView(inflater, layout, subTask.dataCounts[idx], idx)
        // This runs after binding, but the checkbox listeners read mCheckedIds only when they
        // fire, so they write into this new array.
        mCheckedIds = arrayOfNulls(subTask.dataCounts.size)
    }

    private fun bindItemView(inflater: LayoutInflater, parent: LinearLayout,
                             data: DataCount, idx: Int) {
        val view = inflater.inflate(R.layout.item_task_progress,
                parent, false)
        parent.addView(view)

        val cb = view.findViewById<AppCompatCheckBox>(R.id.check_box)
        val recordTv = view.findViewById<AppCompatTextView>(R.id.record_tv)
        val progressBar = view.findViewById<ProgressBar>(R.id.progress_bar)
        val percentTv = view.findViewById<AppCompatTextView>(R.id.percent_tv)

        // A zero total disables the checkbox so the species cannot be batched, and it also keeps
        // the percentage from dividing by zero.
        cb.isEnabled = data.totalNum != 0
        // Integer division truncates the value, so 7 done out of 12 gives 700 / 12 = 58%.
        percentTv.text = if (data.totalNum == 0) "" else "${data.operationsNum * 100 / data.totalNum}%"
        progressBar.max = data.totalNum
        progressBar.progress = data.operationsNum
        cb.text = data.speciesName

        // An operatingTime of 0 shows no date.
        val date = if (data.operatingTime == 0L) "" else Dates.format("MM月dd号", data.operatingTime)
        // The record line appears only when operating is non-empty, and a zero time leaves it
        // starting with a blank date.
        recordTv.text = if (TextUtils.isEmpty(data.operating)) "" else "$date 完成${data.operating}"

        cb.setOnCheckedChangeListener { _, isChecked ->
            mCheckedIds[idx] = if (isChecked) data.speciesId else null
        }
    }

    private fun checkOpts(): Boolean {
        return mCheckedIds.any { it != null }
    }

    /**
     * Only checked species are sent; the dialog passes 2 for the sync-note option and 1 for the
     * fallback.
     */
    internal fun getTaskBatch(hasNote: Int): TaskBatch {
        return TaskBatch(mCheckedIds.filterNotNull(),
                mSelectType, hasNote)
    }

    inner class SelectionDialog(context: Context) : CustomMaterialDialog(context,
            R.layout.dialog_task_selection) {
        override fun onPostCreate(dialog: MaterialDialog) {
            val syncNoteRadio = findViewById<AppCompatRadioButton>(R.id.sync_note_radio_btn)
            val syncEditorNoteRadio = findViewById<AppCompatRadioButton>(R.id.sync_edit_note_radio_btn)
            val btn = findViewById<AppCompatButton>(R.id.btn)

            btn.throttleClick().subscribe {
                // The first radio is checked first, then the second, and if neither is checked the
                // batch is sent with hasNote 1.
                when {
                    syncNoteRadio.isChecked -> {
                        common(Server.mainTaskBatch(getTaskBatch(2))) {
                            this@AdultTaskBottomSheet.mContext.toast("批量处理成功")
                            dialog.dismiss()
                            refresh()
                        }
                    }
                    syncEditorNoteRadio.isChecked -> {
                        val intent = Intent(activity, AddNoteActivity::class.java)
                        intent.putExtra("extra_task_batch",
                                TaskBatch(mCheckedIds.filterNotNull(), mSelectType, 2, 1, null))
                        activity.navigateTo(intent)
                        // The receiver is registered by tag only if absent, so repeated taps do
                        // not add more. The dialog is dismissed and refresh is called only when
                        // the result is true.
                        RxBus.get().registIfAbsent("com.privebex.beetles.activity.AddNoteActivity.tag_for_result",
                                object : Receiver<Boolean> {
                                    override fun receive(flowable: Flowable<Boolean>) {
                                        flowable.subscribe {
                                            if (it) {
                                                dialog.dismiss()
                                                refresh()
                                            }
                                        }
                                    }
                                })
                    }
                    else -> {
                        common(Server.mainTaskBatch(getTaskBatch(1))) {
                            this@AdultTaskBottomSheet.mContext.toast("批量处理成功")
                            dialog.dismiss()
                            refresh()
                        }
                    }
                }
            }.apply { add(this) }
        }

        override fun onDestroy() {
            // Removes the receiver by tag, so results that arrive after the dialog is gone do not
            // reach it.
            RxBus.get().unregist("com.privebex.beetles.activity.AddNoteActivity.tag_for_result")
            super.onDestroy()
        }
    }
}
