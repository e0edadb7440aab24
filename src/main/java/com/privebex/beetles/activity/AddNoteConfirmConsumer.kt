/*
 * Validates the add-note dialog's input and hands it on. When invoked, it stops with a warning
 * toast if the operation field is blank. Otherwise it reads all six edit texts into a RoomNoteInfo
 * and passes it to the NoteActionListener, together with the dialog and the RxRequestCommon. That
 * listener decides which request to send and when to close the dialog.
 */
package com.privebex.beetles.activity

import android.support.v7.widget.AppCompatEditText
import com.afollestad.materialdialogs.MaterialDialog
import com.privebex.beetles.base.RxRequestCommon
import com.privebex.beetles.base.ToneActivity
import com.privebex.beetles.server.RoomNoteInfo
import com.privebex.beetles.tool.warningToast
import io.reactivex.functions.Consumer

internal class AddNoteConfirmConsumer(
        private val operateEdt: AppCompatEditText,
        private val activity: ToneActivity,
        private val listener: SingleSpeciesActivity.TaskStateCallback.NoteActionListener,
        private val dialog: MaterialDialog,
        private val rxCommon: RxRequestCommon,
        private val containerEdt: AppCompatEditText,
        private val placeEdt: AppCompatEditText,
        private val remarkEdt: AppCompatEditText,
        private val mediumEdt: AppCompatEditText,
        private val reproductionEdt: AppCompatEditText,
) : Consumer<Unit> {
    override fun accept(unit: Unit) {
        // Only the operation field is required, and isBlank also rejects input made only of
        // whitespace; the other five fields may be empty strings.
        if (operateEdt.editableText.isBlank()) {
            activity.warningToast("请输入操作内容")
            return
        }

        val container = containerEdt.editableText.toString()
        val place = placeEdt.editableText.toString()
        val remark = remarkEdt.editableText.toString()
        val operate = operateEdt.editableText.toString()
        val medium = mediumEdt.editableText.toString()
        val reproduction = reproductionEdt.editableText.toString()
        // RoomNoteInfo gets its arguments by position, so they must follow its constructor order;
        // the first one is passed as null.
        listener.onAction(
                dialog, rxCommon,
                RoomNoteInfo(
                        null,
                        container,
                        place,
                        remark,
                        operate,
                        medium,
                        reproduction
                )
        )
    }
}
