package com.privebex.beetles.activity

import android.annotation.SuppressLint
import android.graphics.Rect
import android.support.v4.content.ContextCompat
import android.support.v7.widget.AppCompatButton
import android.support.v7.widget.AppCompatTextView
import android.support.v7.widget.RecyclerView
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.ViewGroup
import com.afollestad.materialdialogs.MaterialDialog
import com.daimajia.swipe.SwipeLayout
import com.jakewharton.rxbinding3.view.clicks
import com.privebex.beetles.R
import com.privebex.beetles.base.RxRequestCommon
import com.privebex.beetles.base.ToneActivity
import com.privebex.beetles.base.ToneAdapter
import com.privebex.beetles.base.ToneHolder
import com.privebex.beetles.server.DeliveryRoom
import com.privebex.beetles.server.RoomNoteInfo
import com.privebex.beetles.tool.throttleClick
import com.privebex.beetles.util.Dates
import razerdp.basepopup.BasePopupWindow
import java.util.concurrent.TimeUnit

@SuppressLint("SetTextI18n")
class DeliveryRoomManagerActivity : ToneActivity() {

    companion object {
        private const val DELIVERY_ROOM_TYPE = 1//产室
        private const val NOTE_ROOM_TYPE = 2//笔记
    }


    inner class SpeciesDetailAdapter : ToneAdapter() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DeliveryRoomHolder {
            return when (viewType) {
                //产室详情
                DELIVERY_ROOM_TYPE -> SpeciesDetailHolder(
                    inflateItemView(
                        R.layout.item_species_beetle_detail,
                        parent
                    )
                ).apply {
                    swipeLayout.addDrag(SwipeLayout.DragEdge.Left, deleteBtn)
                    swipeLayout.addDrag(SwipeLayout.DragEdge.Right, btnGroupLayout)

                    // Closed without animation because the view is not shown yet.
                    swipeLayout.close(false)
                    // Click handlers are attached once per holder, not per bind. They get the
                    // holder and adapter rather than a data item, so any row data must be looked
                    // up at click time.
                    throttleClick(deliveryRoomBtn).subscribe(DeliveryRoomClick(this, this@SpeciesDetailAdapter))
                    throttleClick(dataOverviewBtn).subscribe(DataOverviewClick(this, this@SpeciesDetailAdapter))
                    throttleClick(parentInfoBtn).subscribe(ParentInfoClick(this, this@SpeciesDetailAdapter))
                    throttleClick(roomNoteBtn).subscribe(RoomNoteClick(this, this@SpeciesDetailAdapter))
                    throttleClick(matterBtn).subscribe(MatterClick(this, this@SpeciesDetailAdapter))
                    throttleClick(deleteBtn).subscribe(DeleteClick(this, this@SpeciesDetailAdapter))
                    throttleClick(completeTypeBtn).subscribe(CompleteTypeClick(this, this@SpeciesDetailAdapter))
                    throttleClick(timerTypeBtn).subscribe(TimerTypeClick(this, this@SpeciesDetailAdapter))
                    throttleClick(urgentTypeBtn).subscribe(UrgentTypeClick(this, this@SpeciesDetailAdapter))
                    selectCheckBox.setOnCheckedChangeListener(CheckedChangeListener(this, this@SpeciesDetailAdapter))
                }
                //笔记
                NOTE_ROOM_TYPE -> NoteHolder(
                    inflateItemView(
                        R.layout.item_delivery_room_note,
                        parent
                    )
                ).apply {
                    throttleClick(addBtn).subscribe(AddNoteClick(this, this@SpeciesDetailAdapter))
                }

                else -> {
                    // Only the room and note types are supported.
                    throw IllegalStateException("非法的视图类型,请检查")
                }
            }
        }

        /**
         * 找到对应产室项的最后一个位置（下一个产室项之前），用来区分产室数组与笔记数组的范围
         */
        fun findRoomLastPosition(position: Int): Int {
            // Returns the index just before the next room item, or the last index if no room item
            // follows. For types [room, note, note, room], position 0 gives 2 and position 3 gives
            // 3.
            val itemCount = itemCount
            val size = itemCount - 1
            (position + 1 until itemCount).forEach {
                if (getItemViewType(it) == DELIVERY_ROOM_TYPE) {
                    return@findRoomLastPosition it - 1
                }
            }
            return size
        }

        fun getRoomData(position: Int): DeliveryRoom {
            // The item at this position must be a DeliveryRoomBean with a non-null room, or this
            // throws.
            return (getItem(position) as DeliveryRoomBean).room!!
        }

        private fun getNoteData(position: Int): List<RoomNoteBean> {
            // Needs a DeliveryRoomBean with non-null notes.
            return (getItem(position) as DeliveryRoomBean).notes!!
        }


        override fun onBindViewHolder(holder: DeliveryRoomHolder, position: Int) {
            val viewType = getItemViewType(position)
            when (viewType) {
                //产室详情
                DELIVERY_ROOM_TYPE -> {
                    (holder as SpeciesDetailHolder).apply {
                        // Recycled holders may still be swiped open from an earlier row, so each
                        // bind closes the swipe.
                        swipeLayout.close(true)
                        val room = getRoomData(position)
                        deliveryRoomNoTv.text = room.number
                        originPlaceTv.text = "产地:" + room.originPlace
                        // A null or blank place leaves the text empty instead of showing the label
                        // alone.
                        placeTv.text = room.place?.takeIf {
                            it.isNotBlank()
                        }?.let {
                            "位置:$it"
                        } ?: ""
                        taskDoneTv.text = "已完成:${room.doneNum}件"
                        taskTodoTv.text = "未完成:${room.undoneNum}件"

                        // When state is 3 the completion word is left out. A zero notesDate gives
                        // a full-width blank placeholder.
                        val part1 = if (room.notesDate != 0L) Dates.formatStyle3(room.notesDate) + " " + (if (room.state != 3) "完成" else "") + room.notesOperation else "　　　　　　"
                        var part2 = when (room.isTask) {
                            1 -> "预计${Dates.formatStyle3(room.nextTiming)}开挖"
                            2 -> Dates.formatStyle3(room.timing) + room.content
                            3 -> room.content
                            else -> "　　　　　　"
                        }
                        // A finished room (state 3) blanks the task part whatever isTask is.
                        if (room.state == 3) part2 = "　　　　　　"
                        val part3 = part1 + "　|　" + part2

                        val spannableString = SpannableString(part3)
                        // Only the trailing part2 is colored. For part1 "AB", the six-character
                        // separator and part2 "xyz", the span runs from length 11 - 3 = 8 to 11.
                        spannableString.setSpan(ForegroundColorSpan(mPrimaryColor), spannableString.length - part2.length, spannableString.length, 0)
                        taskExtraTv.text = spannableString

                        // Only type 4, 2 or 3 selects a button; any other type leaves all three
                        // unselected.
                        completeTypeBtn.isSelected = room.type == 4
                        timerTypeBtn.isSelected = room.type == 2
                        urgentTypeBtn.isSelected = room.type == 3

                        roomNoteBtn.isSelected = room.roomSelect

                        // INVISIBLE rather than GONE keeps the checkbox's space, so row content
                        // does not shift when selection mode toggles.
                        selectCheckBox.visibility = if (!mShowCheckBox) View.INVISIBLE else View.VISIBLE
                        // mSelectedPositions needs an entry for every adapter position, or this
                        // throws IndexOutOfBoundsException.
                        selectCheckBox.isChecked = mSelectedPositions[position]


                        when (room.state) {
                            1 -> deliveryRoomBtn.text = "正在繁殖"
                            2 -> deliveryRoomBtn.text = "待开挖"
                            3 -> deliveryRoomBtn.text = "繁殖结束"
                            else -> deliveryRoomBtn.text = "产房状态"
                        }
                    }
                }
                //笔记列表
                NOTE_ROOM_TYPE -> {
                    (holder as NoteHolder).apply {
                        // Each bind hands the inner adapter a new mutable copy of the notes.
                        adapter.setData(getNoteData(position).toMutableList())
                        object : RecyclerView.ItemDecoration() {
                            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                                outRect.top = holder.itemView.resources.getDimensionPixelOffset(R.dimen.dp10)
                            }
                        }
                    }
                }
            }
        }

        /**
         * 各位置产房的选中状态
         */
        var mSelectedPositions: MutableList<Boolean> = mutableListOf()
        private var mShowCheckBox = false
        /**
         * The color is read once, when the adapter is built.
         */
        private val mPrimaryColor = ContextCompat.getColor(this@DeliveryRoomManagerActivity, R.color.primary_color)
    }


    open class DeliveryRoomHolder constructor(itemView: View) : ToneHolder(itemView)


    class StateUpdateCallback constructor(
        val data: DeliveryRoom,
        val selectView: AppCompatButton,
        val cb: OnStateUpdateCallback
    ) : BasePopupWindow.OnDismissListener(), BasePopupWindow.OnBeforeShowCallback {


        private var mRxCommon: RxRequestCommon? = null//RXjava的能力

        /**
         * Clears the subscriptions made in onBeforeShow, so a later show starts fresh, and
         * deselects the anchor button.
         */
        override fun onDismiss() {
            mRxCommon?.clear()
            selectView.isSelected = false
        }


        override fun onBeforeShow(contentView: View?, anchorView: View?, hasShowAnimate: Boolean): Boolean {
            contentView?.let {
                // A new RxRequestCommon is made on every show.
                mRxCommon = RxRequestCommon(it.context)
                selectView.isSelected = true
                contentView.findViewById<AppCompatTextView>(R.id.title_tv).text = data.number

                refreshData(contentView, data.state)

                //更改状态
                mRxCommon?.apply {
                    // throttleFirst drops repeat taps within 200 ms.
                    add(contentView.findViewById<AppCompatButton>(R.id.breeding_btn).clicks().throttleFirst(200, TimeUnit.MILLISECONDS).subscribe(BreedingClick(this@StateUpdateCallback, contentView)))
                }
                mRxCommon?.apply {
                    add(contentView.findViewById<AppCompatButton>(R.id.to_be_excavated_btn).clicks()
                        .throttleFirst(
                            200,
                            TimeUnit.MILLISECONDS
                        ).subscribe(ToBeExcavatedClick(this@StateUpdateCallback, contentView))
                    )
                }
                mRxCommon?.apply {
                    add(contentView.findViewById<AppCompatButton>(R.id.end_of_breeding_btn).clicks().throttleFirst(200, TimeUnit.MILLISECONDS).
                        subscribe(EndOfBreedingClick(this@StateUpdateCallback, contentView)))
                }

                // Returning true lets the popup show.
                return true
            }
            // The popup cannot show without a content view.
            throw NullPointerException()
        }


        /**
         * Besides the buttons, this writes the state back into data.
         */
        fun refreshData(content: View, state: Int) {
            content.apply {
                findViewById<AppCompatButton>(R.id.breeding_btn).isSelected = state == 1
                findViewById<AppCompatButton>(R.id.to_be_excavated_btn).isSelected = state == 2
                findViewById<AppCompatButton>(R.id.end_of_breeding_btn).isSelected = state == 3
                data.state = state
            }
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // 系列接口回调
    ///////////////////////////////////////////////////////////////////////////
    interface TaskActionListener {
        fun onAction(dialog: MaterialDialog)
    }

    interface NoteActionListener {
        fun onAction(dialog: MaterialDialog, rxCommon: RxRequestCommon, noteInfo: RoomNoteInfo)
    }

    interface OnStateUpdateCallback {
        fun onAction(state: Int)
    }
}
