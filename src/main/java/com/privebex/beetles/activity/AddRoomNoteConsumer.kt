/*
 * Checks the room-note form when its Rx event fires and, if the operation field has text, builds a
 * RoomNoteInfo from all six text fields and passes it to the listener with the dialog and request
 * holder. The emitted value itself is ignored, so any event runs the same check.
 */
package com.privebex.beetles.activity

import android.support.v7.widget.AppCompatEditText

import com.afollestad.materialdialogs.MaterialDialog
import com.privebex.beetles.base.RxRequestCommon
import com.privebex.beetles.base.ToneActivity
import com.privebex.beetles.server.RoomNoteInfo
import com.privebex.beetles.tool.warningToast

import io.reactivex.functions.Consumer

/**
 * 添加房间记录的消费者
 */
class AddRoomNoteConsumer<T>(
        val operateEdt: AppCompatEditText,
        val activity: ToneActivity,
        val listener: DeliveryRoomManagerActivity.RoomNoteActionListener,
        val dialog: MaterialDialog,
        val rxCommon: RxRequestCommon,
        val containerEdt: AppCompatEditText,
        val placeEdt: AppCompatEditText,
        val remarkEdt: AppCompatEditText,
        val mediumEdt: AppCompatEditText,
        val reproductionEdt: AppCompatEditText
) : Consumer<T> {
    override fun accept(t: T) {
        // isBlank treats whitespace-only input as empty, so "  " gets a warning toast and no
        // listener call.
        if (this.operateEdt.editableText.isBlank()) {
            this.activity.warningToast("请输入操作内容")
        } else {
            val container = this.containerEdt.editableText.toString()
            val place = this.placeEdt.editableText.toString()
            val remark = this.remarkEdt.editableText.toString()
            val operate = this.operateEdt.editableText.toString()
            val medium = this.mediumEdt.editableText.toString()
            val reproduction = this.reproductionEdt.editableText.toString()
            // The first RoomNoteInfo argument is null, and empty optional fields are sent as empty
            // strings.
            this.listener.onAction(this.dialog, this.rxCommon, RoomNoteInfo(
                    null, container, place, remark, operate, medium, reproduction
            ))
        }
    }
}
