/*
 * Validates and packages the add-note dialog's input when its confirm action fires. A blank
 * operation field stops it with a warning toast. Otherwise all six edit texts are read into a
 * RoomNoteInfo, which goes to the NoteActionListener together with the dialog and the
 * RxRequestCommon.
 */
package com.privebex.beetles.fragment

import android.support.v7.widget.AppCompatEditText
import com.afollestad.materialdialogs.MaterialDialog
import com.privebex.beetles.base.RxRequestCommon
import com.privebex.beetles.base.ToneActivity
import com.privebex.beetles.server.RoomNoteInfo
import com.privebex.beetles.tool.warningToast
import io.reactivex.functions.Consumer

internal class AddNoteConfirmConsumer(private val operateEdt: AppCompatEditText, private val activity: ToneActivity,
                                      private val listener: SpeciesFragment.TaskStateCallback.NoteActionListener,
                                      private val dialog: MaterialDialog, private val rxCommon: RxRequestCommon,
                                      private val containerEdt: AppCompatEditText, private val placeEdt: AppCompatEditText,
                                      private val remarkEdt: AppCompatEditText, private val mediumEdt: AppCompatEditText,
                                      private val reproductionEdt: AppCompatEditText) : Consumer<Unit> {

    override fun accept(t: Unit?) {
        // isBlank also rejects whitespace-only input. The other five fields are not checked and
        // may be sent as empty strings.
        if (operateEdt.editableText.isBlank()) {
            warningToast(activity, "请输入操作内容")
            return
        }

        val container = containerEdt.editableText.toString()
        val place = placeEdt.editableText.toString()
        val remark = remarkEdt.editableText.toString()
        val operateType = operateEdt.editableText.toString()
        val medium = mediumEdt.editableText.toString()
        val reproduction = reproductionEdt.editableText.toString()
        // The first RoomNoteInfo argument is passed as null. Nothing here dismisses the dialog;
        // that is left to the listener, which also makes any request.
        listener.onAction(dialog, rxCommon, RoomNoteInfo(null, container, place, remark,
                operateType, medium, reproduction))
    }
}
