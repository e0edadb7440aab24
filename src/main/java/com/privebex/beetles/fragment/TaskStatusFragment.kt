/*
 * Shows a task status screen with two paged lists, a pair of monthly counters and one donut chart
 * per group. The lists are urgent warnings, filtered by a level, and timer reminders.
 * onViewCreated sets up the adapters, the row taps that open detail activities and the three level
 * buttons. loadData then builds the two DspRefreshWaiter objects and calls request, which
 * refreshes both lists, reloads counters and charts and registers an RxBus receiver. Both waiters
 * are lateinit and assigned only in loadData, so the level buttons, onResume and request all
 * depend on loadData having run first.
 */
package com.privebex.beetles.fragment

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.AppCompatButton
import android.support.v7.widget.AppCompatTextView
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.content.Context

import com.github.mikephil.charting.animation.Easing
import com.github.mikephil.charting.charts.PieChart
import com.github.mikephil.charting.data.PieData
import com.github.mikephil.charting.data.PieDataSet
import com.github.mikephil.charting.data.PieEntry
import com.github.mikephil.charting.formatter.PercentFormatter
import com.github.mikephil.charting.utils.ColorTemplate
import com.github.mikephil.charting.utils.MPPointF
import com.privebex.beetles.R
import com.privebex.beetles.activity.DeliveryRoomManagerActivity
import com.privebex.beetles.activity.MatterManagerActivity
import com.privebex.beetles.activity.SingleSpeciesActivity
import com.privebex.beetles.base.OnItemChildTouchListener
import com.privebex.beetles.base.OnItemHolderTouchListener
import com.privebex.beetles.base.ToneAdapter
import com.privebex.beetles.base.ToneFragment
import com.privebex.beetles.base.ToneHolder
import com.privebex.beetles.base.refresh.DspRefreshWaiter
import com.privebex.beetles.server.Data
import com.privebex.beetles.server.MainTaskNumber
import com.privebex.beetles.server.MainTaskPie
import com.privebex.beetles.server.Server
import com.privebex.beetles.server.TaskTimer
import com.privebex.beetles.server.TaskUrgent
import com.privebex.beetles.tool.bus.Receiver
import com.privebex.beetles.tool.bus.RxBus
import com.privebex.beetles.tool.throttleClick
import com.privebex.beetles.util.Dates
import com.privebex.beetles.view.PointView

import io.reactivex.Flowable
import io.reactivex.functions.Consumer

import kotlinx.android.synthetic.main.fragment_main_task_status.*
import kotlinx.android.synthetic.main.fragment_main_task_status.view.*

@SuppressLint("SetTextI18n")
class TaskStatusFragment : ToneFragment() {

    companion object {
        /**
         * RxBus tags. The TAG_ITEM_CHANGE receiver is registered in request and the TAG_REFRESH
         * receiver in loadData. onDestroy unregisters both.
         */
        const val TAG_ITEM_CHANGE = "com.privebex.beetles.fragment.TaskSatusFragment.TAG_ITEM_CHANGE"
        const val TAG_REFRESH = "com.privebex.beetles.fragment.TaskSatusFragment.TAG_REFRESH"
        /**
         * Posted with the tapped MainTaskPie when a chart's more button is clicked. This fragment
         * never receives it.
         */
        const val TAG_BEETLE_MORE = "TAG_BEETLE_MORE"

        /**
         * Urgent levels. Each is sent as the type argument of Server.mainTaskUrgent and compared
         * with TaskUrgent.typeLevel when rows are coloured. DEFAULT (5) stays in use until a level
         * button is pressed.
         */
        const val URGENT_TYPE_DEFAULT = 5
        const val URGENT_TYPE_HIGH = 2
        const val URGENT_TYPE_MEDIUM = 3
        const val URGENT_TYPE_LOW = 4

        /**
         * Values of an item's state that decide which activity a tapped row opens. Any other value
         * makes the tap do nothing.
         */
        const val STATE_MATTER = 1
        const val STATE_ROOM = 2
        const val STATE_SPECIES = 3
    }

    // Read by the urgent waiter's doRefresh on every refresh. Changing it and then calling
    // autoRefresh reloads the list for the new level from the page the waiter passes.
    private var mUrgentType = URGENT_TYPE_DEFAULT
    private lateinit var mUrgentAdapter: UrgentTaskAdapter
    private lateinit var mTimerAdapter: TimerTaskAdapter

    // The first type parameter is the item the server returns and the second is the item the
    // adapter shows, produced by process.
    private lateinit var mUrgentDspRefreshWaiter: DspRefreshWaiter<TaskUrgent, TaskUrgent>
    private lateinit var mTimerDspRefreshWaiter: DspRefreshWaiter<TaskTimer, TimerTaskData>

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_main_task_status, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The `!!` makes this throw if the fragment is not attached to a context.
        val context = this.context!!

        // 紧急警告
        view.urgent_task_recycler_view.layoutManager = LinearLayoutManager(context)
        mUrgentAdapter = UrgentTaskAdapter(context)
        view.urgent_task_recycler_view.adapter = mUrgentAdapter
        view.urgent_task_swipe_refresh_layout.setColorSchemeResources(R.color.colorPrimary)
        // Disabling the layout turns off the pull gesture, so these lists refresh only through
        // autoRefresh.
        view.urgent_task_swipe_refresh_layout.isEnabled = false
        // On the urgent list only a tap on the row's view button acts, and taps elsewhere on the
        // row are ignored.
        view.urgent_task_recycler_view.addOnItemTouchListener(object :
            OnItemChildTouchListener<UrgentTaskHolder>(view.urgent_task_recycler_view) {
            override fun onClick(
                rv: RecyclerView,
                holder: UrgentTaskHolder,
                child: View
            ) {
                if (child == holder.viewBtn) {
                    val item = mUrgentAdapter.getItem(holder.adapterPosition)
                    // What item.id means depends on state: a matter id, a room id or a species id.
                    // Each target activity reads different extra keys, and the matter keys carry a
                    // "_data" suffix.
                    when (item.state) {
                        STATE_MATTER -> {
                            val intent =
                                Intent(activity, MatterManagerActivity::class.java)
                            intent.putExtra("extra_matter_id_data", item.id)
                            intent.putExtra("extra_species_id_data", item.speciesId)
                            intent.putExtra("extra_room_id_data", item.roomId)
                            activity!!.startActivity(intent)
                        }
                        STATE_ROOM -> {
                            val intent =
                                Intent(activity, DeliveryRoomManagerActivity::class.java)
                            intent.putExtra("extra_room_id", item.id)
                            intent.putExtra("extra_species_id", item.speciesId)
                            activity!!.startActivity(intent)
                        }
                        STATE_SPECIES -> {
                            val intent = Intent(activity, SingleSpeciesActivity::class.java)
                            intent.putExtra("extra_species_id", item.id)
                            activity!!.startActivity(intent)
                        }
                        else -> {
                        }
                    }
                }
            }
        })

        // 计时器提示
        view.timer_task_recycler_view.layoutManager = LinearLayoutManager(context)
        mTimerAdapter = TimerTaskAdapter(context)
        view.timer_task_recycler_view.adapter = mTimerAdapter
        view.timer_task_swipe_refresh_layout.setColorSchemeResources(R.color.colorPrimary)
        view.timer_task_swipe_refresh_layout.isEnabled = false
        // Unlike the urgent list, a tap anywhere on a timer row opens the detail. It uses the same
        // state-to-activity mapping with the fields copied into TimerTaskData.
        view.timer_task_recycler_view.addOnItemTouchListener(object :
            OnItemHolderTouchListener<TimerTaskHolder>(view.timer_task_recycler_view) {
            override fun onClick(
                rv: RecyclerView,
                holder: TimerTaskHolder
            ) {
                val item = mTimerAdapter.getItem(holder.adapterPosition)
                when (item.state) {
                    STATE_MATTER -> {
                        val intent =
                            Intent(activity, MatterManagerActivity::class.java)
                        intent.putExtra("extra_matter_id_data", item.id)
                        intent.putExtra("extra_species_id_data", item.speciesId)
                        intent.putExtra("extra_room_id_data", item.roomId)
                        activity!!.startActivity(intent)
                    }
                    STATE_ROOM -> {
                        val intent =
                            Intent(activity, DeliveryRoomManagerActivity::class.java)
                        intent.putExtra("extra_room_id", item.id)
                        intent.putExtra("extra_species_id", item.speciesId)
                        activity!!.startActivity(intent)
                    }
                    STATE_SPECIES -> {
                        val intent = Intent(activity, SingleSpeciesActivity::class.java)
                        intent.putExtra("extra_species_id", item.id)
                        activity!!.startActivity(intent)
                    }
                    else -> {
                    }
                }
            }
        })

        // Each level button stores its level and refreshes only the urgent list. The timer list
        // and the counters are not reloaded.
        add(view.high_warning_btn.throttleClick().subscribe {
            mUrgentType = URGENT_TYPE_HIGH
            mUrgentDspRefreshWaiter.autoRefresh()
        })

        add(view.medium_warning_btn.throttleClick().subscribe {
            mUrgentType = URGENT_TYPE_MEDIUM
            mUrgentDspRefreshWaiter.autoRefresh()
        })

        add(view.low_warning_btn.throttleClick().subscribe {
            mUrgentType = URGENT_TYPE_LOW
            mUrgentDspRefreshWaiter.autoRefresh()
        })
    }

    // Builds the waiters on the synthetic view properties, so the view must already exist. It then
    // loads everything once and listens on TAG_REFRESH.
    override fun loadData() {
        mUrgentDspRefreshWaiter =
            object : DspRefreshWaiter<TaskUrgent, TaskUrgent>(
                urgent_task_swipe_refresh_layout,
                urgent_task_recycler_view
            ) {
                override fun doRefresh(page: Int): Flowable<List<TaskUrgent>> {
                    // The `!!` fails the stream with a NullPointerException when a response
                    // carries no data.
                    return Server.mainTaskUrgent(mUrgentType, page)
                        .map { it.data!!.list }
                }

                // Urgent items are shown exactly as received.
                override fun process(e: TaskUrgent): TaskUrgent {
                    return e
                }
            }

        mTimerDspRefreshWaiter =
            object : DspRefreshWaiter<TaskTimer, TimerTaskData>(
                timer_task_swipe_refresh_layout,
                timer_task_recycler_view
            ) {
                override fun doRefresh(page: Int): Flowable<List<TaskTimer>> {
                    return Server.mainTaskTimer(page)
                        .map { it.data!!.list }
                }

                // TimerTaskData is positional, so this argument order is what maps number to no,
                // chineseName to name and content to desc. The raw timing is turned into display
                // text by Dates.formatStyle1.
                override fun process(e: TaskTimer): TimerTaskData {
                    return TimerTaskData(
                        e.id,
                        e.speciesId,
                        e.roomId,
                        e.state,
                        e.number,
                        e.chineseName,
                        e.content,
                        Dates.formatStyle1(e.timing)
                    )
                }
            }

        request()

        // A true event reruns the full request and a false one is ignored.
        RxBus.get().registIfAbsent(TAG_REFRESH, object : Receiver<Boolean> {
            override fun receive(flowable: Flowable<Boolean>) {
                flowable.subscribe { success ->
                    if (success) {
                        request()
                    }
                }
            }
        })
    }

    override fun onResume() {
        super.onResume()

        // Reloads on every resume, but only once isDataLoaded is true, because request needs the
        // waiters that loadData assigns.
        if (isDataLoaded) {
            request()
        }
    }

    override fun onDestroy() {
        // Releases both bus tags before the base teardown runs.
        RxBus.get().unregist(TAG_REFRESH)
        RxBus.get().unregist(TAG_ITEM_CHANGE)
        super.onDestroy()
    }

    // Refreshes both lists, then the counters and charts. The order of these calls does not
    // matter, since each one starts its own request.
    fun request() {
        mUrgentDspRefreshWaiter.autoRefresh()
        mTimerDspRefreshWaiter.autoRefresh()

        requestLoadData()

        // This runs on every request call with the same tag. The receiver repeats the same three
        // reloads but does not register again.
        RxBus.get().registIfAbsent(TAG_ITEM_CHANGE, object : Receiver<Boolean> {
            override fun receive(flowable: Flowable<Boolean>) {
                flowable.subscribe { success ->
                    if (success) {
                        requestLoadData()
                        mUrgentDspRefreshWaiter.autoRefresh()
                        mTimerDspRefreshWaiter.autoRefresh()
                    }
                }
            }
        })
    }

    fun requestLoadData() {
        // When the response's data is null, the counters keep their previous text.
        request(Server.mainTaskNumber(), Consumer<Data<MainTaskNumber>> { data ->
            data.data?.let {
                task_total_num_tv.text = it.monthlyNumber.toString()
                task_completed_num_tv.text = it.completedNumber.toString()
            }
        })

        // Rebuilds beetle_layout from scratch on every load: it removes all children, then
        // inflates one content_beetle_pipe row per MainTaskPie in array order. An empty array
        // leaves the layout blank.
        request(Server.mainTaskPie(), Consumer<Data<Array<MainTaskPie>>> { data ->
            data.data?.let { list ->
                beetle_layout.removeAllViews()
                val inflater = LayoutInflater.from(beetle_layout.context)
                val color = ContextCompat.getColor(
                    beetle_layout.context,
                    R.color.colorPrimary
                )
                val undoneColor = Color.parseColor("#efefef")
                for (pie in list) {
                    val extView = inflater.inflate(
                        R.layout.content_beetle_pipe,
                        beetle_layout,
                        false
                    )
                    beetle_layout.addView(extView)

                    val nameTv: AppCompatTextView = extView.findViewById(R.id.title_tv)
                    val doneTv: AppCompatTextView = extView.findViewById(R.id.done_tv)
                    val undoneTv: AppCompatTextView = extView.findViewById(R.id.undone_tv)
                    val chart: PieChart = extView.findViewById(R.id.task_chart)
                    val moreBtn: AppCompatButton = extView.findViewById(R.id.task_more_btn)

                    // The title shows the group total. For example, doneNum 3 and undoneNum 1 give
                    // "name：4".
                    nameTv.text = "${pie.name}：${(pie.doneNum + pie.undoneNum)}"
                    doneTv.text = "已完成：${pie.doneNum}"
                    undoneTv.text = "未完成：${pie.undoneNum}"
                    initPie(chart)
                    val entryList = ArrayList<PieEntry>()
                    // Exactly two slices, done first, then undone. With percent values on, 3 and 1
                    // draw as 75% and 25%.
                    entryList.add(PieEntry(pie.doneNum.toFloat()))
                    entryList.add(PieEntry(pie.undoneNum.toFloat()))
                    val colorList = ArrayList<Int>()
                    colorList.add(color)
                    colorList.add(undoneColor)
                    // Colours are applied by slice index, so done gets the primary colour and
                    // undone gets #efefef. This third colour has no matching entry.
                    colorList.add(ColorTemplate.getHoloBlue())
                    setData(chart, entryList, colorList)

                    // Every rebuild subscribes a click handler on the newly inflated button. The
                    // handler posts this row's pie object, not a position.
                    add(moreBtn.throttleClick().subscribe {
                        RxBus.get().post(TAG_BEETLE_MORE, pie)
                    })
                }
            }
        })
    }

    // Called for each chart on every rebuild, so the 2500 ms Y animation replays each time the
    // data reloads.
    private fun initPie(chart: PieChart) {
        chart.setUsePercentValues(true)

        chart.description.isEnabled = false

        chart.setExtraOffsets(5f, 5f, 5f, 5f)

        chart.dragDecelerationFrictionCoef = 0.95f

        // This is overridden by the later setDrawCenterText(true), so the final state has center
        // text enabled.
        chart.setDrawCenterText(false)

        chart.isDrawHoleEnabled = true
        chart.setHoleColor(Color.WHITE)

        chart.setTransparentCircleColor(Color.WHITE)
        chart.setTransparentCircleAlpha(110)

        // Both radii are percentages of the chart radius. A 70 hole leaves a ring 30% of the
        // radius thick.
        chart.holeRadius = 70f
        chart.transparentCircleRadius = 50f

        chart.setDrawCenterText(true)

        chart.rotationAngle = 0f
        // disable rotation of the chart by touch
        chart.isRotationEnabled = false
        // With rotation and tap highlighting both off, the chart does not respond to touch.
        chart.isHighlightPerTapEnabled = false

        chart.animateY(2500, Easing.EaseInOutQuad)
        val legend = chart.legend
        // 隐藏图例
        legend.isEnabled = false

        chart.setEntryLabelColor(Color.WHITE)
        chart.setEntryLabelTextSize(12f)

        // Entry labels are turned off here, so the colour and size set just above do not show.
        chart.setDrawEntryLabels(false)
    }

    // Wraps the entries in a single unlabelled data set and installs it on the chart. The label
    // can stay empty because the legend is hidden.
    private fun setData(
        chart: PieChart,
        entryList: ArrayList<PieEntry>,
        colors: ArrayList<Int>
    ) {
        val dataSet = PieDataSet(entryList, "")
        dataSet.colors = colors
        dataSet.setDrawIcons(false)

        // 数据点间的距离
        dataSet.sliceSpace = 0f
        dataSet.iconsOffset = MPPointF(0f, 40f)
        dataSet.selectionShift = 5f

        val data = PieData(dataSet)
        // PercentFormatter(chart) formats the percent values, but the transparent text colour set
        // below keeps them invisible.
        data.setValueFormatter(PercentFormatter(chart))
        data.setValueTextSize(6f)
        data.setValueTextColor(Color.TRANSPARENT)
        chart.data = data

        val legend = chart.legend
        // 隐藏图例
        legend.isEnabled = false

        // undo all highlights
        chart.highlightValues(null)
        chart.invalidate()
    }

    // Resolves the three level colours once, at construction, from the given context.
    class UrgentTaskAdapter(context: Context) :
        ToneAdapter<TaskUrgent, UrgentTaskHolder>(context) {
        private val mLevelHighColor = ContextCompat.getColor(context, R.color.level_high_color)
        private val mLevelMediumColor = ContextCompat.getColor(context, R.color.level_medium_color)
        private val mLevelLowColor = ContextCompat.getColor(context, R.color.level_low_color)


        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): UrgentTaskHolder {
            return UrgentTaskHolder(inflateItemView(R.layout.item_urgent_task, parent))
        }

        override fun onBindViewHolder(holder: UrgentTaskHolder, position: Int) {
            val item = getItem(position)
            holder.taskNoTv.setText(item.number)
            holder.taskBeetleNameTv.setText(item.chineseName)
            holder.taskDescTv.setText(item.content)

            // Levels 2, 3 and 4 get their own colour. Any other level, including DEFAULT 5, uses
            // the low colour, and the status dot below follows the same rule.
            when (item.typeLevel) {
                URGENT_TYPE_HIGH -> holder.taskDescTv.setTextColor(mLevelHighColor)
                URGENT_TYPE_MEDIUM -> holder.taskDescTv.setTextColor(mLevelMediumColor)
                URGENT_TYPE_LOW -> holder.taskDescTv.setTextColor(mLevelLowColor)
                else -> holder.taskDescTv.setTextColor(mLevelLowColor)
            }

            when (item.typeLevel) {
                URGENT_TYPE_HIGH -> holder.taskStatusPoint.setColor(mLevelHighColor)
                URGENT_TYPE_MEDIUM -> holder.taskStatusPoint.setColor(mLevelMediumColor)
                URGENT_TYPE_LOW -> holder.taskStatusPoint.setColor(mLevelLowColor)
                else -> holder.taskStatusPoint.setColor(mLevelLowColor)
            }
        }
    }

    // The casts throw ClassCastException if item_urgent_task declares these ids with other view
    // types.
    class UrgentTaskHolder(itemView: View) :
        ToneHolder(itemView) {
        val taskStatusPoint = itemView.findViewById(R.id.task_status_point) as PointView
        val taskNoTv = itemView.findViewById(R.id.task_no_tv) as AppCompatTextView
        val taskBeetleNameTv = itemView.findViewById(R.id.task_beetle_name_tv) as AppCompatTextView
        val taskDescTv = itemView.findViewById(R.id.task_desc_tv) as AppCompatTextView
        val viewBtn = itemView.findViewById(R.id.view_btn) as AppCompatButton
    }

    // Binds strings that process has already prepared. The date arrives already formatted, so
    // binding does no conversion.
    class TimerTaskAdapter(context: Context) :
        ToneAdapter<TimerTaskData, TimerTaskHolder>(context) {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TimerTaskHolder {
            return TimerTaskHolder(inflateItemView(R.layout.item_timer_task, parent))
        }

        override fun onBindViewHolder(holder: TimerTaskHolder, position: Int) {
            val item = getItem(position)
            holder.taskNoTv.setText(item.no)
            holder.taskBeetleNameTv.setText(item.name)
            holder.taskDescTv.setText(item.desc)
            holder.dateTv.setText(item.date)
        }
    }

    // The display form of a timer task. speciesId and roomId may be null and are passed to the
    // detail activities as they are.
    data class TimerTaskData(
        val id: String,
        val speciesId: String?,
        val roomId: String?,
        val state: Int,
        val no: String,
        val name: String,
        val desc: String,
        val date: String
    )

    // Looks up its views once per holder, and the casts assume item_timer_task uses these view
    // types.
    class TimerTaskHolder(itemView: View) :
        ToneHolder(itemView) {
        val taskNoTv = itemView.findViewById(R.id.task_no_tv) as AppCompatTextView
        val taskBeetleNameTv = itemView.findViewById(R.id.task_beetle_name_tv) as AppCompatTextView
        val taskDescTv = itemView.findViewById(R.id.task_desc_tv) as AppCompatTextView
        val dateTv = itemView.findViewById(R.id.date_tv) as AppCompatTextView
    }
}
