/*
 * Shows a bottom sheet where the user picks a mission type, sees a progress row for each species
 * of that type, and checks species for a batch operation. The type buttons set mSelectType, and
 * inflateType rebuilds the rows from options. Each row's checkbox writes its species id into
 * mCheckedIds at the row's position. The batch button opens SelectionDialog, which either submits
 * a TaskBatch right away or opens the note screen and waits for an RxBus result. Each success
 * calls refresh, which reloads options from the server and is counted so that onDestroy can post a
 * refresh event.
 */
package com.privebex.beetles.art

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
import com.privebex.beetles.tool.navigateTo
import com.privebex.beetles.tool.throttleClick
import com.privebex.beetles.tool.toast
import com.privebex.beetles.tool.warningToast
import com.privebex.beetles.tool.bus.Receiver
import com.privebex.beetles.tool.bus.RxBus
import com.privebex.beetles.util.Dates

import io.reactivex.Flowable
import io.reactivex.functions.Consumer

/**
 * The refresh method replaces options as a whole, and type is passed unchanged to
 * Server.mainTaskMore.
 */
open class LarvaTaskBottomSheet(
    bottomSheetLayout: BottomSheetLayout,
    val activity: ToneActivity,
    val type: String, var options: Array<TaskOptions>
) : TaskBottomSheetLifeCycle(R.layout.layout_larva_task, bottomSheetLayout) {
    /**
     * Lazy, so the dialog is first built when a batch is confirmed, not when the sheet opens.
     */
    private val mDialog: SelectionDialog by lazy {
        SelectionDialog(activity)
    }
    /**
     * Read from the tapped button's tag, which must parse as an Int or toInt throws, and compared
     * against TaskOptions.missionType.
     */
    internal var mSelectType = 0
    // Species id per row of the current type; null where the row is unchecked
    internal var mCheckedIds: Array<String?> = arrayOfNulls(0)

    private fun getCurrentDate(): String {
        return "当前月：" + Dates.format("yyyy年MM月")
    }

    override fun onCreate(view: View) {
        super.onCreate(view)
        findViewById<AppCompatTextView>(R.id.date_tv).text = getCurrentDate()

        val layout = findViewById<LinearLayout>(R.id.types_layout)
        val btns = mutableListOf<AppCompatButton>()
        (0 until layout.childCount).forEach {
            btns.add(layout.getChildAt(it) as AppCompatButton)
        }

        // Tapping a button that is already selected does nothing, so the rows are not rebuilt and
        // their checks are kept.
        btns.forEach { btn ->
            add(
                btn.throttleClick().subscribe {
                    if (btn.isSelected) return@subscribe
                    btns.forEach { b -> b.isSelected = b == btn }
                    mSelectType = btn.tag.toString().toInt()
                    inflateType()
                }
            )
        }

        // Selects the first type so the list is filled when the sheet opens. With no buttons,
        // mSelectType stays 0 and no rows are built.
        btns.firstOrNull()?.performClick()

        add(
            findViewById<AppCompatButton>(R.id.batch_btn).throttleClick().subscribe {
                // The batch needs at least one checked row.
                if (!checkOpts()) {
                    activity.warningToast("请选择需要批量处理的物种")
                    return@subscribe
                }
                mDialog.show()
            }
        )
    }

    /**
     * Counts calls to refresh. The status screen is told to reload only if at least one happened
     * while the sheet was open.
     */
    private var mRefreshCount = 0
    override fun onDestroy() {
        if (mRefreshCount > 0) {
            RxBus.get().post("com.privebex.beetles.fragment.TaskSatusFragment.TAG_REFRESH", true)
        }
        super.onDestroy()
    }

    internal fun refresh() {
        // The response's data must be non-null, or the !! throws.
        common(Server.mainTaskMore(type), Consumer {
            options = it.data!!
            inflateType()
        })

        // Incremented when the request is made, not when its response arrives.
        mRefreshCount++
    }

    private fun inflateType() {
        val layout = findViewById<LinearLayout>(R.id.progress_bar_layout)
        layout.removeAllViews()
        // If no option has the selected type, the list is left empty and nothing stays checked.
        mCheckedIds = arrayOfNulls(0)
        val option = options.firstOrNull { it.missionType == mSelectType }
        option?.apply {
            val inflater = LayoutInflater.from(layout.context)

            dataCounts.indices.forEach {
                this@LarvaTaskBottomSheet.bindItemView(inflater, layout, dataCounts[it], it)
            }

            // Sized after binding, which works because the listeners write into it only on later
            // taps. Three rows give slots 0 to 2, and every rebuild clears all checks.
            mCheckedIds = arrayOfNulls(dataCounts.size)
        }
    }

    private fun bindItemView(inflater: LayoutInflater, layout: LinearLayout, data: DataCount, position: Int) {
        val item = inflater.inflate(R.layout.item_task_progress, layout, false)
        layout.addView(item)
        val checkBox = item.findViewById<AppCompatCheckBox>(R.id.check_box)
        val recordTv = item.findViewById<AppCompatTextView>(R.id.record_tv)
        val progressBar = item.findViewById<ProgressBar>(R.id.progress_bar)
        val progressTv = item.findViewById<AppCompatTextView>(R.id.percent_tv)
        // Rows with totalNum 0 cannot be checked and show no percent, which also avoids dividing
        // by zero.
        checkBox.isEnabled = data.totalNum != 0
        // Integer percent: 7 of 20 gives 35%, and 1 of 3 gives 33%.
        progressTv.text = if (data.totalNum == 0) "" else "${data.operationsNum * 100 / data.totalNum}%"

        progressBar.max = data.totalNum
        progressBar.progress = data.operationsNum
        checkBox.text = data.speciesName
        // An operatingTime of 0 shows no date, and the record line stays blank when operating is
        // empty.
        val time = if (data.operatingTime == 0L) "" else Dates.format("MM月dd号", data.operatingTime)
        recordTv.text = if (TextUtils.isEmpty(data.operating)) "" else "$time 完成${data.operating}"
        // The captured position ties this row to its slot in mCheckedIds, and unchecking clears
        // that slot.
        checkBox.setOnCheckedChangeListener { _, isChecked ->
            mCheckedIds[position] = if (isChecked) data.speciesId else null
        }
    }

    private fun checkOpts(): Boolean {
        return mCheckedIds.any { it != null }
    }

    internal fun getTaskBatch(hasNote: Int): TaskBatch {
        // Null slots are dropped, so the ids follow row order. With slots [a, null, c], the ids
        // are [a, c].
        return TaskBatch(mCheckedIds.filter { it != null }.requireNoNulls(), mSelectType, hasNote)
    }

    inner class SelectionDialog(context: Context) :
        CustomMaterialDialog(context, R.layout.dialog_task_selection) {
        /**
         * The confirm button takes one of three paths, checked in order: sync note, note editing,
         * or neither.
         */
        override fun onPostCreate(dialog: MaterialDialog) {
            val syncNoteRadioBtn = findViewById<AppCompatRadioButton>(R.id.sync_note_radio_btn)
            val syncNoteEditRadioBtn = findViewById<AppCompatRadioButton>(R.id.sync_edit_note_radio_btn)
            add(
                findViewById<AppCompatButton>(R.id.btn).throttleClick()
                    .subscribe {
                        if (syncNoteRadioBtn.isChecked) {
                            // The sync-note choice submits with hasNote 2 and reloads after the
                            // call succeeds.
                            common(Server.mainTaskBatch(getTaskBatch(2)), Consumer {
                                activity.toast("批量处理成功")
                                dialog.dismiss()
                                refresh()
                            })
                            return@subscribe
                        }

                        if (syncNoteEditRadioBtn.isChecked) {
                            // This path submits nothing here. The batch goes to AddNoteActivity as
                            // an extra, and the result comes back through RxBus.
                            val intent = Intent(activity, AddNoteActivity::class.java)
                            intent.putExtra(
                                "extra_task_batch",
                                TaskBatch(mCheckedIds.filter { it != null }.requireNoNulls(), mSelectType, 2, 1, null)
                            )

                            activity.navigateTo(intent)
                            // Refresh once the note screen reports a successful save
                            RxBus.get().registIfAbsent("com.privebex.beetles.activity.AddNoteActivity.tag_for_result", object : Receiver<Boolean> {
                                override fun receive(flowable: Flowable<Boolean>) {
                                    // Only a true result closes the dialog and reloads, and a
                                    // false one leaves both as they are.
                                    flowable.subscribe {
                                        if (it) {
                                            dialog.dismiss()
                                            refresh()
                                        }
                                    }
                                }
                            })

                            return@subscribe
                        }

                        // With neither radio button checked, the batch is submitted with hasNote
                        // 1.
                        common(Server.mainTaskBatch(getTaskBatch(1)), Consumer {
                            activity.toast("批量处理成功")
                            dialog.dismiss()
                            refresh()
                        })
                    }
            )
        }

        override fun onDestroy() {
            // Removes the receiver registered for the note result so it no longer acts on this
            // dialog after it is destroyed.
            RxBus.get().unregist("com.privebex.beetles.activity.AddNoteActivity.tag_for_result")
            super.onDestroy()
        }
    }
}
