/*
 * Shows a bottom sheet of per-species progress rows for one task category and lets the user run a
 * batch operation on the checked species. Tapping a type button sets mSelectType and rebuilds the
 * rows from the matching TaskOptions entry. Each row's checkbox writes its species id into
 * mCheckedIds at that row's index. The batch button opens one of two dialogs, and each dialog
 * sends a TaskBatch built from those ids. Every successful send calls refresh, which reloads the
 * options and raises a counter; onDestroy uses that counter to decide whether to post a refresh
 * event.
 */
package com.privebex.beetles.art

import android.content.Context
import android.content.Intent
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
import com.privebex.beetles.activity.AddNoteActivity
import com.privebex.beetles.base.ToneActivity
import com.privebex.beetles.server.DataCount
import com.privebex.beetles.server.RoomNoteInfo
import com.privebex.beetles.server.Server
import com.privebex.beetles.server.TaskBatch
import com.privebex.beetles.server.TaskOptions
import com.privebex.beetles.tool.bus.Receiver
import com.privebex.beetles.tool.bus.RxBus
import com.privebex.beetles.tool.navigateTo
import com.privebex.beetles.tool.throttleClick
import com.privebex.beetles.tool.toast
import com.privebex.beetles.tool.warningToast
import com.privebex.beetles.util.Dates

import io.reactivex.Flowable

/**
 * The options array is replaced wholesale by refresh, so rows are always rebuilt from the latest
 * server data rather than patched in place.
 */
open class PocketWormTaskBottomSheet(bottomSheetLayout: BottomSheetLayout, val activity: ToneActivity, val title: String, val type: String, var options: Array<TaskOptions>) :
    TaskBottomSheetLifeCycle(R.layout.layout_pocket_worm_task, bottomSheetLayout) {
    /**
     * Both dialogs are built lazily, on their first show, and are then reused for every later
     * batch.
     */
    private val mSelectionDialog by lazy { SelectionDialog(activity) }
    private val mRoomDialog by lazy { RoomDialog(activity) }

    private fun getCurrentDate(): String {
        return "当前月：${Dates.format("yyyy年MM月")}"
    }

    /**
     * Starts at 0 but is overwritten by the tag of whichever type button is selected, including
     * the first button, which is clicked automatically in onCreate.
     */
    var mSelectType = 0
    override fun onCreate(view: View) {
        super.onCreate(view)
        findViewById<AppCompatTextView>(R.id.title_name_tv).text = title
        findViewById<AppCompatTextView>(R.id.date_tv).text = getCurrentDate()
        // Buttons from both rows go into one list, so selection is exclusive across the two
        // layouts.
        val buttons = ArrayList<AppCompatButton>()
        findViewById<LinearLayout>(R.id.types_first_layout).let {
            (0 until it.childCount).forEach { position ->
                buttons.add(it.getChildAt(position) as AppCompatButton)
            }
        }

        findViewById<LinearLayout>(R.id.types_second_layout).let {
            (0 until it.childCount).forEach { position ->
                buttons.add(it.getChildAt(position) as AppCompatButton)
            }
        }
        buttons.forEach { btn ->
            btn.throttleClick().subscribe {
                // Tapping the already selected button does nothing, which avoids rebuilding the
                // rows and wiping the current checks.
                if (btn.isSelected) {
                    return@subscribe
                }
                buttons.forEach {
                    it.isSelected = it == btn
                }
                // Each button's tag must hold an integer string; any other tag makes toInt throw.
                mSelectType = btn.tag.toString().toInt()
                inflateType()
            }.autoDispose()
        }
        // Clicks the first button, if there is one, so the sheet opens with a type selected and
        // its rows shown.
        buttons.firstOrNull()?.performClick()
        findViewById<AppCompatButton>(R.id.batch_btn).throttleClick().subscribeAutoDispose {
            // Runs when no row is checked, including when the selected type has no rows, because
            // mCheckedIds is then empty.
            if (!checkOpts()) {
                warningToast(activity, "请选择需要批量处理的物种")
                return@subscribeAutoDispose
            }
            // type 6 is handled through the room dialog
            if (mSelectType != 6) {
                mSelectionDialog.show()
            } else {
                mRoomDialog.show()
            }
        }
    }

    override fun onDestroy() {
        // Posts the refresh event only if refresh ran at least once while the sheet was open; a
        // sheet closed without any batch posts nothing.
        if (mRefreshCount > 0) {
            RxBus.get().post("com.privebex.beetles.fragment.TaskSatusFragment.TAG_REFRESH", true)
        }
        super.onDestroy()
    }

    private var mRefreshCount = 0

    /**
     * The counter is raised when the reload is requested, not when it succeeds. The !! on data
     * throws if the response carries no data.
     */
    fun refresh() {
        common(Server.mainTaskMore(type), {
            options = it.data!!
            inflateType()
        })
        mRefreshCount++
    }

    /**
     * Clears the old rows first, so every call shows only the rows of the current mSelectType.
     */
    private fun inflateType() {
        val parent = findViewById<LinearLayout>(R.id.progress_bar_layout).apply {
            removeAllViews()
        }
        // With no option of the selected type nothing stays checked.
        mCheckedIds = arrayOfNulls(0)
        // Only the first option whose missionType matches is used; any later matches are ignored.
        options.firstOrNull {
            it.missionType == mSelectType
        }?.let { taskOption ->
            LayoutInflater.from(parent.context).let { inflater ->
                (0 until taskOption.dataCounts.size).forEach { index ->
                    inflater.bindItemView(parent, taskOption.dataCounts[index], index)
                }
            }
            // Gets one null slot per row, so slot i always belongs to the checkbox of row i.
            // Earlier checks are dropped because the views are recreated unchecked.
            mCheckedIds = arrayOfNulls<String?>(taskOption.dataCounts.size)
        }
    }

    private fun LayoutInflater.bindItemView(parent: LinearLayout, data: DataCount, position: Int) {
        val itemView = inflate(R.layout.item_task_progress, parent, false)
        parent.addView(itemView)
        val checkBox = itemView.findViewById<AppCompatCheckBox>(R.id.check_box)
        val recordTv = itemView.findViewById<AppCompatTextView>(R.id.record_tv)
        val progressBar = itemView.findViewById<ProgressBar>(R.id.progress_bar)
        val percentTv = itemView.findViewById<AppCompatTextView>(R.id.percent_tv)
        // A species with a total of zero can't be checked, so it can never enter a batch.
        checkBox.isEnabled = data.totalNum != 0
        // Uses integer division, so 3 of 8 gives 300 / 8 = 37 and shows "37%". The zero-total
        // guard also prevents a division by zero.
        percentTv.text = if (data.totalNum != 0) {
            "${data.operationsNum * 100 / data.totalNum}%"
        } else {
            ""
        }
        progressBar.max = data.totalNum
        progressBar.progress = data.operationsNum
        checkBox.text = data.speciesName
        // The date part is empty when operatingTime is 0. The whole record is empty when operating
        // is empty, whatever the date is.
        recordTv.text = (if (data.operatingTime == 0L) "" else Dates.format("MM月dd号", data.operatingTime)).let {
            if (TextUtils.isEmpty(data.operating)) {
                ""
            } else {
                "$it 完成${data.operating}"
            }
        }
        // Unchecking writes null back, so filterNotNull later drops that species.
        checkBox.setOnCheckedChangeListener { _, isChecked ->
            mCheckedIds[position] = if (isChecked) data.speciesId else null
        }
    }

    private var mCheckedIds = arrayOfNulls<String>(0)

    /**
     * True if at least one slot holds a species id.
     */
    private fun checkOpts(): Boolean {
        return mCheckedIds.any { it != null }
    }

    /**
     * The third TaskBatch argument is the hasNote value given by the caller. SelectionDialog
     * passes 1 here when neither radio button is checked.
     */
    fun getTaskBatch(hasNote: Int): TaskBatch {
        return TaskBatch(mCheckedIds.filterNotNull(), mSelectType, hasNote)
    }

    /**
     * Offers three ways to send the batch. The first radio sends directly with hasNote 2. The
     * second radio sends the user to AddNoteActivity. With neither checked, the batch is sent with
     * hasNote 1.
     */
    inner class SelectionDialog(context: Context) : CustomMaterialDialog(context, R.layout.dialog_task_selection) {
        override fun onPostCreate(dialog: MaterialDialog) {
            super.onPostCreate(dialog)
            val syncNoteRadioBtn = findViewById<AppCompatRadioButton>(R.id.sync_note_radio_btn)
            val syncEditNoteRadioBtn = findViewById<AppCompatRadioButton>(R.id.sync_edit_note_radio_btn)
            findViewById<AppCompatButton>(R.id.btn).throttleClick().subscribeAutoDispose {
                when {
                    // Each branch builds its TaskBatch when the button is clicked, so it captures
                    // the ids checked at that moment.
                    syncNoteRadioBtn.isChecked ->
                        common(Server.mainTaskBatch(TaskBatch(mCheckedIds.filterNotNull(), mSelectType, 2)), {
                            toast(activity, "批量处理成功")
                            dialog.dismiss()
                            refresh()
                        })
                    // The batch travels to AddNoteActivity in an extra; this dialog stays open
                    // until a result arrives.
                    syncEditNoteRadioBtn.isChecked -> {
                        activity.navigateTo(Intent(activity, AddNoteActivity::class.java).apply {
                            putExtra("extra_task_batch", TaskBatch(mCheckedIds.filterNotNull(), mSelectType, if (syncEditNoteRadioBtn.isChecked) 2 else 1))
                        })
                        // refresh once AddNoteActivity reports a successful save
                        RxBus.get().registIfAbsent("com.privebex.beetles.activity.AddNoteActivity.tag_for_result", object : Receiver<Boolean> {
                            override fun receive(flowable: Flowable<Boolean>) {
                                flowable.subscribeAutoDispose {
                                    // Only a true result closes the dialog and reloads; a false
                                    // result leaves the dialog open.
                                    if (it) {
                                        dialog.dismiss()
                                        refresh()
                                    }
                                }
                            }
                        })
                    }
                    else ->
                        common(Server.mainTaskBatch(getTaskBatch(1)), {
                            toast(activity, "批量处理成功")
                            dialog.dismiss()
                            refresh()
                        })
                }
            }
        }

        override fun onDestroy() {
            RxBus.get().unregist("com.privebex.beetles.activity.AddNoteActivity.tag_for_result")
            super.onDestroy()
        }
    }

    /**
     * Sends the same kind of batch as SelectionDialog but with the four-argument TaskBatch. Its
     * second radio collects note fields in an in-place dialog instead of opening an activity.
     */
    inner class RoomDialog(context: Context) : CustomMaterialDialog(context, R.layout.dialog_task_selection) {
        override fun onPostCreate(dialog: MaterialDialog) {
            super.onPostCreate(dialog)
            val syncNoteRadioBtn = findViewById<AppCompatRadioButton>(R.id.sync_note_radio_btn)
            val syncEditNoteRadioBtn = findViewById<AppCompatRadioButton>(R.id.sync_edit_note_radio_btn)
            findViewById<AppCompatButton>(R.id.btn).throttleClick().subscribeAutoDispose {
                when {
                    syncNoteRadioBtn.isChecked -> {
                        common(Server.mainTaskBatch(TaskBatch(mCheckedIds.filterNotNull(), mSelectType, 1, 2)), {
                            toast(activity, "批量处理成功")
                            dialog.dismiss()
                            refresh()
                        })
                    }
                    syncEditNoteRadioBtn.isChecked -> {
                        showAddNoteDialog(dialog)
                    }
                    else -> {
                        common(Server.mainTaskBatch(TaskBatch(mCheckedIds.filterNotNull(), mSelectType, 1, 1)), {
                            toast(activity, "批量处理成功")
                            dialog.dismiss()
                            refresh()
                        })
                    }
                }
            }
        }

        /**
         * Both the note dialog and the selection dialog are dismissed only after the server call
         * succeeds. On failure the user keeps the entered fields.
         */
        fun showAddNoteDialog(selectionDialog: MaterialDialog) {
            val addNoteDialog = AddNoteDialog(activity, object : NoteActionListener {
                override fun onAction(dialog: MaterialDialog, noteInfo: RoomNoteInfo) {
                    // The note fields come from the RoomNoteInfo built by AddNoteDialog. The ids
                    // are read from mCheckedIds when the note is submitted, not when the dialog
                    // opened.
                    common(Server.mainTaskBatch(TaskBatch(mCheckedIds.filterNotNull(), mSelectType, 1, 2,
                        container = noteInfo.container, operateType = noteInfo.operateType, medium = noteInfo.medium,
                        reproduction = noteInfo.reproduction, roomPlace = noteInfo.roomPlace, roomRemark = noteInfo.roomRemark)), {
                        toast(activity, "批量处理成功")
                        dialog.dismiss()
                        selectionDialog.dismiss()
                        refresh()
                    })
                }
            })
            addNoteDialog.show()
        }
    }

    /**
     * Receives the note dialog itself, so the callback decides when to dismiss it, for example
     * after a successful request.
     */
    interface NoteActionListener {
        fun onAction(dialog: MaterialDialog, noteInfo: RoomNoteInfo)
    }

    /**
     * Validates and packs the six text fields into a RoomNoteInfo, then hands it to the listener;
     * the dialog never sends anything to the server itself.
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
            findViewById<AppCompatButton>(R.id.btn).throttleClick().subscribeAutoDispose {
                // The operation field is the only required one. Blank text, whitespace included,
                // stops the submit with a warning, while the other fields may be empty strings.
                if (operateEdt.editableText.isBlank()) {
                    warningToast(activity,"请输入操作内容")
                    return@subscribeAutoDispose
                }
                // The first RoomNoteInfo argument is always null here. Each field is passed as its
                // current text.
                listener.onAction(dialog, RoomNoteInfo(null, containerEdt.editableText.toString(),
                    placeEdt.editableText.toString(), remarkEdt.editableText.toString(), operateEdt.editableText.toString(),
                    mediumEdt.editableText.toString(), reproductionEdt.editableText.toString()
                ))
            }
        }
    }
}
