package com.privebex.beetles.activity

import android.annotation.SuppressLint
import android.content.Context
import android.support.v4.content.ContextCompat
import android.support.v7.widget.AppCompatButton
import android.support.v7.widget.AppCompatCheckBox
import android.support.v7.widget.AppCompatTextView
import android.view.View
import android.widget.LinearLayout
import com.daimajia.swipe.SwipeLayout
import com.privebex.beetles.R
import com.privebex.beetles.base.ToneActivity
import com.privebex.beetles.base.ToneAdapter
import com.privebex.beetles.base.ToneHolder

@SuppressLint("SetTextI18n")
class DeliveryRoomManagerActivity : ToneActivity() {

    open class DeliveryRoomHolder(itemView: View) : ToneHolder(itemView)

    @SuppressLint("CutPasteId")
    open class SpeciesDetailHolder(itemView: View) : DeliveryRoomHolder(itemView){
        //####################分配房间UI#################
        val deliveryRoomBtn: AppCompatButton = itemView.findViewById(R.id.delivery_room_btn)
        val dataOverviewBtn: AppCompatButton = itemView.findViewById(R.id.data_overview_btn)
        val parentInfoBtn: AppCompatButton = itemView.findViewById(R.id.parent_info_btn)
        val roomNoteBtn: AppCompatButton = itemView.findViewById(R.id.room_note_btn)
        val matterBtn: AppCompatButton = itemView.findViewById(R.id.matter_btn)

        val deliveryRoomNoTv: AppCompatTextView = itemView.findViewById(R.id.delivery_room_no_tv)
        val originPlaceTv: AppCompatTextView = itemView.findViewById(R.id.origin_place_tv)
        val placeTv: AppCompatTextView = itemView.findViewById(R.id.place_tv)
        val taskDoneTv: AppCompatTextView = itemView.findViewById(R.id.task_done_tv)
        val taskTodoTv: AppCompatTextView = itemView.findViewById(R.id.task_todo_tv)
        val taskExtraTv: AppCompatTextView = itemView.findViewById(R.id.task_extra_tv)

        val swipeLayout: SwipeLayout = itemView.findViewById(R.id.swipe_layout)
        val deleteBtn: AppCompatButton = itemView.findViewById(R.id.delete_btn)

        val btnGroupLayout: LinearLayout = itemView.findViewById(R.id.btn_group_layout)
        val completeTypeBtn: AppCompatButton = itemView.findViewById(R.id.complete_type_btn)
        val timerTypeBtn: AppCompatButton = itemView.findViewById(R.id.timer_type_btn)
        val urgentTypeBtn: AppCompatButton = itemView.findViewById(R.id.urgent_type_btn)

        val selectCheckBox: AppCompatCheckBox = itemView.findViewById(R.id.select_check_box)
    }

    inner class SpeciesDetailAdapter(context: Context) : ToneAdapter<DeliveryRoomBean, DeliveryRoomHolder>(context) {

        private var mShowCheckBox = false

        private val mPrimaryColor = ContextCompat.getColor(context, R.color.colorPrimary)

        // 每个位置是否选中
        var mSelectedPositions = mutableListOf<Boolean>()

        /**
         * This is true when any flag is set. An empty list gives false.
         */
        fun hasSelected() = !mSelectedPositions.all { !it }

        fun setSelectedPosition(positions: MutableList<Boolean>) {
            // The caller's list is stored as is, not copied, so later changes to it show up here.
            mSelectedPositions = positions
            notifyDataSetChanged()
        }

        /**
         * With `auto` false the caller must refresh the list itself.
         */
        fun selectAllOrNot(selectAll: Boolean, auto: Boolean = true) {
            mSelectedPositions = data.map {
                selectAll
            }.toMutableList()
            if (auto) notifyDataSetChanged()
        }

        // 获取已选的实例
        fun getSelectedMap(): Map<Int, DeliveryRoomBean> {
            val list = HashMap<Int, DeliveryRoomBean>()
            mSelectedPositions.forEachIndexed { index, b ->
                if (b) list[index] = data[index]
            }

            return list
        }

        // 显示或隐藏CheckBox
        fun showCheckBox(isShow: Boolean = true) {
            mShowCheckBox = isShow
            notifyDataSetChanged()
        }

        // 房间集合变化时清空选中状态
        override fun setData(data: List<DeliveryRoomBean>, auto: Boolean) {
            // Selection survives only if the type-1 rooms keep the same ids. Here `room!!` throws
            // when a type-1 item has no room.
            val originRooms = getData().filter { it.type == 1 }.map { it.room!! }
            val currentRooms = data.filter { it.type == 1 }.map { it.room!! }
            if ((originRooms.size != currentRooms.size)) {
                mSelectedPositions = data.map { false }.toMutableList()
            } else {
                val currentIdSet = HashSet<Any?>()
                currentIdSet.addAll(originRooms.map { it.id })
                currentIdSet.addAll(currentRooms.map { it.id })
                // The union of old and new ids matches the new count only when both sets hold the
                // same ids. For example, old {1,2} and new {2,3} give a union of 3, not 2, so
                // selection resets. When kept, flags stay by position, not by id.
                if (currentIdSet.size != currentRooms.size) {
                    mSelectedPositions = data.map { false }.toMutableList()
                }
            }
            // The flags are updated before `super.setData`, so a refresh triggered by `auto`
            // already sees them.
            super.setData(data, auto)

        }

        override fun add(t: DeliveryRoomBean) {
            // Each insert or remove below mirrors the data change on the flags first, so both
            // lists keep the same length and order.
            mSelectedPositions.add(false)
            super.add(t)
        }

        override fun addAll(t: List<DeliveryRoomBean>) {
            mSelectedPositions.addAll(t.map { false })
            super.addAll(t)
        }

        override fun addFirst(t: DeliveryRoomBean) {
            mSelectedPositions.add(0, false)
            super.addFirst(t)
        }

        override fun add(index: Int, t: DeliveryRoomBean, auto: Boolean) {
            mSelectedPositions.add(index, false)
            super.add(index, t, auto)
        }

        override fun addAll(index: Int, t: List<DeliveryRoomBean>, auto: Boolean) {
            mSelectedPositions.addAll(index, t.map { false })
            super.addAll(index, t, auto)
        }

        override fun remove(index: Int, auto: Boolean) {
            mSelectedPositions.removeAt(index)
            super.remove(index, auto)
        }

        override fun removeAll(start: Int, end: Int, auto: Boolean) {
            // `end` is exclusive, matching `subList`.
            mSelectedPositions.subList(start, end).clear()
            super.removeAll(start, end, auto)
        }

        /**
         * The view type is the bean's `type`, and type-1 beans are the ones holding a room.
         */
        override fun getItemViewType(position: Int): Int = getItem(position).type
    }

}
