package com.privebex.beetles.activity

import android.annotation.SuppressLint
import android.content.Context
import android.support.v7.widget.AppCompatButton
import android.support.v7.widget.AppCompatEditText
import android.support.v7.widget.AppCompatTextView
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import com.afollestad.materialdialogs.MaterialDialog
import com.privebex.beetles.R
import com.privebex.beetles.base.RxRequestCommon
import com.privebex.beetles.base.ToneActivity
import com.privebex.beetles.base.ToneAdapter
import com.privebex.beetles.base.ToneHolder
import com.privebex.beetles.server.DeliveryRoom
import com.privebex.beetles.server.RoomNoteInfo
import com.privebex.beetles.tool.throttleClick
import com.privebex.beetles.view.MaxHeightRecyclerView

/**
 * Add-room-note dialog and its callback types, the room and note data holders, and the
 * list holders and adapter used to display delivery room notes.
 */
@SuppressLint("SetTextI18n")
class DeliveryRoomManagerActivity : ToneActivity() {

    /**
     * A fun interface so callers can pass a lambda.
     */
    fun interface RoomNoteActionListener {
        fun onAction(dialog: MaterialDialog, rxCommon: RxRequestCommon, noteInfo: RoomNoteInfo)
    }

    interface AnimationEndListener {
        fun onAnimationEnd()
    }

    /**
     * No-op listener for callers that need no end-of-animation action.
     */
    private class SimpleAnimationEndListener : AnimationEndListener {
        override fun onAnimationEnd() {
        }
    }

    /**
     * Notes default to an empty list but may still be set to null.
     */
    data class DeliveryRoomBean(
        val type: Int = 1,
        var room: DeliveryRoom? = null,
        var notes: List<RoomNoteBean>? = emptyList()
    )

    data class RoomNoteBean(
        val date: String,
        val operate: String,
        val medium: String,
        val container: String,
        val reproduction: String,
        val remark: String
    )

    open class DeliveryRoomHolder(itemView: View) : ToneHolder(itemView)

    open class NoteHolder(itemView: View) : DeliveryRoomHolder(itemView) {

        val addBtn = itemView.findViewById<AppCompatButton>(R.id.add_btn)
        val noteRecyclerView = itemView.findViewById<MaxHeightRecyclerView>(R.id.note_recycler_view)
        /**
         * Each NoteHolder owns its own adapter, so rows bound to different rooms never share note
         * lists.
         */
        val adapter = NoteAdapter(itemView.context)

        init {
            noteRecyclerView.layoutManager = LinearLayoutManager(itemView.context)
            noteRecyclerView.adapter = adapter
        }

    }

    class NoteItemHolder(itemView: View) : ToneHolder(itemView) {

        private val dateTv = itemView.findViewById<AppCompatTextView>(R.id.date_tv)
        private val operateTv = itemView.findViewById<AppCompatTextView>(R.id.operate_tv)
        private val mediumTv = itemView.findViewById<AppCompatTextView>(R.id.medium_tv)
        private val containerTv = itemView.findViewById<AppCompatTextView>(R.id.container_tv)
        private val reproductionTv = itemView.findViewById<AppCompatTextView>(R.id.reproduction_tv)
        private val remarkTv = itemView.findViewById<AppCompatTextView>(R.id.remark_tv)

        fun bindView(note: RoomNoteBean, select: Boolean) {
            dateTv.isSelected = select
            operateTv.isSelected = select
            mediumTv.isSelected = select
            containerTv.isSelected = select
            reproductionTv.isSelected = select

            dateTv.text = note.date
            operateTv.text = note.operate
            mediumTv.text = note.medium
            containerTv.text = note.container
            reproductionTv.text = note.reproduction
            remarkTv.text = note.remark
        }

    }

    class NoteAdapter(context: Context) : ToneAdapter<RoomNoteBean, NoteItemHolder>(context) {

        override fun onCreateViewHolder(parent: ViewGroup, position: Int) =
            NoteItemHolder(inflateItemView(R.layout.content_delivery_room_note_item, parent))

        /**
         * The OR sets the lowest bit, so only even positions change, e.g. 2 or 1 = 3 != 2 gives
         * selected, while 3 or 1 = 3 gives unselected.
         */
        override fun onBindViewHolder(holder: NoteItemHolder, position: Int) {
            // Even rows are drawn selected
            holder.bindView(getItem(position), position.or(1) != position)
        }

    }

    private fun showAddRoomNoteDialog(activity: ToneActivity, listener: RoomNoteActionListener) {
        val dialogView =
            LayoutInflater.from(activity).inflate(R.layout.dialog_delivery_room_note_add, null)
        val common = RxRequestCommon(activity)

        val mediumEdt = dialogView.findViewById<AppCompatEditText>(R.id.medium_edt)
        val containerEdt = dialogView.findViewById<AppCompatEditText>(R.id.container_edt)
        val reproductionEdt = dialogView.findViewById<AppCompatEditText>(R.id.reproduction_edt)
        val dateEdt = dialogView.findViewById<AppCompatEditText>(R.id.date_edt)
        val remarkEdt = dialogView.findViewById<AppCompatEditText>(R.id.remark_edt)
        val operateEdt = dialogView.findViewById<AppCompatEditText>(R.id.operate_edt)
        val addBtn = dialogView.findViewById<AppCompatButton>(2131361913)

        // Auto-dismiss is off so a failed or empty submission leaves the dialog open; the listener
        // receives the dialog and decides when to dismiss it. Dismissing it disposes common, which
        // holds the click subscription added below.
        val dialog = MaterialDialog.Builder(activity)
            .customView(dialogView, false)
            .autoDismiss(false)
            .dismissListener { common.dispose() }
            .show()

        // Throttled so rapid taps do not submit the same note several times.
        val disposable = addBtn.throttleClick().subscribe {
            val operate = operateEdt.text.toString()
            // Operation is the only required field; when empty the field's hint is shown as a
            // toast and the listener is not called.
            if (operate.isEmpty()) {
                Toast.makeText(activity, operateEdt.hint, Toast.LENGTH_SHORT).show()
                return@subscribe
            }
            listener.onAction(dialog, common, RoomNoteInfo().apply {
                operation = operate
                cage = containerEdt.text.toString()
                dateTime = dateEdt.text.toString()
                remark = remarkEdt.text.toString()
                medium = mediumEdt.text.toString()
                // A blank, non-numeric or out-of-range entry gives a null total rather than
                // throwing.
                total = reproductionEdt.text.toString().toIntOrNull()
            })
        }

        common.add(disposable)
    }

}
