/*
 * Shows one delivery room, identified by a room number passed in the launching Intent, with a
 * species header filled by one server call and a pull-to-refresh list of room rows that a
 * DspRefreshWaiter pages in from Server.deliveryRoomPage. SpeciesDetailAdapter renders room rows
 * and note rows, keeps a checkbox flag list in step with its data, and wires each room row's
 * buttons to consumer classes defined alongside it. Those buttons open BasePopupWindow callbacks
 * (DataOverviewCallback, StateUpdateCallback, RoomParentCallback) and MaterialDialogs that gather
 * input and call the server. Each popup and dialog has its own RxRequestCommon, which is cleared
 * on dismiss. An RxBus event under TAG_AUTO_REFRESH reloads the list until onDestroy unregisters
 * it.
 */
package com.privebex.beetles.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.AppCompatButton
import android.support.v7.widget.AppCompatCheckBox
import android.support.v7.widget.AppCompatEditText
import android.support.v7.widget.AppCompatImageView
import android.support.v7.widget.AppCompatRadioButton
import android.support.v7.widget.AppCompatTextView
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.Toolbar
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.LinearLayout

import com.afollestad.materialdialogs.MaterialDialog
import com.daimajia.swipe.SwipeLayout
import com.github.mikephil.charting.charts.HorizontalBarChart
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet
import com.jakewharton.rxbinding3.view.clicks
import com.privebex.beetles.GlideApp
import com.privebex.beetles.R
import com.privebex.beetles.base.RxRequestCommon
import com.privebex.beetles.base.ToneActivity
import com.privebex.beetles.base.ToneAdapter
import com.privebex.beetles.base.ToneHolder
import com.privebex.beetles.base.refresh.DspRefreshWaiter
import com.privebex.beetles.cache.Cache
import com.privebex.beetles.config.Config
import com.privebex.beetles.fragment.AddBeetleParentFragment
import com.privebex.beetles.renderer.RoundRectHoriBarChartRenderer
import com.privebex.beetles.server.AdultData
import com.privebex.beetles.server.BeetleParent
import com.privebex.beetles.server.Data
import com.privebex.beetles.server.DeliveryRoom
import com.privebex.beetles.server.DeliveryRoomPage
import com.privebex.beetles.server.LarvaData
import com.privebex.beetles.server.RoomNoteInfo
import com.privebex.beetles.server.Server
import com.privebex.beetles.tool.Constance
import com.privebex.beetles.tool.bus.Receiver
import com.privebex.beetles.tool.bus.RxBus
import com.privebex.beetles.tool.navigateTo
import com.privebex.beetles.tool.throttleClick
import com.privebex.beetles.tool.toast
import com.privebex.beetles.tool.warningToast
import com.privebex.beetles.util.Dates
import com.privebex.beetles.util.GlideRoundTransform
import com.privebex.beetles.view.MaxHeightRecyclerView
import com.privebex.beetles.view.PrivebexRecyclerView
import com.wajahatkarim3.easyflipview.EasyFlipView

import io.reactivex.Flowable
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function

import java.text.DecimalFormat
import java.util.Calendar
import java.util.Locale
import java.util.concurrent.TimeUnit

import kotlin.jvm.internal.Ref

import razerdp.basepopup.BasePopupWindow

/**
 * Activity for a single room. onCreate only validates the Intent extra and onPostCreate does all
 * loading, so mRoomNumber has to be set before onPostCreate reads it. SetTextI18n is suppressed
 * because row and header texts are built by string concatenation.
 */
@SuppressLint("SetTextI18n")
class DeliverySingleRoomManagerActivity : ToneActivity() {

    /**
     * Keys and codes shared with callers and the bus. TYPE_ROOM and TYPE_NOTES serve both as
     * DeliveryRoomBean.type and as the RecyclerView view types.
     */
    companion object {
        /**
         * Intent extra holding the room number. When it is absent, onCreate warns and schedules
         * the screen to close.
         */
        const val EXTRA_ROOM_NUMBER = "extra_room_number"
        const val SCAN_REQUEST_CODE = 1001
        /**
         * RxBus tag. Any event posted under it makes this screen reload its room list through
         * AutoRefreshReceiver.
         */
        const val TAG_AUTO_REFRESH = "com.privebex.beetles.activity.DeliveryRoomManagerActivity_TAG_AUTO_REFRESH"
        const val TYPE_ROOM = 1
        const val TYPE_NOTES = 2
    }

    /**
     * Room number taken from the Intent. It is lateinit, so it stays unset when the extra was
     * missing and onCreate returned early.
     */
    private lateinit var mRoomNumber: String
    /**
     * Created in onPostCreate. It holds both room rows and note rows in one list.
     */
    lateinit var mAdapter: SpeciesDetailAdapter
    /**
     * Drives paging and pull-to-refresh for the list. AutoRefreshConsumer reaches it through the
     * activity, so it must exist before the first bus event arrives.
     */
    lateinit var mDspRefreshWaiter: DspRefreshWaiter<DeliveryRoom, DeliveryRoomBean>

    /**
     * Sets up the toolbar with an up arrow that finishes the activity, then reads the room number.
     * A missing extra shows a warning toast saying the page will close, and the close goes through
     * delayBackPressed rather than an immediate finish.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_delivery_room_manager)
        val toolBar = findViewById<Toolbar>(R.id.toolbar)
        toolBar.title = ""
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setHomeButtonEnabled(true)
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { finish() }
        val roomNumber = intent.getStringExtra(EXTRA_ROOM_NUMBER)
        if (roomNumber == null) {
            warningToast(this, "没有携带合法的参数，页面即将自动关闭")
            delayBackPressed()
            return
        }
        mRoomNumber = roomNumber
    }

    /**
     * Loading starts here, in a fixed order. First one request fills the species header. Then the
     * list, adapter and refresh waiter are built, the first load runs, and the bus receiver is
     * registered last, because AutoRefreshConsumer calls mDspRefreshWaiter.
     */
    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        request(Server.speciesGetByNumber(mRoomNumber), Consumer {
            val species = it.data
            // A response without data leaves the header views as the layout defines them.
            if (species != null) {
                GlideApp.with(this)
                    .load(species.imgUrl)
                    .transform(GlideRoundTransform(Constance.rectCornerRadius))
                    .into(findViewById<AppCompatImageView>(R.id.beetle_ic))
                findViewById<AppCompatTextView>(R.id.chinese_name_tv).text = species.chineseName
                findViewById<AppCompatTextView>(R.id.latin_name_tv).text = species.englishName
                findViewById<AppCompatTextView>(R.id.origin_place_tv).text = "产地：${species.originPlace}"
                findViewById<AppCompatTextView>(R.id.create_stamp_tv).text = Dates.formatStyle1(species.createStamp)
            }
        })
        findViewById<PrivebexRecyclerView>(R.id.recycler_view).setEmptyView(R.layout.layout_empty)
        findViewById<PrivebexRecyclerView>(R.id.recycler_view).layoutManager = LinearLayoutManager(this)
        mAdapter = SpeciesDetailAdapter(this)
        findViewById<PrivebexRecyclerView>(R.id.recycler_view).adapter = mAdapter
        findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout).setColorSchemeResources(R.color.colorPrimary)
        // Anonymous waiter. Both fetches ask for rooms of this room number only and leave the
        // other four filters null.
        mDspRefreshWaiter =
                object : DspRefreshWaiter<DeliveryRoom, DeliveryRoomBean>(
                    findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout),
                    findViewById<PrivebexRecyclerView>(R.id.recycler_view)
                ) {
                    // Reloads from page 1 with size rows in a single request. For example, size 40
                    // asks for page 1 with 40 rooms instead of two pages of 20.
                    override fun autoRefresh(size: Int): Flowable<List<DeliveryRoom>> =
                        Server.deliveryRoomPage(
                            null,
                            null,
                            null,
                            null,
                            1,
                            size,
                            mRoomNumber
                        ).map(AutoRefreshMapper)

                    // Fetches one page of 20 rooms. Page numbers start at 1, as in autoRefresh.
                    override fun doRefresh(page: Int): Flowable<List<DeliveryRoom>> =
                        Server.deliveryRoomPage(
                            null,
                            null,
                            null,
                            null,
                            page,
                            20,
                            mRoomNumber
                        ).map(DoRefreshMapper)

                    // Wraps each room as a TYPE_ROOM row. Its notes field keeps the bean default,
                    // an empty list.
                    override fun process(e: DeliveryRoom): DeliveryRoomBean =
                        DeliveryRoomBean(TYPE_ROOM, e)

                }
        // First load of the list.
        mDspRefreshWaiter.autoRefresh()
        // Registered only after the waiter exists, and removed again in onDestroy.
        RxBus.get().regist(TAG_AUTO_REFRESH, AutoRefreshReceiver(this))
    }

    /**
     * Drops the TAG_AUTO_REFRESH registration made in onPostCreate before the activity is torn
     * down.
     */
    override fun onDestroy() {
        RxBus.get().unregist(TAG_AUTO_REFRESH)
        super.onDestroy()
    }

    /**
     * Unwraps a page response to its room list. A response with null data throws inside map, and
     * RxJava delivers that as an error on the stream.
     */
    object DoRefreshMapper : Function<Data<DeliveryRoomPage>, List<DeliveryRoom>> {
        override fun apply(it: Data<DeliveryRoomPage>): List<DeliveryRoom> = it.data!!.list
    }

    /**
     * Same unwrapping as DoRefreshMapper, used for the autoRefresh path.
     */
    object AutoRefreshMapper : Function<Data<DeliveryRoomPage>, List<DeliveryRoom>> {
        override fun apply(it: Data<DeliveryRoomPage>): List<DeliveryRoom> = it.data!!.list
    }

    /**
     * Common base for both row holders, so one adapter type parameter covers room rows and note
     * rows.
     */
    open class DeliveryRoomHolder(itemView: View) : ToneHolder(itemView)

    /**
     * Holder for one note line inside a note block. The five column texts share one selected
     * state; the remark text does not.
     */
    class NoteItemHolder(itemView: View) : ToneHolder(itemView) {
        private val dateTv = itemView.findViewById<AppCompatTextView>(R.id.date_tv)
        private val operateTv = itemView.findViewById<AppCompatTextView>(R.id.operate_tv)
        private val mediumTv = itemView.findViewById<AppCompatTextView>(R.id.medium_tv)
        private val containerTv = itemView.findViewById<AppCompatTextView>(R.id.container_tv)
        private val reproductionTv = itemView.findViewById<AppCompatTextView>(R.id.reproduction_tv)
        private val remarkTv = itemView.findViewById<AppCompatTextView>(R.id.remark_tv)

        /**
         * Sets isSelected on every column except remark, then copies the six note fields into
         * their views.
         */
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

    /**
     * Adapter for the note lines nested inside a NoteHolder.
     */
    class NoteAdapter(context: Context) :
        ToneAdapter<RoomNoteBean, NoteItemHolder>(context) {
        override fun onCreateViewHolder(parent: ViewGroup, position: Int): NoteItemHolder {
            return NoteItemHolder(inflateItemView(R.layout.content_delivery_room_note_item, parent))
        }

        /**
         * Rows are shaded by parity. position.or(1) sets bit 0, so the result differs from
         * position only for even numbers: 4.or(1) is 5, which gives true, while 5.or(1) stays 5,
         * which gives false.
         */
        override fun onBindViewHolder(holder: NoteItemHolder, position: Int) {
            // Even rows are shown as selected
            holder.bindView(getItem(position), position.or(1) != position)
        }
    }

    /**
     * Holder for a TYPE_NOTES row: an add button above a height-capped nested list of notes.
     */
    open class NoteHolder(itemView: View) : DeliveryRoomHolder(itemView) {
        val addBtn = itemView.findViewById<AppCompatButton>(R.id.add_btn)
        val noteRecyclerView = itemView.findViewById<MaxHeightRecyclerView>(R.id.note_recycler_view)
        /**
         * Each note block owns its own NoteAdapter. It is created with the holder and reused on
         * every bind.
         */
        val adapter = NoteAdapter(itemView.context)
        /** Pages this block's notes; set where the holder is created. */
        lateinit var waiter: SingleRoomNoteWaiter

        /**
         * The nested list is attached once, at creation; onBindViewHolder only replaces the
         * adapter's data.
         */
        init {
            noteRecyclerView.layoutManager = LinearLayoutManager(itemView.context)
            noteRecyclerView.adapter = adapter
        }
    }

    /**
     * Holder for a TYPE_ROOM row. It only looks up views; SpeciesDetailAdapter.onCreateViewHolder
     * attaches every listener.
     */
    open class SpeciesDetailHolder(itemView: View) : DeliveryRoomHolder(itemView) {
        val deliveryRoomBtn = itemView.findViewById<AppCompatButton>(R.id.delivery_room_btn)
        val dataOverviewBtn = itemView.findViewById<AppCompatButton>(R.id.data_overview_btn)
        val parentInfoBtn = itemView.findViewById<AppCompatButton>(R.id.parent_info_btn)
        val roomNoteBtn = itemView.findViewById<AppCompatButton>(R.id.room_note_btn)
        val matterBtn = itemView.findViewById<AppCompatButton>(R.id.matter_btn)
        val deliveryRoomNoTv = itemView.findViewById<AppCompatTextView>(R.id.delivery_room_no_tv)
        val originPlaceTv = itemView.findViewById<AppCompatTextView>(R.id.origin_place_tv)
        val placeTv = itemView.findViewById<AppCompatTextView>(R.id.place_tv)
        val taskDoneTv = itemView.findViewById<AppCompatTextView>(R.id.task_done_tv)
        val taskTodoTv = itemView.findViewById<AppCompatTextView>(R.id.task_todo_tv)
        val taskExtraTv = itemView.findViewById<AppCompatTextView>(R.id.task_extra_tv)
        /**
         * Swipe container. The left edge reveals deleteBtn and the right edge reveals
         * btnGroupLayout.
         */
        val swipeLayout = itemView.findViewById<SwipeLayout>(R.id.swipe_layout)
        val deleteBtn = itemView.findViewById<AppCompatButton>(R.id.delete_btn)
        val btnGroupLayout = itemView.findViewById<LinearLayout>(R.id.btn_group_layout)
        val completeTypeBtn = itemView.findViewById<AppCompatButton>(R.id.complete_type_btn)
        val timerTypeBtn = itemView.findViewById<AppCompatButton>(R.id.timer_type_btn)
        val urgentTypeBtn = itemView.findViewById<AppCompatButton>(R.id.urgent_type_btn)
        /**
         * Multi-select box. It is visible only while the adapter's mShowCheckBox is true.
         */
        val selectCheckBox = itemView.findViewById<AppCompatCheckBox>(R.id.select_check_box)
    }

    /**
     * One list row. type picks the view: TYPE_ROOM rows use room and TYPE_NOTES rows use notes.
     * getRoomData and getNoteData assert the matching field with !!, so a row whose field is null
     * throws when it is bound.
     */
    data class DeliveryRoomBean(val type: Int = 1, var room: DeliveryRoom? = null, var notes: List<RoomNoteBean>? = listOf())

    /**
     * One note line as shown in a note block; every field is a plain string.
     */
    data class RoomNoteBean(
        val date: String,
        val operate: String,
        val medium: String,
        val container: String,
        val reproduction: String,
        val remark: String
    )

    /**
     * Declared inner so it can reach the enclosing activity. It keeps mSelectedPositions alongside
     * data: each add and remove override inserts or deletes flags at the same indices before
     * passing the change to ToneAdapter.
     */
    inner class SpeciesDetailAdapter(context: Context) :
        ToneAdapter<DeliveryRoomBean, DeliveryRoomHolder>(context) {

        /**
         * Resolved once; it colours the task half of each room row's text.
         */
        private val mPrimaryColor = ContextCompat.getColor(context, R.color.colorPrimary)
        /**
         * Whether room rows show their checkbox; changed through showCheckBox.
         */
        private var mShowCheckBox: Boolean = false
        /**
         * One flag per row, true when checked. Note rows get flags too, so flag indices line up
         * with adapter positions.
         */
        var mSelectedPositions = mutableListOf<Boolean>()

        /**
         * Exposes the enclosing activity to code that holds only the adapter.
         */
        val activity get() = this@DeliverySingleRoomManagerActivity

        /**
         * True when at least one flag is set. It is false for an empty list.
         */
        fun hasSelected() = mSelectedPositions.any { it }

        /**
         * Replaces the flags wholesale and redraws. The caller must pass one flag per row, because
         * binding reads mSelectedPositions[position].
         */
        fun setSelectedPosition(positions: MutableList<Boolean>) {
            mSelectedPositions = positions
            notifyDataSetChanged()
        }

        /**
         * Sets one flag per current row to selectAll. Passing auto as false skips the redraw, so
         * the caller can combine it with another change.
         */
        fun selectAllOrNot(selectAll: Boolean, auto: Boolean = true) {
            mSelectedPositions = data.map { selectAll }.toMutableList()
            if (auto) {
                notifyDataSetChanged()
            }
        }

        /**
         * Maps each checked position to its row bean, or returns an empty map when nothing is
         * checked. selectAllOrNot(true) also flags note rows, so those rows appear here too.
         */
        fun getSelectedMap(): Map<Int, DeliveryRoomBean> {
            val map = HashMap<Int, DeliveryRoomBean>()
            for (index in mSelectedPositions.indices) {
                if (mSelectedPositions[index]) {
                    map[index] = data[index]
                }
            }
            return map
        }

        /**
         * Shows or hides the checkbox on every room row. The existing flags are kept.
         */
        fun showCheckBox(isShow: Boolean = true) {
            mShowCheckBox = isShow
            notifyDataSetChanged()
        }

        /**
         * The room sets are compared by id. Flags reset when the room counts differ, or when the
         * union of old and new ids is larger than the new count. For example, old ids {1,2} and
         * new ids {2,3} give the union {1,2,3}: 3 against 2, so every flag is cleared. New ids
         * {2,1} give a union of 2, so the flags are kept. A reset makes one false flag per new
         * row, rooms and notes alike.
         */
        override fun setData(data: List<DeliveryRoomBean>, auto: Boolean) {
            // The selection is reset whenever the set of rooms changes
            val oldRoomList = this.data.filter { it.type == TYPE_ROOM }.map { it.room!! }
            val newRoomList = data.filter { it.type == TYPE_ROOM }.map { it.room!! }
            if (oldRoomList.count() != newRoomList.count()) {
                mSelectedPositions = data.map { false }.toMutableList()
            } else {
                val ids = mutableSetOf<Any?>()
                oldRoomList.mapTo(ids) { it.id }
                newRoomList.mapTo(ids) { it.id }
                if (ids.count() != newRoomList.count()) {
                    mSelectedPositions = data.map { false }.toMutableList()
                }
            }
            // Flags are settled before super.setData, so any redraw it triggers reads the new
            // flags.
            super.setData(data, auto)
        }

        /**
         * Every add and remove override changes the flags first and the data second. A redraw
         * started by the superclass therefore finds a flag for each row, and new rows start
         * unchecked.
         */
        override fun add(t: DeliveryRoomBean) {
            mSelectedPositions.add(false)
            super.add(t)
        }

        override fun addAll(t: List<DeliveryRoomBean>) {
            mSelectedPositions.addAll(t.map { false })
            super.addAll(t)
        }

        /**
         * Inserting at 0 shifts every existing flag along with its row.
         */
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

        /**
         * subList's end is exclusive, so removeAll(2, 5) drops flags 2, 3 and 4. The same range is
         * passed on to ToneAdapter.
         */
        override fun removeAll(start: Int, end: Int, auto: Boolean) {
            mSelectedPositions.subList(start, end).clear()
            super.removeAll(start, end, auto)
        }

        /**
         * The bean's type is used as the view type, so onCreateViewHolder accepts only TYPE_ROOM
         * and TYPE_NOTES.
         */
        override fun getItemViewType(position: Int): Int {
            return getItem(position).type
        }

        /**
         * Builds each holder and attaches its listeners once per holder, not on every bind. Each
         * consumer receives the holder and this adapter, not a fixed position.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DeliveryRoomHolder {
            when (viewType) {
                TYPE_ROOM -> {
                    val holder =
                        SpeciesDetailHolder(inflateItemView(R.layout.item_species_beetle_detail, parent))
                    // A left drag reveals delete and a right drag reveals the button group.
                    // close(false) starts the row closed without animation.
                    holder.swipeLayout.addDrag(SwipeLayout.DragEdge.Left, holder.deleteBtn)
                    holder.swipeLayout.addDrag(SwipeLayout.DragEdge.Right, holder.btnGroupLayout)
                    holder.swipeLayout.close(false)
                    // These button subscriptions live as long as the holder's views; none of them
                    // is added to an RxRequestCommon.
                    holder.deliveryRoomBtn.throttleClick().subscribe(PopupStateConsumer(holder, this))
                    holder.dataOverviewBtn.throttleClick().subscribe(SingleRoomDataOverviewClickConsumer(holder, this))
                    holder.parentInfoBtn.throttleClick().subscribe(ParentInfoClickConsumer(holder, this))
                    holder.roomNoteBtn.throttleClick().subscribe(RoomNoteToggleConsumer(holder, this))
                    holder.matterBtn.throttleClick().subscribe(RoomDetailNavigateConsumer(holder, this))
                    holder.deleteBtn.throttleClick().subscribe(SingleRoomDeleteConsumer(holder, this))
                    holder.completeTypeBtn.throttleClick().subscribe(RoomStatusDoneConsumer(holder, this))
                    holder.timerTypeBtn.throttleClick().subscribe(RoomTimerTaskConsumer(holder, this))
                    holder.urgentTypeBtn.throttleClick().subscribe(RoomUrgentTaskConsumer(holder, this))
                    // This is a listener rather than a click stream, so it also fires whenever
                    // onBindViewHolder sets isChecked to a different value.
                    holder.selectCheckBox.setOnCheckedChangeListener(SelectionChangeListener(holder, this))
                    return holder
                }
                TYPE_NOTES -> {
                    val holder =
                        NoteHolder(inflateItemView(R.layout.item_delivery_room_note, parent))
                    // Each note block gets its own waiter, bound to its nested list;
                    // onBindViewHolder restarts it.
                    holder.waiter = SingleRoomNoteWaiter(this, holder, holder.noteRecyclerView)
                    holder.addBtn.throttleClick().subscribe(SingleRoomAddNoteClickConsumer(holder, this))
                    return holder
                }
                else -> throw IllegalStateException("非法的视图类型,请检查")
            }

        }

        // Last position that still belongs to the room item at [position]
        fun findRoomLastPosition(position: Int): Int {
            // Scans forward from the row after position until it reaches the next TYPE_ROOM row,
            // then steps back one. For types [ROOM, NOTES, ROOM] starting from 0, i moves to 1,
            // then finds a room at 2, drops back to 1, and 1 is returned. Two adjacent rooms at 0
            // and 1 return 0, the room itself.
            val count = itemCount
            val maxPosition = count - 1
            var i = position + 1
            while (i < count) {
                if (getItemViewType(i) == TYPE_ROOM) {
                    i--
                    break
                }
                i++
            }
            // A scan that ran off the end leaves i equal to count, so it is clamped to the last
            // index; from the last room the loop never runs and maxPosition is returned.
            return if (i >= maxPosition) {
                maxPosition
            } else {
                i
            }
        }

        /**
         * Asserts a TYPE_ROOM row. A note row has a null room and throws here.
         */
        fun getRoomData(position: Int) = getItem(position).room!!

        /**
         * Asserts notes. The bean default is an empty list, not null.
         */
        private fun getNoteData(position: Int) = getItem(position).notes!!

        /**
         * Binds by view type. Room rows rewrite every text and state on each bind because holders
         * are recycled between rows.
         */
        override fun onBindViewHolder(holder: DeliveryRoomHolder, position: Int) {
            when (getItemViewType(position)) {
                TYPE_ROOM -> {
                    val roomHolder = holder as SpeciesDetailHolder
                    val swipeLayout = roomHolder.swipeLayout
                    // Closes any swipe that the previous row shown in this holder left open.
                    swipeLayout.close(true)
                    val roomData = getRoomData(position)
                    roomHolder.deliveryRoomNoTv.text = roomData.number
                    roomHolder.originPlaceTv.text = "产地:" + roomData.originPlace
                    // A null or blank place leaves the text empty instead of showing a bare label.
                    roomHolder.placeTv.text =
                        if (roomData.place != null && !roomData.place!!.isBlank()) "位置:${roomData.place}" else ""
                    roomHolder.taskDoneTv.text = "已完成:" + roomData.doneNum + "件"
                    roomHolder.taskTodoTv.text = "未完成:" + roomData.undoneNum + "件"
                    // Left half of the task line: the last note date, then 完成 unless the room has
                    // ended (state 3), then the note operation. A notesDate of 0 means there is no
                    // note and gives a run of full-width spaces.
                    val taskOperation = if (roomData.notesDate != 0L) {
                        Dates.formatStyle3(roomData.notesDate) + ' ' + (if (roomData.state != 3) "完成" else "") + roomData.notesOperation
                    } else {
                        "　　　　　　"
                    }
                    // Right half, chosen by isTask: 1 shows the expected digging date, 2 a timed
                    // task as date plus content, 3 the content alone, and anything else full-width
                    // spaces. State 3 then blanks it whatever isTask holds.
                    var taskContent = when (roomData.isTask) {
                        1 -> {
                            "预计${Dates.formatStyle3(roomData.nextTiming)}开挖"
                        }
                        2 -> {
                            Dates.formatStyle3(roomData.timing) + roomData.content
                        }
                        3 -> {
                            roomData.content
                        }
                        else -> {
                            "　　　　　　"
                        }
                    }
                    if (roomData.state == 3) {
                        taskContent = "　　　　　　"
                    }
                    // The halves are joined by a full-width bar, and only the right half is
                    // coloured, with the span starting at the total length minus taskContent's
                    // length. For halves of 6 and 4 characters, the text is 6 + 3 + 4 = 13
                    // characters and the span runs from 9 to 13.
                    val ssb = SpannableString(taskOperation + "　|　" + taskContent)
                    ssb.setSpan(ForegroundColorSpan(mPrimaryColor), ssb.length - taskContent.length, ssb.length, 0)
                    roomHolder.taskExtraTv.text = ssb
                    // Room types 4, 2 and 3 light the complete, timer and urgent buttons; any
                    // other type lights none.
                    roomHolder.completeTypeBtn.isSelected = roomData.type == 4
                    roomHolder.timerTypeBtn.isSelected = roomData.type == 2
                    roomHolder.urgentTypeBtn.isSelected = roomData.type == 3
                    roomHolder.roomNoteBtn.isSelected = roomData.roomSelect
                    // INVISIBLE rather than GONE, so the row layout does not shift when selection
                    // mode is toggled.
                    roomHolder.selectCheckBox.visibility =
                            if (mShowCheckBox) View.VISIBLE else View.INVISIBLE
                    // Reading by position needs a flag for every row; see setData and the add
                    // overrides.
                    roomHolder.selectCheckBox.isChecked = mSelectedPositions[position]
                    // States 1, 2 and 3 label the button as breeding, awaiting digging and
                    // breeding ended; any other value gets a generic label.
                    roomHolder.deliveryRoomBtn.text = when (roomData.state) {
                        1 -> "正在繁殖"
                        2 -> "待开挖"
                        3 -> "繁殖结束"
                        else -> "产房状态"
                    }
                }
                TYPE_NOTES -> {
                    val noteHolder = holder as NoteHolder
                    // Copies the bean's notes into the block's adapter before the waiter restarts
                    // paging.
                    noteHolder.adapter.setData(getNoteData(position).toMutableList())
                    // Page 1 again through the waiter, so scrolling to the block's end loads the next pages.
                    noteHolder.waiter.destroy()
                    noteHolder.waiter.processor!!.onRefresh()
                }
            }
        }

    }

    /**
     * Receives the filled RoomNoteInfo from showAddNoteDialog, together with the still-open dialog
     * and that dialog's RxRequestCommon. The implementation can therefore send a request tied to
     * the dialog and dismiss it on success.
     */
    interface NoteActionListener {
        fun onAction(dialog: MaterialDialog, rxCommon: RxRequestCommon, noteInfo: RoomNoteInfo)
    }

    /**
     * Same shape as NoteActionListener, but taken by showAddRoomNoteDialog;
     * SelectionNoteActionListener implements it.
     */
    interface RoomNoteActionListener {
        fun onAction(dialog: MaterialDialog, rxCommon: RxRequestCommon, noteInfo: RoomNoteInfo)
    }

    /**
     * Called once a task request succeeds, with the dialog that started it.
     */
    interface TaskActionListener {
        fun onAction(dialog: MaterialDialog)
    }

    /**
     * Receives a room's new state after a state update succeeds. The consumers here pass 2 or 3.
     */
    interface OnStateUpdateCallback {
        fun onAction(state: Int)
    }

    /**
     * Opens the note form. autoDismiss(false) keeps the dialog open after confirm, so the listener
     * decides when to close it. The click subscription is held by rxCommon, which
     * AddNoteDismissListener clears.
     */
    fun showAddNoteDialog(activity: ToneActivity, listener: NoteActionListener) {
        val contentView = LayoutInflater.from(activity)
            .inflate(R.layout.dialog_delivery_room_note_add, null)
        val rxCommon = RxRequestCommon(activity)
        val mediumEdt = contentView.findViewById<AppCompatEditText>(R.id.medium_edt)
        val containerEdt = contentView.findViewById<AppCompatEditText>(R.id.container_edt)
        val reproductionEdt = contentView.findViewById<AppCompatEditText>(R.id.reproduction_edt)
        val placeEdt = contentView.findViewById<AppCompatEditText>(R.id.place_edt)
        val remarkEdt = contentView.findViewById<AppCompatEditText>(R.id.remark_edt)
        val opEdt = contentView.findViewById<AppCompatEditText>(R.id.operate_edt)
        val addBtn = contentView.findViewById<AppCompatButton>(R.id.btn)
        val dialog = MaterialDialog.Builder(activity)
            .customView(contentView, false)
            .autoDismiss(false)
            .dismissListener(AddNoteDismissListener(rxCommon))
            .show()
        // Blank operate text shows a warning and keeps the dialog open. Otherwise each field is
        // read as typed, with empty fields read as empty strings, and passed on with a null first
        // field.
        val clicks = addBtn.clicks()
            .throttleFirst(Config.CLICK_INTERVAL_TIME, TimeUnit.MILLISECONDS)
            .subscribe {
                if (opEdt.editableText.isBlank()) {
                    warningToast(this, "请输入操作内容")
                    return@subscribe
                }
                val container = containerEdt.editableText.toString()
                val place = placeEdt.editableText.toString()
                val remark = remarkEdt.editableText.toString()
                val operate = opEdt.editableText.toString()
                val medium = mediumEdt.editableText.toString()
                val reproduction = reproductionEdt.editableText.toString()
                val bean = RoomNoteInfo(
                    null,
                    container,
                    place,
                    remark,
                    operate,
                    medium,
                    reproduction
                )
                listener.onAction(dialog, rxCommon, bean)
            }
        // Ties the click subscription to the dialog's lifetime.
        rxCommon.add(clicks)
    }

    /**
     * Opens the batch-completion dialog for the given room ids. SelectionConfirmConsumer handles
     * its confirm button, and checking the sync-edit radio disables and clears the operation text.
     */
    fun showSelectionDialog(activity: ToneActivity, ids: List<String>, listener: TaskActionListener) {
        val contentView = LayoutInflater.from(activity).inflate(
            R.layout.dialog_task_selection, null
        )
        val syncNoteBtn = contentView.findViewById<AppCompatRadioButton>(R.id.sync_note_radio_btn)
        val syncEditNoteBtn = contentView.findViewById<AppCompatRadioButton>(R.id.sync_edit_note_radio_btn)
        val operatingLayout = contentView.findViewById<LinearLayout>(R.id.operating_layout)
        operatingLayout.visibility = View.VISIBLE
        val operatingEdt = contentView.findViewById<AppCompatEditText>(R.id.operating_edt)
        syncEditNoteBtn.setOnCheckedChangeListener(SelectionCheckedListener(operatingEdt))
        val confirmed = contentView.findViewById<AppCompatButton>(R.id.btn)
        val rxCommon = RxRequestCommon(activity)
        val dialog = MaterialDialog.Builder(activity)
            .customView(contentView, false)
            .dismissListener(SelectionDismissListener(rxCommon))
            .show()
        // The consumer also gets this activity, because one of its branches opens a second dialog
        // through showAddRoomNoteDialog.
        val clicks = confirmed.throttleClick()
            .subscribe(
                SelectionConfirmConsumer(
                    this,
                    syncNoteBtn,
                    rxCommon,
                    ids,
                    operatingEdt,
                    listener,
                    dialog,
                    syncEditNoteBtn,
                    activity
                )
            )
        rxCommon.add(clicks)
    }

    /**
     * Uses the same form as showAddNoteDialog, but confirm goes through AddRoomNoteConfirmConsumer
     * to a RoomNoteActionListener. The selection flow opens it as a follow-up dialog.
     */
    fun showAddRoomNoteDialog(activity: ToneActivity, listener: RoomNoteActionListener) {
        val contentView = LayoutInflater.from(activity)
            .inflate(R.layout.dialog_delivery_room_note_add, null)
        val rxCommon = RxRequestCommon(activity)
        val mediumEdt = contentView.findViewById<AppCompatEditText>(R.id.medium_edt)
        val containerEdt = contentView.findViewById<AppCompatEditText>(R.id.container_edt)
        val reproductionEdt = contentView.findViewById<AppCompatEditText>(R.id.reproduction_edt)
        val placeEdt = contentView.findViewById<AppCompatEditText>(R.id.place_edt)
        val remarkEdt = contentView.findViewById<AppCompatEditText>(R.id.remark_edt)
        val opEdt = contentView.findViewById<AppCompatEditText>(R.id.operate_edt)
        val addBtn = contentView.findViewById<AppCompatButton>(R.id.btn)
        val dialog = MaterialDialog.Builder(activity)
            .customView(contentView, false)
            .autoDismiss(false)
            .dismissListener(AddRoomNoteDismissListener(rxCommon))
            .show()
        val clicks = addBtn.throttleClick()
            .subscribe(
                AddRoomNoteConfirmConsumer(
                    opEdt,
                    activity,
                    listener,
                    dialog,
                    rxCommon,
                    containerEdt,
                    placeEdt,
                    remarkEdt,
                    mediumEdt,
                    reproductionEdt
                )
            )
        rxCommon.add(clicks)
    }

    /**
     * Opens the timer-task dialog for the given ids. TimerTaskRadioSelector handles radio clicks,
     * TimerTaskDatePicker handles the date text, and TimerTaskConfirmClick handles the positive
     * button, reading the choice back through the two getter objects. Every click subscription
     * lives in rxCommon until TimerDismissListener runs.
     */
    fun showTimerTaskDialog(activity: ToneActivity, ids: List<String>, listener: TaskActionListener) {
        val contentView = LayoutInflater.from(activity).inflate(
            R.layout.dialog_delivery_room_timer_task, null
        )
        val rxCommon = RxRequestCommon(activity)
        val radio1Btn = contentView.findViewById<AppCompatRadioButton>(R.id.radio_1_btn)
        val radio2Btn = contentView.findViewById<AppCompatRadioButton>(R.id.radio_2_btn)
        val radio3Btn = contentView.findViewById<AppCompatRadioButton>(R.id.radio_3_btn)
        val radio4Btn = contentView.findViewById<AppCompatRadioButton>(R.id.radio_4_btn)
        val radioDiyBtn = contentView.findViewById<AppCompatRadioButton>(R.id.radio_diy_btn)
        val datePickerTv = contentView.findViewById<AppCompatTextView>(R.id.date_picker_tv)
        val contentEdt = contentView.findViewById<AppCompatEditText>(R.id.diy_edt)
        val timerRadios = arrayOf(radio1Btn, radio2Btn, radio3Btn, radio4Btn, radioDiyBtn)
        // One subscription per radio. Each selector receives the whole radio array along with its
        // own button.
        for (button in timerRadios) {
            val clicks =
                button.clicks().throttleFirst(Config.CLICK_INTERVAL_TIME, TimeUnit.MILLISECONDS).subscribe(
                    TimerTaskRadioSelector(button, timerRadios)
                )
            rxCommon.add(clicks)
        }
        // Today's date in the CHINA locale seeds the picker. Calendar.MONTH is zero-based.
        val calendar = Calendar.getInstance(Locale.CHINA)
        val year = calendar.get(Calendar.YEAR)
        val month = calendar.get(Calendar.MONTH)
        val day = calendar.get(Calendar.DAY_OF_MONTH)
        // Pads to two digits: 5 formats as 05 and 12 as 12.
        val decimalFormat = DecimalFormat("00")
        // Picked date, shared with the date picker and the positive callback
        val pYear = Ref.IntRef()
        pYear.element = year
        val pMonth = Ref.IntRef()
        pMonth.element = month
        val pDay = Ref.IntRef()
        pDay.element = day
        // The month is shown plus one, so a Calendar MONTH of 0 displays as 01.
        datePickerTv.text =
            "${pYear.element}-${decimalFormat.format(pMonth.element + 1)}-${decimalFormat.format(pDay.element)}"
        // The picker gets the Ref boxes to write the chosen date into, and today's values as its
        // starting point.
        val clicks = datePickerTv.clicks().throttleFirst(Config.CLICK_INTERVAL_TIME, TimeUnit.MILLISECONDS).subscribe(
            TimerTaskDatePicker(
                activity,
                pYear,
                pMonth,
                pDay,
                datePickerTv,
                decimalFormat,
                year,
                month,
                day
            )
        )
        rxCommon.add(clicks)
        val checkedRadioGetter = TimerTaskCheckedRadioGetter(timerRadios)
        val contentGetter = TimerTaskContentGetter(radioDiyBtn, contentEdt)
        // With autoDismiss false the positive button does not close the dialog;
        // TimerTaskConfirmClick decides.
        MaterialDialog.Builder(activity)
            .customView(contentView, false)
            .autoDismiss(false)
            .positiveText(R.string.dialog_positive_text)
            .onPositive(
                TimerTaskConfirmClick(
                    checkedRadioGetter,
                    activity,
                    contentEdt,
                    radioDiyBtn,
                    pYear,
                    pMonth,
                    pDay,
                    ids,
                    contentGetter,
                    listener
                )
            )
            .dismissListener(TimerDismissListener(rxCommon))
            .show()
    }

    /**
     * Opens the urgent-task dialog. It has three level buttons and five radios, each group with
     * its own selectors. On confirm, UrgentTaskConfirmClick reads both groups back through the
     * four getter objects.
     */
    fun showUrgentTaskDialog(activity: ToneActivity, ids: List<String>, listener: TaskActionListener) {
        val contentView = LayoutInflater.from(activity).inflate(
            R.layout.dialog_delivery_room_urgent_task,
            null
        )
        val rxCommon = RxRequestCommon(activity)
        val urgentBtnA = contentView.findViewById<AppCompatButton>(R.id.urgent_btn_A)
        val urgentBtnB = contentView.findViewById<AppCompatButton>(R.id.urgent_btn_B)
        val urgentBtnC = contentView.findViewById<AppCompatButton>(R.id.urgent_btn_C)
        val urgentButtons = arrayOf(urgentBtnA, urgentBtnB, urgentBtnC)
        // Level buttons. Each selector receives the whole button array along with its own button.
        for (button in urgentButtons) {
            val clicks =
                button.clicks().throttleFirst(Config.CLICK_INTERVAL_TIME, TimeUnit.MILLISECONDS).subscribe(
                    UrgentTaskButtonSelector(button, urgentButtons)
                )
            rxCommon.add(clicks)
        }
        val radio1Btn = contentView.findViewById<AppCompatRadioButton>(R.id.radio_1_btn)
        val radio2Btn = contentView.findViewById<AppCompatRadioButton>(R.id.radio_2_btn)
        val radio3Btn = contentView.findViewById<AppCompatRadioButton>(R.id.radio_3_btn)
        val radio4Btn = contentView.findViewById<AppCompatRadioButton>(R.id.radio_4_btn)
        val radioDiyBtn = contentView.findViewById<AppCompatRadioButton>(R.id.radio_diy_btn)
        val contentEdt = contentView.findViewById<AppCompatEditText>(R.id.diy_edt)
        val urgentRadios = arrayOf(radio1Btn, radio2Btn, radio3Btn, radio4Btn, radioDiyBtn)
        for (button in urgentRadios) {
            val clicks =
                button.clicks().throttleFirst(Config.CLICK_INTERVAL_TIME, TimeUnit.MILLISECONDS).subscribe(
                    UrgentTaskRadioSelector(button, urgentRadios)
                )
            rxCommon.add(clicks)
        }
        val checkedButtonGetter = UrgentTaskCheckedButtonGetter(urgentButtons)
        val checkedRadioGetter = UrgentTaskCheckedRadioGetter(urgentRadios)
        val typeLevelGetter = UrgentTaskTypeLevelGetter(urgentBtnA, urgentBtnB, urgentBtnC)
        val contentGetter = UrgentTaskContentGetter(radioDiyBtn, contentEdt)
        // As with the timer dialog, only UrgentTaskConfirmClick can close this on confirm.
        MaterialDialog.Builder(activity)
            .customView(contentView, false)
            .autoDismiss(false)
            .positiveText(R.string.dialog_positive_text)
            .onPositive(
                UrgentTaskConfirmClick(
                    checkedButtonGetter,
                    activity,
                    checkedRadioGetter,
                    contentEdt,
                    radioDiyBtn,
                    ids,
                    typeLevelGetter,
                    contentGetter,
                    listener
                )
            )
            .dismissListener(UrgentDismissListener(rxCommon))
            .show()
    }

    /**
     * Popup callback for a room's data overview. Adult and larva data each sit in an EasyFlipView
     * with a live side and a dead side. onBeforeShow fills both live charts from beetlesData at
     * once and requests both dead charts with parameter 2; onDismiss disposes every subscription
     * and deselects selectView.
     */
    class DataOverviewCallback(
        val data: DeliveryRoom,
        private val selectView: AppCompatButton,
        private val beetlesData: Pair<Data<AdultData>, Data<LarvaData>>
    ) : BasePopupWindow.OnDismissListener(),
        BasePopupWindow.OnBeforeShowCallback {

        /**
         * View references, all bound in onBeforeShow. Any access before the popup has been shown
         * throws, because they are lateinit.
         */
        private lateinit var adult_flip_view: EasyFlipView
        private lateinit var larva_flip_view: EasyFlipView
        private lateinit var alive_adult_layout: ViewGroup
        private lateinit var dead_adult_layout: ViewGroup
        private lateinit var alive_larva_layout: ViewGroup
        private lateinit var dead_larva_layout: ViewGroup
        lateinit var alive_adult_bar_chart: HorizontalBarChart
        private lateinit var dead_adult_bar_chart: HorizontalBarChart
        lateinit var alive_larva_bar_chart: HorizontalBarChart
        private lateinit var dead_larva_bar_chart: HorizontalBarChart
        lateinit var adult_alive_total_num_tv: AppCompatTextView
        private lateinit var adult_dead_total_num_tv: AppCompatTextView
        lateinit var larva_alive_total_num_tv: AppCompatTextView
        private lateinit var larva_dead_total_num_tv: AppCompatTextView
        private lateinit var adult_alive_switch_btn: AppCompatButton
        private lateinit var adult_dead_switch_btn: AppCompatButton
        private lateinit var larva_alive_switch_btn: AppCompatButton
        private lateinit var larva_dead_switch_btn: AppCompatButton
        private lateinit var adult_overview_btn: AppCompatButton
        private lateinit var adult_fcrouching_btn: AppCompatButton
        private lateinit var adult_mcrouching_btn: AppCompatButton
        private lateinit var adult_feating_btn: AppCompatButton
        private lateinit var adult_meating_btn: AppCompatButton
        private lateinit var larva_overview_btn: AppCompatButton
        private lateinit var larva_l2_btn: AppCompatButton
        private lateinit var larva_l3_btn: AppCompatButton
        private lateinit var larva_front_btn: AppCompatButton
        private lateinit var larva_pupa_btn: AppCompatButton
        /**
         * Created on each show and cleared in onDismiss. It is null until the first show, so the
         * ?. calls do nothing before then.
         */
        var mRxCommon: RxRequestCommon? = null
        /**
         * Maps a bar's x position to its label. Larva bars sit at 60 down to 10 and adult bars at
         * 40 down to 10, in steps of 10; setData receives the matching map for each chart.
         */
        internal var mLarvaMap = mutableMapOf<Float, String>()
        internal var mAdultMap = mutableMapOf<Float, String>()
        var mAdultCustomMap = mutableMapOf<Float, String>()
        var mLarvaCustomMap = mutableMapOf<Float, String>()
        /**
         * The selected category. Type 1 draws the full overview from beetlesData in onBeforeShow,
         * and selectBtn compares these values against the buttons' tag numbers.
         */
        var mAdultType = 1
        var mLarvaType = 1
        /**
         * Filled in onBeforeShow; empty arrays until then.
         */
        var mAdultBtns = arrayOf<AppCompatButton>()
        var mLarvaBtns = arrayOf<AppCompatButton>()

        /**
         * Fixed label maps; setData receives one of them for each chart.
         */
        init {
            mLarvaMap[60.toFloat()] = "卵"
            mLarvaMap[50.toFloat()] = "L1"
            mLarvaMap[40.toFloat()] = "L2"
            mLarvaMap[30.toFloat()] = "L3"
            mLarvaMap[20.toFloat()] = "前蛹"
            mLarvaMap[10.toFloat()] = "蛹"
            mAdultMap[40.toFloat()] = "蛰伏公"
            mAdultMap[30.toFloat()] = "蛰伏母"
            mAdultMap[20.toFloat()] = "进食公"
            mAdultMap[10.toFloat()] = "进食母"
        }

        /**
         * Returns true so the popup shows. Order matters: views are bound before the buttons are
         * wired, and initBar runs on every chart before setData is called on any of them.
         */
        override fun onBeforeShow(content: View?, anchorView: View?, hasShowAnimate: Boolean): Boolean {
            val context = content!!.context
            mRxCommon = RxRequestCommon(context)
            selectView.isSelected = true
            content.findViewById<AppCompatTextView>(R.id.title_tv).text = data.number
            adult_flip_view = content.findViewById(R.id.adult_flip_view)
            larva_flip_view = content.findViewById(R.id.larva_flip_view)
            alive_adult_layout = adult_flip_view.findViewById(R.id.alive_adult_layout)
            dead_adult_layout = adult_flip_view.findViewById(R.id.dead_adult_layout)
            alive_larva_layout = larva_flip_view.findViewById(R.id.alive_larva_layout)
            dead_larva_layout = larva_flip_view.findViewById(R.id.dead_larva_layout)
            alive_adult_bar_chart = alive_adult_layout.findViewById(R.id.bar_chart)
            dead_adult_bar_chart = dead_adult_layout.findViewById(R.id.bar_chart)
            alive_larva_bar_chart = alive_larva_layout.findViewById(R.id.bar_chart)
            dead_larva_bar_chart = dead_larva_layout.findViewById(R.id.bar_chart)
            adult_alive_total_num_tv = alive_adult_layout.findViewById(R.id.alive_total_num_tv)
            adult_dead_total_num_tv = dead_adult_layout.findViewById(R.id.dead_total_num_tv)
            adult_alive_switch_btn = alive_adult_layout.findViewById(R.id.alive_switch_btn)
            adult_dead_switch_btn = dead_adult_layout.findViewById(R.id.dead_switch_btn)
            adult_overview_btn = alive_adult_layout.findViewById(R.id.overview_btn)
            adult_fcrouching_btn = alive_adult_layout.findViewById(R.id.fcrouching_btn)
            adult_mcrouching_btn = alive_adult_layout.findViewById(R.id.mcrouching_btn)
            adult_feating_btn = alive_adult_layout.findViewById(R.id.feating_btn)
            adult_meating_btn = alive_adult_layout.findViewById(R.id.meating_btn)
            // Each adult type button's click consumer receives this callback, the button and the
            // content view.
            mAdultBtns = arrayOf(
                adult_overview_btn,
                adult_fcrouching_btn,
                adult_mcrouching_btn,
                adult_feating_btn,
                adult_meating_btn
            )
            for (button in mAdultBtns) {
                mRxCommon?.add(button.throttleClick().subscribe(SingleRoomAdultTypeClickConsumer(this, button, content)))
            }
            larva_alive_total_num_tv = alive_larva_layout.findViewById(R.id.alive_total_num_tv)
            larva_dead_total_num_tv = dead_larva_layout.findViewById(R.id.dead_total_num_tv)
            larva_alive_switch_btn = alive_larva_layout.findViewById(R.id.alive_switch_btn)
            larva_dead_switch_btn = dead_larva_layout.findViewById(R.id.dead_switch_btn)
            larva_overview_btn = alive_larva_layout.findViewById(R.id.overview_btn)
            larva_l2_btn = alive_larva_layout.findViewById(R.id.l2_btn)
            larva_l3_btn = alive_larva_layout.findViewById(R.id.l3_btn)
            larva_front_btn = alive_larva_layout.findViewById(R.id.front_btn)
            larva_pupa_btn = alive_larva_layout.findViewById(R.id.pupa_btn)
            mLarvaBtns = arrayOf(larva_overview_btn, larva_l2_btn, larva_l3_btn, larva_front_btn, larva_pupa_btn)
            // Marks the larva button whose tag equals mLarvaType.
            selectBtn(mLarvaType, mLarvaBtns)
            for (button in mLarvaBtns) {
                mRxCommon?.add(button.throttleClick().subscribe(SingleRoomLarvaTypeClickConsumer(this, button, content)))
            }
            initBar(alive_adult_bar_chart)
            initBar(dead_adult_bar_chart)
            initBar(alive_larva_bar_chart)
            initBar(dead_larva_bar_chart)
            selectBtn(mAdultType, mAdultBtns)
            val data = beetlesData
            // Only for type 1: the live adult chart gets one entry per category, at the x values
            // of mAdultMap.
            if (mAdultType == 1) {
                val adult = data.first.data!!
                adult_alive_total_num_tv.text = "现有活体总数：${adult.totalNumber}只"
                val values = mutableListOf<BarEntry>().apply {
                    add(BarEntry(40.toFloat(), adult.fcrouchingNumber.toFloat()))
                    add(BarEntry(30.toFloat(), adult.mcrouchingNumber.toFloat()))
                    add(BarEntry(20.toFloat(), adult.featingNumber.toFloat()))
                    add(BarEntry(10.toFloat(), adult.meatingNumber.toFloat()))
                }
                setData(
                    alive_adult_bar_chart,
                    values,
                    ContextCompat.getColor(content.context, R.color.colorPrimary),
                    mAdultMap
                )
            }
            // Only for type 1: the live larva chart gets six entries, at the x values of
            // mLarvaMap.
            if (mLarvaType == 1) {
                val larva = data.second.data!!
                larva_alive_total_num_tv.text = "现有活体总数：${larva.totalNumber}只"
                val values = mutableListOf<BarEntry>().apply {
                    add(BarEntry(60.toFloat(), larva.eggNumber.toFloat()))
                    add(BarEntry(50.toFloat(), larva.l1Number.toFloat()))
                    add(BarEntry(40.toFloat(), larva.l2Number.toFloat()))
                    add(BarEntry(30.toFloat(), larva.l3Number.toFloat()))
                    add(BarEntry(20.toFloat(), larva.frontNumber.toFloat()))
                    add(BarEntry(10.toFloat(), larva.pupaNumber.toFloat()))
                }
                setData(
                    alive_larva_bar_chart,
                    values,
                    ContextCompat.getColor(content.context, R.color.colorSecondPrimary),
                    mLarvaMap
                )
            }
            // this.data is required here because the local data above now refers to beetlesData.
            // Without "this." the call would not reach the DeliveryRoom id.
            mRxCommon?.request(Server.deliveryRoomAdultData(this.data.id, 2), Consumer {
                // The dead-stock total adds sellNumber to totalNumber; for example, totalNumber 5
                // and sellNumber 2 show 7. The label takes its state name from
                // Cache.cacheOtherState.
                val adult = it.data!!
                adult_dead_total_num_tv.text =
                    "现在死亡/${Cache.cacheOtherState.name}总数：${adult.totalNumber + adult.sellNumber}只"
                val values = mutableListOf<BarEntry>().apply {
                    add(BarEntry(40.toFloat(), adult.fcrouchingNumber.toFloat()))
                    add(BarEntry(30.toFloat(), adult.mcrouchingNumber.toFloat()))
                    add(BarEntry(20.toFloat(), adult.featingNumber.toFloat()))
                    add(BarEntry(10.toFloat(), adult.meatingNumber.toFloat()))
                }
                setData(
                    dead_adult_bar_chart,
                    values,
                    ContextCompat.getColor(content.context, R.color.text_common_gray),
                    mAdultMap
                )
            })
            // Same as the adult request, for larvae. Both responses assert data with !!, so a
            // response without data throws inside the consumer.
            mRxCommon?.request(Server.deliveryRoomLarvaData(this.data.id, 2), Consumer {
                val larva = it.data!!
                larva_dead_total_num_tv.text =
                    "现在死亡/${Cache.cacheOtherState.name}总数：${larva.totalNumber + larva.sellNumber}只"
                val values = mutableListOf<BarEntry>().apply {
                    add(BarEntry(60.toFloat(), larva.eggNumber.toFloat()))
                    add(BarEntry(50.toFloat(), larva.l1Number.toFloat()))
                    add(BarEntry(40.toFloat(), larva.l2Number.toFloat()))
                    add(BarEntry(30.toFloat(), larva.l3Number.toFloat()))
                    add(BarEntry(20.toFloat(), larva.frontNumber.toFloat()))
                    add(BarEntry(10.toFloat(), larva.pupaNumber.toFloat()))
                }
                setData(
                    dead_larva_bar_chart,
                    values,
                    ContextCompat.getColor(content.context, R.color.text_common_gray),
                    mLarvaMap
                )
            })

            // Each switch button flips its card, so one tap on either side turns it over.
            mRxCommon?.add(adult_alive_switch_btn.throttleClick().subscribe { adult_flip_view.flipTheView(true) })
            mRxCommon?.add(adult_dead_switch_btn.throttleClick().subscribe { adult_flip_view.flipTheView(true) })
            mRxCommon?.add(larva_alive_switch_btn.throttleClick().subscribe { larva_flip_view.flipTheView(true) })
            mRxCommon?.add(larva_dead_switch_btn.throttleClick().subscribe { larva_flip_view.flipTheView(true) })

            return true
        }

        /**
         * Selects the button whose tag, parsed as an Int, equals type. A missing or non-numeric
         * tag throws NumberFormatException.
         */
        fun selectBtn(type: Int, btns: Array<AppCompatButton>) {
            for (button in btns) {
                button.isSelected = button.tag.toString().toInt() == type

            }
        }

        /**
         * Disposes everything added since onBeforeShow and removes the anchor button's highlight.
         */
        override fun onDismiss() {
            mRxCommon?.clear()
            selectView.isSelected = false
        }

        /**
         * Empty values clear the chart and leave it blank. Otherwise one BarDataSet, with its
         * values drawn in the same colour, replaces the chart data, and notifyDataSetChanged plus
         * animateY redraw it.
         */
        fun setData(chart: HorizontalBarChart, values: List<BarEntry>, color: Int, xvMap: Map<Float, String>) {
            if (values.isEmpty()) {
                chart.clear()
                return
            }
            val xAxis = chart.xAxis
            xAxis.valueFormatter = XvFormatter(xvMap)
            val dataSet: BarDataSet
            val dataSets = mutableListOf<IBarDataSet>()
            dataSet = BarDataSet(values, "")
            dataSet.setDrawIcons(false)
            dataSet.color = color
            dataSet.valueFormatter = CountValueFormatter()
            dataSet.valueTextColor = color
            dataSets.add(dataSet)
            val data = BarData(dataSets).apply {
                setValueTextSize(8f)
                setDrawValues(true)
                barWidth = 4f
            }
            chart.data = data
            chart.notifyDataSetChanged()
            chart.animateY(Config.HORIZONTAL_BAR_CHART_ANIMATE_DURATION_TIME)
        }

        /**
         * Static styling applied once per chart: no touch, grid, legend or description; hidden y
         * axes with the left one starting at 0; grey x labels at the bottom; and a
         * RoundRectHoriBarChartRenderer with bar height 16 in place of the default renderer.
         */
        private fun initBar(chart: HorizontalBarChart) {
            chart.setDrawBarShadow(false)
            chart.setDrawValueAboveBar(true)
            chart.setTouchEnabled(false)
            chart.description.isEnabled = false
            // Value labels are drawn only while at most 7 entries are visible, which covers the
            // six larva bars.
            chart.setMaxVisibleValueCount(7)
            chart.setPinchZoom(false)
            chart.setDrawGridBackground(false)
            val xAxis = chart.xAxis
            xAxis.position = XAxis.XAxisPosition.BOTTOM
            xAxis.setDrawAxisLine(false)
            xAxis.setDrawGridLines(false)
            xAxis.granularity = 8f
            xAxis.labelCount = 6
            xAxis.textSize = 8f
            xAxis.textColor = Color.parseColor("#a0a0a0")
            val leftAxis = chart.axisLeft
            leftAxis.axisMinimum = 0f
            leftAxis.isEnabled = false
            val rightAxis = chart.axisRight
            rightAxis.isEnabled = false
            chart.setFitBars(true)
            chart.animateY(Config.HORIZONTAL_BAR_CHART_ANIMATE_DURATION_TIME)
            val legend = chart.legend
            legend.isEnabled = false
            val renderer = RoundRectHoriBarChartRenderer(
                chart,
                chart.animator, chart.viewPortHandler, true
            )
            renderer.setBarHeight(16)
            chart.renderer = renderer
        }

    }

    /**
     * Popup callback for changing a room's state. onBeforeShow highlights the current state and
     * wires the three state buttons. The to-be-excavated and end-of-breeding consumers call
     * refreshData and cb after the server accepts the change.
     */
    class StateUpdateCallback(
        val data: DeliveryRoom, val selectView: AppCompatButton,
        val cb: OnStateUpdateCallback
    ) :
        BasePopupWindow.OnDismissListener(),
        BasePopupWindow.OnBeforeShowCallback {

        /**
         * Null until the popup is shown. The consumers use ?. on it, so nothing is sent while it
         * is null.
         */
        var mRxCommon: RxRequestCommon? = null

        override fun onBeforeShow(contentView: View?, anchorView: View?, hasShowAnimate: Boolean): Boolean {
            val context = contentView!!.context
            mRxCommon = RxRequestCommon(context)
            selectView.isSelected = true
            contentView.findViewById<AppCompatTextView>(R.id.title_tv).text = data.number
            refreshData(contentView, data.state)
            mRxCommon?.add(
                contentView.findViewById<AppCompatButton>(R.id.breeding_btn).clicks()
                    .throttleFirst(Config.CLICK_INTERVAL_TIME, TimeUnit.MILLISECONDS).subscribe(StateUpdateConsumer(this, contentView))
            )
            mRxCommon?.add(
                contentView.findViewById<AppCompatButton>(R.id.to_be_excavated_btn).clicks()
                    .throttleFirst(Config.CLICK_INTERVAL_TIME, TimeUnit.MILLISECONDS).subscribe(SingleRoomToBeExcavatedClickConsumer(this, contentView))
            )
            mRxCommon?.add(
                contentView.findViewById<AppCompatButton>(R.id.end_of_breeding_btn).clicks()
                    .throttleFirst(Config.CLICK_INTERVAL_TIME, TimeUnit.MILLISECONDS).subscribe(SingleRoomEndOfBreedingClickConsumer(this, contentView))
            )
            return true
        }

        /**
         * Highlights the button for state 1, 2 or 3 and writes state into the DeliveryRoom passed
         * in, so any code holding the same object sees the new value.
         */
        fun refreshData(content: View, state: Int) {
            content.findViewById<AppCompatButton>(R.id.breeding_btn).isSelected = state == 1
            content.findViewById<AppCompatButton>(R.id.to_be_excavated_btn).isSelected = state == 2
            content.findViewById<AppCompatButton>(R.id.end_of_breeding_btn).isSelected = state == 3
            data.state = state
        }

        override fun onDismiss() {
            mRxCommon?.clear()
            selectView.isSelected = false
        }
    }

    /**
     * Popup callback showing a room's two parents. Blank text fields show a dash with the unit
     * kept. The update button opens AddBeetleParentActivity in update mode and dismisses the
     * popup.
     */
    class RoomParentCallback(
        val activity: ToneActivity, val bean: DeliveryRoom,
        val data: BeetleParent, val selectView: AppCompatButton,
        val popupWindow: BasePopupWindow
    ) :
        BasePopupWindow.OnDismissListener(),
        BasePopupWindow.OnBeforeShowCallback {

        /**
         * lateinit, so onDismiss assumes onBeforeShow has already run.
         */
        private lateinit var mRxCommon: RxRequestCommon

        override fun onBeforeShow(contentView: View?, anchorView: View?, hasShowAnimate: Boolean): Boolean {
            val context = contentView!!.context
            mRxCommon = RxRequestCommon(context)
            selectView.isSelected = true
            contentView.findViewById<AppCompatTextView>(R.id.title_tv).text = bean.number

            contentView.findViewById<AppCompatTextView>(R.id.man_number_tv).text = data.manNumber
            GlideApp.with(context).load(data.manImg).transform(GlideRoundTransform(Constance.rectCornerRadius))
                .into(contentView.findViewById<AppCompatImageView>(R.id.man_img_ic))
            // For example, a manLength of 52 shows 52mm, and a blank one shows -mm.
            contentView.findViewById<AppCompatTextView>(R.id.man_length_tv).text =
                if (!data.manLength.isBlank()) "${data.manLength}mm" else "-mm"
            contentView.findViewById<AppCompatTextView>(R.id.man_weight_tv).text =
                if (!data.manWeight.isBlank()) "${data.manWeight}g" else "-g"
            contentView.findViewById<AppCompatTextView>(R.id.man_channel_tv).text =
                if (!data.manChannel.isBlank()) data.manChannel else "-"
            contentView.findViewById<AppCompatTextView>(R.id.man_parentage_tv).text =
                if (!data.manParentage.isBlank()) data.manParentage else "-"

            contentView.findViewById<AppCompatTextView>(R.id.woman_number_tv).text = data.womanNumber
            GlideApp.with(context).load(data.womanImg).transform(GlideRoundTransform(Constance.rectCornerRadius))
                .into(contentView.findViewById<AppCompatImageView>(R.id.woman_img_ic))
            contentView.findViewById<AppCompatTextView>(R.id.woman_length_tv).text =
                if (!data.womanLength.isBlank()) "${data.womanLength}mm" else "-mm"
            contentView.findViewById<AppCompatTextView>(R.id.woman_weight_tv).text =
                if (!data.womanWeight.isBlank()) "${data.womanWeight}g" else "-g"
            contentView.findViewById<AppCompatTextView>(R.id.woman_channel_tv).text =
                if (!data.womanChannel.isBlank()) data.womanChannel else "-"
            contentView.findViewById<AppCompatTextView>(R.id.woman_parentage_tv).text =
                if (!data.womanParentage.isBlank()) data.womanParentage else "-"
            mRxCommon.add(contentView.findViewById<AppCompatTextView>(R.id.update_btn).throttleClick().subscribe {
                // Extras: the room id, an update flag, and one
                // AddBeetleParentFragment.BeetleParent per parent, built from the fields shown
                // here plus the special field.
                val intent = Intent(activity, AddBeetleParentActivity::class.java)
                intent.putExtra("extra_data_id", bean.id)
                intent.putExtra("extra_data_update", true)
                intent.putExtra(
                    "extra_data_man", AddBeetleParentFragment.BeetleParent(
                        data.manImg,
                        data.manNumber,
                        data.manLength,
                        data.manWeight,
                        data.manChannel,
                        data.manParentage,
                        data.manSpecial
                    )
                )
                intent.putExtra(
                    "extra_data_woman", AddBeetleParentFragment.BeetleParent(
                        data.womanImg,
                        data.womanNumber,
                        data.womanLength,
                        data.womanWeight,
                        data.womanChannel,
                        data.womanParentage,
                        data.womanSpecial
                    )
                )
                activity.navigateTo(intent)
                popupWindow.dismiss()
            })
            return true
        }

        override fun onDismiss() {
            mRxCommon.clear()
            selectView.isSelected = false
        }
    }

    /**
     * Success handler for the switch to state 2. It toasts, highlights the new state through
     * refreshData, then reports 2 to the callback's listener.
     */
    class SingleRoomToBeExcavatedResultConsumer(private val owner: SingleRoomToBeExcavatedClickConsumer) :
        Consumer<Data<Void>> {
        override fun accept(it: Data<Void>) {
            val context = owner.content.context
            toast(context, "当前产房状态：待开挖")
            owner.callback.refreshData(owner.content, 2)
            owner.callback.cb.onAction(2)
        }
    }

    /**
     * Click handler for the to-be-excavated button. It skips the request when the room is already
     * in state 2.
     */
    class SingleRoomToBeExcavatedClickConsumer(
        val callback: StateUpdateCallback,
        val content: View
    ) : Consumer<Unit> {
        override fun accept(t: Unit) {

            if (callback.data.state == 2) {
                /*已经是 2*/
                return
            }
            // mRxCommon is nullable; when it is null nothing is sent and
            // SingleRoomToBeExcavatedResultConsumer never runs.
            callback.mRxCommon?.request(
                Server.deliveryRoomStateUpdate(callback.data.id, 2),
                SingleRoomToBeExcavatedResultConsumer(this)
            )
        }
    }

    /**
     * Success handler for the switch to state 3: toast, refreshData, then report 3 to the
     * listener.
     */
    class SingleRoomEndOfBreedingResultConsumer(private val owner: SingleRoomEndOfBreedingClickConsumer) :
        Consumer<Data<Void>> {
        override fun accept(it: Data<Void>) {
            val context = owner.content.context
            toast(context, "当前产房状态：繁殖结束")
            owner.callback.refreshData(owner.content, 3)
            owner.callback.cb.onAction(3)
        }
    }

    /**
     * Click handler for the end-of-breeding button. It skips the request when the room is already
     * in state 3; when mRxCommon is null, nothing is sent.
     */
    class SingleRoomEndOfBreedingClickConsumer(
        val callback: StateUpdateCallback,
        val content: View
    ) : Consumer<Unit> {
        override fun accept(t: Unit) {

            if (callback.data.state == 3) {
                /*已经是 3*/
                return
            }
            callback.mRxCommon?.request(
                Server.deliveryRoomStateUpdate(callback.data.id, 3),
                SingleRoomEndOfBreedingResultConsumer(this)
            )
        }
    }

    /**
     * Every bus event triggers a full reload through the activity's waiter, whatever its payload.
     */
    class AutoRefreshConsumer(private val owner: AutoRefreshReceiver) : Consumer<Any> {
        override fun accept(t: Any) = owner.activity.mDspRefreshWaiter.autoRefresh()
    }
    /**
     * Connects RxBus to the activity. The subscription made in receive is not stored.
     */
    class AutoRefreshReceiver(val activity: DeliverySingleRoomManagerActivity) :
        Receiver<Any> {
        override fun receive(flowable: Flowable<Any>) {
            flowable.subscribe(AutoRefreshConsumer(this))
        }
    }

    /**
     * Clears the click subscription of showAddNoteDialog when its dialog closes, however it
     * closes.
     */
    class AddNoteDismissListener(private val rxCommon: RxRequestCommon) :
        DialogInterface.OnDismissListener {
        /**
         * 弹出框结束时
         */
        override fun onDismiss(di: DialogInterface) {
            rxCommon.clear()
        }
    }

    /**
     * Confirm handler for showAddRoomNoteDialog. A blank operation shows a warning and keeps the
     * dialog open. Otherwise every field goes to the listener together with the dialog and
     * rxCommon, so the listener can dismiss the dialog on success.
     */
    class AddRoomNoteConfirmConsumer(
        private val operateEdt: AppCompatEditText,
        private val activity: ToneActivity,
        private val listener: RoomNoteActionListener,
        private val dialog: MaterialDialog,
        private val rxCommon: RxRequestCommon,
        private val containerEdt: AppCompatEditText,
        private val placeEdt: AppCompatEditText,
        private val remarkEdt: AppCompatEditText,
        private val mediumEdt: AppCompatEditText,
        private val reproductionEdt: AppCompatEditText
    ) : Consumer<Unit> {
        override fun accept(t: Unit) {
            if (operateEdt.editableText.isBlank()) {
                warningToast(activity, "请输入操作内容")
                return
            }
            val container = containerEdt.editableText.toString()
            val roomPlace = placeEdt.editableText.toString()
            val roomRemark = remarkEdt.editableText.toString()
            val operateType = operateEdt.editableText.toString()
            val medium = mediumEdt.editableText.toString()
            val reproduction = reproductionEdt.editableText.toString()
            listener.onAction(
                dialog, rxCommon,
                RoomNoteInfo(
                    null,
                    container,
                    roomPlace,
                    roomRemark,
                    operateType,
                    medium,
                    reproduction
                )
            )
        }

    }

    /**
     * The operation field's enabled state follows the sync-edit radio. Checking it disables and
     * empties the field; unchecking re-enables the field without restoring its text.
     */
    class SelectionCheckedListener(private val operatingEdt: AppCompatEditText) :
        CompoundButton.OnCheckedChangeListener {
        override fun onCheckedChanged(button: CompoundButton?, checked: Boolean) {
            operatingEdt.isEnabled = !checked
            if (checked) {
                operatingEdt.setText("")
            }
        }
    }

    /**
     * Success handler for the sync-note branch. It hands the selection dialog to the task
     * listener.
     */
    class SelectionSyncNoteConsumer(private val owner: SelectionConfirmConsumer) :
        Consumer<Data<Void>> {
        override fun accept(t: Data<Void>) = owner.listener.onAction(owner.dialog)
    }

    /**
     * Success handler for the plain completion branch; it makes the same hand-off as
     * SelectionSyncNoteConsumer.
     */
    class SelectionEditNoteConsumer(private val owner: SelectionConfirmConsumer) :
        Consumer<Data<Void>> {
        override fun accept(t: Data<Void>) = owner.listener.onAction(owner.dialog)
    }

    /**
     * Follow-up for the sync-edit branch. It sends the batch completion in mode 2 with the note
     * fields. On success it closes the note dialog first, then hands the selection dialog to the
     * task listener.
     */
    class SelectionNoteActionListener(private val owner: SelectionConfirmConsumer) :
        RoomNoteActionListener {
        override fun onAction(
            dialog: MaterialDialog,
            rxCommon: RxRequestCommon,
            noteInfo: RoomNoteInfo
        ) {
            // The operation text comes from the selection dialog's field, which was cleared and
            // disabled when the sync-edit radio was checked.
            rxCommon.common(
                Server.completeDeliveryRoomBatch(
                    owner.ids,
                    owner.operatingEdt.editableText.toString(),
                    2,
                    noteInfo.container,
                    noteInfo.roomPlace,
                    noteInfo.roomRemark,
                    noteInfo.operateType,
                    noteInfo.medium,
                    noteInfo.reproduction
                ),
                Consumer<Data<Void>> {
                    dialog.dismiss()
                    owner.listener.onAction(owner.dialog)
                }
            )
        }

    }

    /**
     * Confirm handler for showSelectionDialog, with three branches chosen by radio. Sync note
     * sends mode 2 without note fields; sync edit opens the note dialog and sends later; neither
     * sends mode 1. ids, operatingEdt, listener and dialog are public so the result handlers can
     * reach them.
     */
    class SelectionConfirmConsumer(
        private val activity: DeliverySingleRoomManagerActivity,
        private val syncNoteRadioBtn: AppCompatRadioButton,
        private val rxCommon: RxRequestCommon,
        val ids: List<String>,
        val operatingEdt: AppCompatEditText,
        val listener: TaskActionListener,
        val dialog: MaterialDialog,
        private val syncNoteEditRadioBtn: AppCompatRadioButton,
        private val toneActivity: ToneActivity
    ) : Consumer<Unit> {
        override fun accept(t: Unit) {

            if (syncNoteRadioBtn.isChecked) {
                rxCommon.common(
                    Server.completeDeliveryRoomBatch(
                        ids,
                        operatingEdt.editableText.toString(),
                        2
                    ),
                    SelectionSyncNoteConsumer(this)
                )
                return
            }
            // Nothing is sent here. SelectionNoteActionListener sends once the note form is
            // confirmed, and meanwhile the selection dialog stays open.
            if (syncNoteEditRadioBtn.isChecked) {
                activity.showAddRoomNoteDialog(toneActivity, SelectionNoteActionListener(this))
                return
            }
            rxCommon.common(
                Server.completeDeliveryRoomBatch(
                    ids,
                    operatingEdt.editableText.toString(),
                    1
                ),
                SelectionEditNoteConsumer(this)
            )
        }

    }

    /**
     * Clears the selection dialog's subscriptions when it closes.
     */
    class SelectionDismissListener(private val rxCommon: RxRequestCommon) :
        DialogInterface.OnDismissListener {
        /**
         * 弹出框结束时
         */
        override fun onDismiss(di: DialogInterface) {
            rxCommon.clear()
        }
    }
}
