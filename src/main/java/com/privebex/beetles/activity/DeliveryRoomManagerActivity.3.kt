package com.privebex.beetles.activity

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.support.v7.widget.AppCompatButton
import android.support.v7.widget.AppCompatEditText
import android.support.v7.widget.AppCompatRadioButton
import android.support.v7.widget.AppCompatTextView
import android.support.v7.widget.ListPopupWindow
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout

import com.afollestad.materialdialogs.MaterialDialog
import com.jakewharton.rxbinding3.view.clicks
import com.privebex.beetles.R
import com.privebex.beetles.base.RxRequestCommon
import com.privebex.beetles.base.ToneActivity
import com.privebex.beetles.server.DeliveryRoomAdd
import com.privebex.beetles.server.RoomNoteInfo
import com.privebex.beetles.server.Server
import com.privebex.beetles.tool.navigateForResult
import com.privebex.beetles.tool.navigateTo
import com.privebex.beetles.tool.throttleClick
import com.privebex.beetles.tool.toast
import com.privebex.beetles.tool.warningToast
import com.privebex.beetles.tool.bus.RxBus
import com.tbruyelle.rxpermissions2.RxPermissions
import com.yzq.zxinglibrary.android.CaptureActivity
import io.reactivex.functions.Consumer

import java.text.DecimalFormat
import java.util.Calendar
import java.util.Locale
import java.util.concurrent.TimeUnit
import kotlin.jvm.internal.Ref

/**
 * 产房
 */
@SuppressLint("SetTextI18n")
class DeliveryRoomManagerActivity : ToneActivity() {
    private lateinit var mPopup: ListPopupWindow

    private fun checkAddDeliveryRoomArgus(contentView: View): Boolean {
        val numberNumberedEdt = contentView.findViewById<AppCompatEditText>(R.id.number_numbered_edt)
        // Only empty input is rejected here. Whitespace-only input passes, unlike the place and
        // count checks below.
        if (numberNumberedEdt.length() < 1) {
            warningToast(this, "编号:请输入1~10位字母、数字、符号")
            return false
        }

        val originPlaceEdt = contentView.findViewById<AppCompatEditText>(R.id.origin_place_edt)
        if (originPlaceEdt.editableText.isNullOrBlank()) {
            warningToast(this, "产地:请输入产地")
            return false
        }

        val numEdt = contentView.findViewById<AppCompatEditText>(R.id.num_edt)
        if (numEdt.editableText.isNullOrBlank()) {
            warningToast(this, "请输入数字")
            return false
        }

        // This runs only after the blank check above, so toInt never sees empty text. Values below
        // 1 are rejected as a count.
        if (numEdt.editableText.toString().toInt() < 1) {
            warningToast(this, "生成个数:请输入合理的数字")
            return false
        }

        return true
    }

    private fun addDeliveryRoomServer(dialog: MaterialDialog, deliveryRoomAdd: DeliveryRoomAdd) {
        // On success the dialog is closed, this list refreshes, and the species screen is told to
        // refresh through the bus tag. The bus payload is empty.
        common(Server.deliveryRoomAdd(deliveryRoomAdd), Consumer {
            toast(this, "新增产房成功")
            dialog.dismiss()
            mDspRefreshWaiter.autoRefresh()
            RxBus.get().post("com.privebex.beetles.fragment.SpeciesFragment_TAG_AUTO_REFRESH", "")
        })
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.main, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.action_more -> {
                // mPopup is lateinit, so it must be assigned before the menu can be used.
                mPopup.show()
                true
            }
            R.id.action_scan -> {
                // The permission subscription is added to the activity's container. A denial
                // explains the camera use instead of opening the scanner.
                val disposable = RxPermissions(this)
                    .request(Manifest.permission.CAMERA)
                    .subscribe { b ->
                        if (b) {
                            navigateForResult(
                                this,
                                CaptureActivity::class.java,
                                1001
                            )
                        } else {
                            showRequestPermissionDialog(" 获取Camera权限将用于扫码识别功能")
                        }
                    }
                add(disposable)
                true
            }
            else -> {
                super.onOptionsItemSelected(item)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // 1001 must match the request code passed to navigateForResult in the scan action.
        // Cancelled scans and results without data are ignored.
        if (requestCode == 1001 && resultCode == RESULT_OK) {
            data?.apply {
                val codedContent =
                    data.getStringExtra("codedContent") // 解析出的内容
                // Codes with the "cf:" prefix open a single room and the prefix's three characters
                // are dropped, so "cf:A12" becomes "A12". Any other code is sent whole to the
                // product screen.
                if (codedContent.startsWith("cf:")) {     // 产房
                    val intent = Intent(this@DeliveryRoomManagerActivity, DeliverySingleRoomManagerActivity::class.java)
                    val substring = codedContent.substring(3)
                    intent.putExtra("extra_room_number", substring)
                    navigateTo(this@DeliveryRoomManagerActivity, intent)
                } else {     // 产品
                    val intent = Intent(
                        this@DeliveryRoomManagerActivity,
                        MatterManagerActivity::class.java
                    )
                    intent.putExtra("extra_matter_number_data", codedContent)
                    navigateTo(this@DeliveryRoomManagerActivity, intent)
                }
            }
        }
    }

    /**
     * rxCommon is passed along so the listener's request belongs to the dialog's subscription
     * container rather than the activity's.
     */
    interface NoteActionListener {
        fun onAction(dialog: MaterialDialog, rxCommon: RxRequestCommon, noteInfo: RoomNoteInfo)
    }

    fun showAddNoteDialog(activity: ToneActivity, listener: NoteActionListener) {
        val contentView =
            LayoutInflater.from(activity).inflate(R.layout.dialog_delivery_room_note_add, null)
        val rxCommon = RxRequestCommon(activity)
        val mediumEdt = contentView.findViewById<AppCompatEditText>(R.id.medium_edt)
        val containerEdt = contentView.findViewById<AppCompatEditText>(R.id.container_edt)
        val reproductionEdt = contentView.findViewById<AppCompatEditText>(R.id.reproduction_edt)
        val placeEdt = contentView.findViewById<AppCompatEditText>(R.id.place_edt)
        val remarkEdt = contentView.findViewById<AppCompatEditText>(R.id.remark_edt)
        val operateEdt = contentView.findViewById<AppCompatEditText>(R.id.operate_edt)
        val addBtn = contentView.findViewById<AppCompatButton>(R.id.btn)
        // With autoDismiss off, the dialog stays open until the listener dismisses it. The dismiss
        // listener gets rxCommon, which holds the button subscription.
        val dialog = MaterialDialog.Builder(activity)
            .customView(contentView, false)
            .autoDismiss(false)
            .dismissListener(AddNoteDialogDismissListener(rxCommon))
            .show()

        val disposable =
            addBtn.clicks()
                .throttleFirst(200, TimeUnit.MILLISECONDS)
                .subscribe {
                    // Only the operation text is required. The other fields may be empty and are
                    // sent as empty strings.
                    if (operateEdt.editableText.isNullOrBlank()) {
                        warningToast(this, "请输入操作内容")
                        return@subscribe
                    }

                    val containerStr = containerEdt.editableText.toString()
                    val placeStr = placeEdt.editableText.toString()
                    val remarkStr = remarkEdt.editableText.toString()
                    val operateStr = operateEdt.editableText.toString()
                    val mediumStr = mediumEdt.editableText.toString()
                    val reproductionStr = reproductionEdt.editableText.toString()

                    // The first field is null because the note is new. The listener makes the
                    // request and dismisses the dialog itself.
                    listener.onAction(
                        dialog, rxCommon, RoomNoteInfo(
                            null,
                            containerStr,
                            placeStr,
                            remarkStr,
                            operateStr,
                            mediumStr,
                            reproductionStr
                        )
                    )
                }

        rxCommon.add(disposable)
    }

    interface TaskActionListener {
        fun onAction(dialog: MaterialDialog)
    }

    fun showTimerTaskDialog(
        activity: ToneActivity,
        ids: List<String>,
        listener: TaskActionListener
    ) {
        val contentView = LayoutInflater.from(activity)
            .inflate(R.layout.dialog_delivery_room_timer_task, null)
        val rxCommon = RxRequestCommon(activity)
        val radioBtnA = contentView.findViewById<AppCompatRadioButton>(R.id.radio_1_btn)
        val radioBtnB = contentView.findViewById<AppCompatRadioButton>(R.id.radio_2_btn)
        val radioBtnC = contentView.findViewById<AppCompatRadioButton>(R.id.radio_3_btn)
        val radioBtnD = contentView.findViewById<AppCompatRadioButton>(R.id.radio_4_btn)
        val radioBtnDIY = contentView.findViewById<AppCompatRadioButton>(R.id.radio_diy_btn)
        val datePickerTv = contentView.findViewById<AppCompatTextView>(R.id.date_picker_tv)
        val diyEdt = contentView.findViewById<AppCompatEditText>(R.id.diy_edt)

        val radioButtons =
            arrayOf(radioBtnA, radioBtnB, radioBtnC, radioBtnD, radioBtnDIY)
        radioButtons.forEach {
            val disposable = it.clicks()
                .throttleFirst(200, TimeUnit.MILLISECONDS)
                .subscribe(TimerRadioClickListener(it, radioButtons))

            rxCommon.add(disposable)
        }

        // Calendar.MONTH is zero-based, so the displayed month adds 1 and the stored month does
        // not. A date on March 5 is kept as month 2 and shown as "-03-05", padded by the "00"
        // format.
        val calendar = Calendar.getInstance(Locale.CHINA)
        val year = calendar.get(Calendar.YEAR)
        val month = calendar.get(Calendar.MONTH)
        val day = calendar.get(Calendar.DAY_OF_MONTH)
        val decimalFormat = DecimalFormat("00")
        // Shared with the date picker and the positive callback, which both see later changes
        val datePickerYear = Ref.IntRef()
        datePickerYear.element = year
        val datePickerMonth = Ref.IntRef()
        datePickerMonth.element = month
        val datePickerDay = Ref.IntRef()
        datePickerDay.element = day

        datePickerTv.text =
            datePickerYear.element.toString() + "-" + decimalFormat.format(datePickerMonth.element + 1) + "-" + decimalFormat.format(
                datePickerDay.element
            )

        // The listener gets today's year, month and day as plain values, and the shared refs
        // separately. The refs hold the current pick, and the label is rewritten from them.
        val disposable = datePickerTv.clicks()
            .throttleFirst(200, TimeUnit.MILLISECONDS)
            .subscribe(
                TimerDatePickerClickListener(
                    activity = activity,
                    datePickerYear = datePickerYear,
                    datePickerMonth = datePickerMonth,
                    datePickerDay = datePickerDay,
                    datePickerTv = datePickerTv,
                    decimalFormat = decimalFormat,
                    year = year,
                    month = month,
                    day = day
                )
            )

        rxCommon.add(disposable)
        val timerRadioSelection = TimerRadioSelection(radioButtons)
        val timerDiyReset = TimerDiyInputReset(radioBtnDIY, diyEdt)
        // With autoDismiss off, pressing the positive button leaves the dialog open. The positive
        // callback decides whether to close it after checking the selection and the custom input.
        MaterialDialog.Builder(activity)
            .customView(contentView, false)
            .autoDismiss(false)
            .positiveText(R.string.dialog_positive_text)
            .onPositive(
                TimerTaskPositiveCallback(
                    timerRadioSelection,
                    activity,
                    diyEdt,
                    radioBtnDIY,
                    datePickerYear,
                    datePickerMonth,
                    datePickerDay,
                    ids,
                    timerDiyReset,
                    listener
                )
            )
            .dismissListener(TimerTaskDismissListener(rxCommon))
            .show()
    }

    fun showUrgentTaskDialog(
        activity: ToneActivity,
        ids: List<String>,
        listener: TaskActionListener
    ) {
        val contentView = LayoutInflater.from(activity)
            .inflate(R.layout.dialog_delivery_room_urgent_task, null)
        val rxCommon = RxRequestCommon(activity)
        val urgentBtnA = contentView.findViewById<AppCompatButton>(R.id.urgent_btn_A)
        val urgentBtnB = contentView.findViewById<AppCompatButton>(R.id.urgent_btn_B)
        val urgentBtnC = contentView.findViewById<AppCompatButton>(R.id.urgent_btn_C)
        // 加急任务按钮列表
        val urgentButtons = arrayOf(urgentBtnA, urgentBtnB, urgentBtnC)
        // Each listener gets the whole button array, not only its own button.
        urgentButtons.forEach {
            val disposable = it.clicks()
                .throttleFirst(200, TimeUnit.MILLISECONDS)
                .subscribe(UrgentButtonClickListener(it, urgentButtons))

            rxCommon.add(disposable)
        }

        val radioBtnA = contentView.findViewById<AppCompatRadioButton>(R.id.radio_1_btn)
        val radioBtnB = contentView.findViewById<AppCompatRadioButton>(R.id.radio_2_btn)
        val radioBtnC = contentView.findViewById<AppCompatRadioButton>(R.id.radio_3_btn)
        val radioBtnD = contentView.findViewById<AppCompatRadioButton>(R.id.radio_4_btn)
        val radioBtnDIY = contentView.findViewById<AppCompatRadioButton>(R.id.radio_diy_btn)
        val diyEdt = contentView.findViewById<AppCompatEditText>(R.id.diy_edt)

        // 定时任务按钮列表
        val radioButtons =
            arrayOf(radioBtnA, radioBtnB, radioBtnC, radioBtnD, radioBtnDIY)
        // The radio group uses its own listener type, separate from the urgent buttons above. Each
        // listener gets the full array.
        radioButtons.forEach {
            val disposable = it.clicks()
                .throttleFirst(200, TimeUnit.MILLISECONDS)
                .subscribe(UrgentRadioClickListener(it, radioButtons))

            rxCommon.add(disposable)
        }

        // The selection and reset helpers share the same button instances that the click listeners
        // act on. The positive callback reads and clears the same views the user touched.
        val urgentSelection = UrgentButtonsSelection(urgentButtons)
        val radioSelection = UrgentRadioSelection(radioButtons)

        val buttonsReset = UrgentButtonsReset(urgentBtnA, urgentBtnB, urgentBtnC)
        val radioReset = UrgentDiyInputReset(radioBtnDIY, diyEdt)

        MaterialDialog.Builder(activity)
            .customView(contentView, false)
            .autoDismiss(false)
            .positiveText(R.string.dialog_positive_text)
            .onPositive(
                UrgentTaskPositiveCallback(
                    urgentSelection,
                    activity,
                    radioSelection,
                    diyEdt,
                    radioBtnDIY,
                    ids,
                    buttonsReset,
                    radioReset,
                    listener
                )
            )
            .dismissListener(UrgentTaskDismissListener(rxCommon))
            .show()
    }

    fun showSelectionDialog(
        activity: ToneActivity,
        ids: List<String>,
        listener: TaskActionListener
    ) {
        val contentView =
            LayoutInflater.from(activity).inflate(R.layout.dialog_task_selection, null)
        val radioBtnSyncNote = contentView.findViewById<AppCompatRadioButton>(R.id.sync_note_radio_btn)
        val radioBtnEditNote = contentView.findViewById<AppCompatRadioButton>(R.id.sync_edit_note_radio_btn)
        val operatingLayout = contentView.findViewById<LinearLayout>(R.id.operating_layout)
        // The operation input area is always shown in this dialog.
        operatingLayout.visibility = View.VISIBLE
        val operatingEdt = contentView.findViewById<AppCompatEditText>(R.id.operating_edt)
        // Checking or unchecking the edit-note option drives the operation input.
        radioBtnEditNote.setOnCheckedChangeListener(OperatingEditToggleListener(operatingEdt))

        val confirmBtn = contentView.findViewById<AppCompatButton>(R.id.btn)
        val rxCommon = RxRequestCommon(activity)
        // This dialog keeps the default autoDismiss, unlike the task dialogs.
        val dialog = MaterialDialog.Builder(activity)
            .customView(contentView, false)
            .dismissListener(SelectionDismissListener(rxCommon))
            .show()

        // The confirm button uses the throttleClick extension rather than an explicit
        // throttleFirst. The subscription is tied to rxCommon, which the dismiss listener
        // receives.
        val disposable = confirmBtn.throttleClick().subscribe(
            SelectionConfirmClickListener(
                this,
                radioBtnSyncNote,
                rxCommon,
                ids,
                operatingEdt,
                listener,
                dialog,
                radioBtnEditNote,
                activity
            )
        )
        rxCommon.add(disposable)
    }
}
