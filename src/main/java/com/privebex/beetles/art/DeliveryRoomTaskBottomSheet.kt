/*
 * A bottom sheet that lists per-species progress rows for the first task option and lets the user
 * check species and run a batch operation on them. onCreate shows the current month, builds the
 * rows through inflateType and wires the batch button to SelectionDialog. That dialog either sends
 * a TaskBatch through common directly or first collects note fields in AddNoteDialog. Each
 * successful batch calls refresh, which refetches options and rebuilds the rows. mCheckedIds is
 * the selection state shared by the row listeners and both dialogs, and it is recreated on every
 * rebuild.
 */
package com.privebex.beetles.art

import android.content.Context
import android.support.v7.widget.AppCompatButton
import android.support.v7.widget.AppCompatCheckBox
import android.support.v7.widget.AppCompatEditText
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
import com.privebex.beetles.base.ToneActivity
import com.privebex.beetles.server.DataCount
import com.privebex.beetles.server.RoomNoteInfo
import com.privebex.beetles.server.Server
import com.privebex.beetles.server.TaskBatch
import com.privebex.beetles.server.TaskOptions
import com.privebex.beetles.tool.throttleClick
import com.privebex.beetles.tool.toast
import com.privebex.beetles.tool.warningToast
import com.privebex.beetles.tool.bus.RxBus
import com.privebex.beetles.util.Dates

import io.reactivex.functions.Consumer

/**
 * options is a var because refresh replaces it, and only its first element drives the rows.
 */
class DeliveryRoomTaskBottomSheet(bottomSheetLayout: BottomSheetLayout, val activity: ToneActivity, val type: String, var options: Array<TaskOptions>) : TaskBottomSheetLifeCycle(R.layout.layout_delivery_room_task, bottomSheetLayout) {

    private val mSelectionDialog by lazy { SelectionDialog(activity) }
    /**
     * Sent unchanged in every TaskBatch built here, and nothing in this class changes it.
     */
    var mSelectType = 6
    /**
     * Has one slot per row position, holding that row's speciesId while checked and null
     * otherwise.
     */
    var mCheckedIds: Array<String?> = arrayOf()
    private fun getCurrentDate() = "当前月：" + Dates.format("yyyy年MM月")

    /**
     * Counts refresh requests when they are issued, not successful responses.
     */
    private var mRefreshCount = 0
    override fun onCreate(view: View) {
        super.onCreate(view)
        findViewById<AppCompatTextView>(R.id.date_tv).text = getCurrentDate()
        inflateType()

        throttleClick(findViewById<AppCompatButton>(R.id.batch_btn))
                .subscribe {
                    if (!checkOpts()) {
                        warningToast(activity, "请选择需要批量处理的物种")
                        return@subscribe
                    }
                    mSelectionDialog.show()
                }.let(this@DeliveryRoomTaskBottomSheet::add)
    }


    /**
     * Posts the bus event only if at least one batch triggered a refresh while the sheet was open.
     */
    override fun onDestroy() {
        if (mRefreshCount > 0) {
            RxBus.get().post("com.privebex.beetles.fragment.TaskSatusFragment.TAG_REFRESH", true)
        }
        super.onDestroy()
    }

    /**
     * Returns false for an empty array or when every slot is null.
     */
    private fun checkOpts(): Boolean {
        return mCheckedIds.any { it != null }
    }

    /**
     * Null response data throws inside the consumer, so options and the rows are then left
     * unchanged.
     */
    internal fun refresh() {
        common(Server.mainTaskMore(type), Consumer {
            options = it.data ?: throw NullPointerException()
            inflateType()
        })
        mRefreshCount++
    }

    /**
     * Clearing first keeps repeated calls from stacking duplicate rows. With empty options the
     * layout stays empty and mCheckedIds keeps its previous array.
     */
    private fun inflateType() {
        val layout = findViewById<LinearLayout>(R.id.progress_bar_layout)
        layout.removeAllViews()

        options.firstOrNull()?.let { option ->
            val inflater = LayoutInflater.from(layout.context)
            for (index in option.dataCounts.indices) {
                inflater.bindItemView(layout, option.dataCounts[index], index)
            }
            // Replacing the array drops selections from the old rows. The checkbox listeners read
            // mCheckedIds when they fire, so they write into this new array.
            mCheckedIds = arrayOfNulls(option.dataCounts.size)
        }
    }

    private fun LayoutInflater.bindItemView(layout: LinearLayout, data: DataCount, position: Int) {
        val view = inflate(R.layout.item_task_progress, layout, false)
        layout.addView(view)
        val checkBox = view.findViewById<AppCompatCheckBox>(R.id.check_box)
        val recordTv = view.findViewById<AppCompatTextView>(R.id.record_tv)
        val progressBar = view.findViewById<ProgressBar>(R.id.progress_bar)
        val percentTv = view.findViewById<AppCompatTextView>(R.id.percent_tv)
        // A zero total disables the row and blanks the percent, which avoids dividing by zero.
        // With 3 of 8 done, 300 / 8 gives 37 by integer division, shown as "37%".
        checkBox.isEnabled = data.totalNum != 0
        percentTv.text = if (data.totalNum == 0) "" else "${data.operationsNum * 100 / data.totalNum}%"
        progressBar.max = data.totalNum
        progressBar.progress = data.operationsNum
        checkBox.text = data.speciesName
        // A zero operatingTime gives no date, and the record line appears only when operating is
        // non-empty, so it may start with a space.
        val dateString = if (data.operatingTime == 0L) "" else Dates.format("MM月dd号", data.operatingTime)
        recordTv.text = if (TextUtils.isEmpty(data.operating)) "" else dateString + " 完成" + data.operating

        // position matches this row's index in the mCheckedIds array created by inflateType.
        checkBox.setOnCheckedChangeListener { _, isChecked ->
            mCheckedIds[position] = if (isChecked) data.speciesId else null
        }
    }


    /**
     * Created lazily once by mSelectionDialog and shown again on each batch click, so onPostCreate
     * wiring is tied to its own lifecycle.
     */
    inner class SelectionDialog(context: Context) : CustomMaterialDialog(context, R.layout.dialog_task_selection) {
        override fun onPostCreate(dialog: MaterialDialog) {
            super.onPostCreate(dialog)
            val syncNoteRadioBtn = findViewById<AppCompatRadioButton>(R.id.sync_note_radio_btn)
            val syncNoteEditRadioBtn = findViewById<AppCompatRadioButton>(R.id.sync_edit_note_radio_btn)
            throttleClick(findViewById<AppCompatButton>(R.id.btn))
                    .subscribe {
                        // The checked radio button picks the request. Sync-note sends a batch
                        // whose last argument is 2, sync-edit-note opens AddNoteDialog, and any
                        // other state sends a batch whose last argument is 1.
                        when {
                            syncNoteRadioBtn.isChecked -> {
                                // The list is read at click time, so it reflects the checks made
                                // just before confirming.
                                val list = mCheckedIds.filterNotNull()
                                common(Server.mainTaskBatch(TaskBatch(list, mSelectType, 1, 2)), Consumer {
                                    toast(activity, "批量处理成功")
                                    dialog.dismiss()
                                    // The refresh rebuilds the rows, which also clears every
                                    // checkbox and selection slot.
                                    refresh()
                                })
                            }

                            syncNoteEditRadioBtn.isChecked -> showAddNoteDialog(dialog)
                            else -> {
                                val list = mCheckedIds.filterNotNull()
                                common(Server.mainTaskBatch(TaskBatch(list, mSelectType, 1, 1)), Consumer {
                                    toast(activity, "批量处理成功")
                                    dialog.dismiss()
                                    refresh()
                                })
                            }
                        }
                    }.let(this@SelectionDialog::add)
        }

        /**
         * Receives the selection dialog so that a successful batch can close both dialogs
         * together.
         */
        fun showAddNoteDialog(selectionDialog: MaterialDialog) {
            AddNoteDialog(activity, object : NoteActionListener {
                override fun onAction(dialog: MaterialDialog, noteInfo: RoomNoteInfo) {
                    val list = mCheckedIds.filterNotNull()
                    val container = noteInfo.container
                    val operateType = noteInfo.operateType
                    val medium = noteInfo.medium
                    val reproduction = noteInfo.reproduction
                    val roomPlace = noteInfo.roomPlace
                    val roomRemark = noteInfo.roomRemark
                    // This matches the sync-note request but adds the note fields as named
                    // arguments.
                    common(Server.mainTaskBatch(TaskBatch(list, mSelectType, 1, 2, container = container, operateType = operateType, medium = medium, reproduction = reproduction, roomPlace = roomPlace, roomRemark = roomRemark)), Consumer {
                        toast(activity, "批量处理成功")
                        dialog.dismiss()
                        selectionDialog.dismiss()
                        refresh()
                    })
                }
            }).show()
        }
    }

    interface NoteActionListener {
        fun onAction(dialog: MaterialDialog, noteInfo: RoomNoteInfo)
    }

    /**
     * Gathers the note text and hands it to the listener, leaving the request and the dismissing
     * to the caller.
     */
    inner class AddNoteDialog(context: Context, val listener: NoteActionListener) : CustomMaterialDialog(context, R.layout.dialog_delivery_room_note_add) {
        override fun onPostCreate(dialog: MaterialDialog) {
            super.onPostCreate(dialog)

            val mediumEdt = findViewById<AppCompatEditText>(R.id.medium_edt)
            val containerEdt = findViewById<AppCompatEditText>(R.id.container_edt)
            val reproductionEdt = findViewById<AppCompatEditText>(R.id.reproduction_edt)
            val placeEdt = findViewById<AppCompatEditText>(R.id.place_edt)
            val remarkEdt = findViewById<AppCompatEditText>(R.id.remark_edt)
            val operateEdt = findViewById<AppCompatEditText>(R.id.operate_edt)
            throttleClick(findViewById<AppCompatButton>(R.id.btn))
                    .subscribe {
                        // Only the operate field is required, so the other fields may pass through
                        // as empty strings.
                        if (operateEdt.editableText.isBlank()) {
                            warningToast(activity, "请输入操作内容")
                            return@subscribe
                        }
                        val container = containerEdt.editableText.toString()
                        val roomPlace = placeEdt.editableText.toString()
                        val remark = remarkEdt.editableText.toString()
                        val operateContent = operateEdt.editableText.toString()
                        val medium = mediumEdt.editableText.toString()
                        val reproduction = reproductionEdt.editableText.toString()
                        // The dialog stays open here, and the listener dismisses it only after the
                        // batch succeeds.
                        listener.onAction(dialog, RoomNoteInfo(null, container, roomPlace, remark, operateContent, medium, reproduction))
                    }.let(this@AddNoteDialog::add)
        }
    }
}
