/*
 * Shows the species of one classification id as a swipeable list, and opens popups and dialogs for
 * working on a single species. The id comes in through the fragment arguments and is read in
 * onCreateView. onViewCreated builds the adapter and the row click handling. Rows load only once
 * loadData creates the DspRefreshWaiter that pages through Server.speciesPage, and refresh does
 * nothing before that. Each nested callback class drives one popup. In onBeforeShow it creates its
 * RxRequestCommon, marks its anchor button selected, requests data from Server and fills the
 * views. In onDismiss it clears the RxRequestCommon and unmarks the anchor button.
 */
package com.privebex.beetles.fragment

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v4.content.res.ResourcesCompat
import android.support.v7.widget.AppCompatButton
import android.support.v7.widget.AppCompatCheckBox
import android.support.v7.widget.AppCompatEditText
import android.support.v7.widget.AppCompatImageView
import android.support.v7.widget.AppCompatRadioButton
import android.support.v7.widget.AppCompatTextView
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.SpannableString
import android.text.style.RelativeSizeSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RadioButton
import android.widget.TextView

import com.afollestad.materialdialogs.MaterialDialog
import com.daimajia.swipe.SwipeLayout
import com.github.mikephil.charting.animation.Easing
import com.github.mikephil.charting.charts.HorizontalBarChart
import com.github.mikephil.charting.charts.PieChart
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.data.PieData
import com.github.mikephil.charting.data.PieDataSet
import com.github.mikephil.charting.data.PieEntry
import com.github.mikephil.charting.formatter.PercentFormatter
import com.github.mikephil.charting.formatter.ValueFormatter
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet
import com.github.mikephil.charting.utils.MPPointF
import com.haibin.calendarview.CalendarView
import com.jakewharton.rxbinding3.view.clicks
import com.privebex.beetles.GlideApp
import com.privebex.beetles.R
import com.privebex.beetles.activity.DeliveryRoomManagerActivity
import com.privebex.beetles.activity.MatterManagerActivity
import com.privebex.beetles.activity.SpeciesModifyActivity
import com.privebex.beetles.base.OnItemChildTouchListener
import com.privebex.beetles.base.RxRequestCommon
import com.privebex.beetles.base.SwipeAdapter
import com.privebex.beetles.base.ToneActivity
import com.privebex.beetles.base.ToneFragment
import com.privebex.beetles.base.ToneHolder
import com.privebex.beetles.base.refresh.DspRefreshWaiter
import com.privebex.beetles.cache.Cache
import com.privebex.beetles.config.Config
import com.privebex.beetles.renderer.RoundRectHoriBarChartRenderer
import com.privebex.beetles.server.Reproduction
import com.privebex.beetles.server.RoomNoteInfo
import com.privebex.beetles.server.Server
import com.privebex.beetles.server.Species
import com.privebex.beetles.server.TaskCycle
import com.privebex.beetles.server.TaskCycleUpdate
import com.privebex.beetles.server.TaskStatus
import com.privebex.beetles.tool.Constance
import com.privebex.beetles.tool.bus.RxBus
import com.privebex.beetles.tool.navigateTo
import com.privebex.beetles.tool.throttleClick
import com.privebex.beetles.tool.toast
import com.privebex.beetles.tool.warningToast
import com.privebex.beetles.util.Dates
import com.privebex.beetles.util.GlideRoundTransform
import com.privebex.beetles.util.GrayscaleTransformation
import com.wajahatkarim3.easyflipview.EasyFlipView

import io.reactivex.Flowable
import io.reactivex.functions.Consumer
import io.reactivex.rxkotlin.zipWith

import java.text.DecimalFormat
import java.util.Calendar
import java.util.Locale
import java.util.concurrent.TimeUnit

import kotlin.jvm.internal.Ref

import kotlinx.android.synthetic.main.fragment_species.*

import razerdp.basepopup.BasePopupWindow

@SuppressLint("SetTextI18n")
open class SpeciesFragment : ToneFragment() {
    companion object {
        private const val ARG_CLASSIFY_ID = "arg_classify_id"

        /**
         * Puts the classification id into the arguments bundle. onCreateView reads it back with
         * `!!`, so a fragment built without this factory, or without ARG_CLASSIFY_ID set, throws
         * when its view is created.
         */
        fun newInstance(classifyId: String): SpeciesFragment {
            val fragment = SpeciesFragment()
            val args = Bundle()
            args.putString(ARG_CLASSIFY_ID, classifyId)
            fragment.arguments = args
            return fragment
        }

        const val TAG_AUTO_REFRESH =
                "com.privebex.beetles.fragment.SpeciesFragment_TAG_AUTO_REFRESH"
    }

    /**
     * Created in onViewCreated. The touch listener reads rows from it by adapter position.
     */
    private lateinit var mSpeciesAdapter: SpeciesAdapter
    /**
     * Assigned only in loadData, so it must not be read before loadData has run. It is internal so
     * that the popup callbacks below can be given it.
     */
    internal lateinit var mDspRefreshWaiter: DspRefreshWaiter<Species, Species>
    private lateinit var mClassifyId: String
    /**
     * Set by loadData. refresh checks it so that it never touches the lateinit waiter before it
     * exists.
     */
    private var mHasLoadData = false

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        // Both `!!` operators make a missing arguments bundle, or a missing id, fail here rather
        // than later in loadData.
        mClassifyId = arguments!!.getString(ARG_CLASSIFY_ID)!!
        return inflater.inflate(R.layout.fragment_species, container, false)
    }

    override fun onViewCreated(
            view: View, savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)
        // The view exists only while the fragment is attached, so the context is expected to be
        // non-null at this point.
        val context = context!!
        recycler_view.setEmptyView(R.layout.layout_empty)
        recycler_view.layoutManager = LinearLayoutManager(context)
        mSpeciesAdapter = SpeciesAdapter(context)
        recycler_view.adapter = mSpeciesAdapter
        swipe_refresh_layout.setColorSchemeResources(R.color.colorPrimary)
        // Routes taps on child views of a row to the matching holder field. Each branch reads
        // holder.adapterPosition at the moment of the tap, so the species id sent belongs to
        // whatever item the holder is bound to at that time, not to the item it had when it was
        // created.
        recycler_view.addOnItemTouchListener(object : OnItemChildTouchListener<SpeciesHolder>(recycler_view) {
            override fun onClick(
                    rv: RecyclerView?,
                    holder: SpeciesHolder,
                    child: View
            ) {
                when (child) {
                    // The delivery-room screen receives the id under "extra_species_id". The
                    // matter screen below uses "extra_species_id_data", so each receiving activity
                    // must read its own key.
                    holder.deliveryRoomBtn -> {
                        val intent = Intent(activity!!, DeliveryRoomManagerActivity::class.java).apply {
                            putExtra(
                                    "extra_species_id",
                                    mSpeciesAdapter.getItem(holder.adapterPosition).id
                            )
                        }
                        activity!!.navigateTo(intent)
                    }
                    holder.matterBtn -> {
                        val intent = Intent(activity!!, MatterManagerActivity::class.java).apply {
                            putExtra(
                                    "extra_species_id_data",
                                    mSpeciesAdapter.getItem(holder.adapterPosition).id
                            )
                        }
                        activity!!.navigateTo(intent)
                    }
                }
            }

            // A long press is handled only on the species image. Long presses on any other child
            // view fall through the `when` and do nothing.
            override fun onLongClick(
                    rv: RecyclerView,
                    holder: SpeciesHolder,
                    child: View?
            ) {
                when (child) {
                    holder.beetleIc -> {
                        val intent = Intent(activity!!, SpeciesModifyActivity::class.java).apply {
                            putExtra(
                                    "extra_species_id",
                                    mSpeciesAdapter.getItem(holder.adapterPosition).id
                            )
                        }
                        activity!!.navigateTo(intent)
                    }
                }
            }
        })
    }

    /**
     * Each call builds a fresh waiter bound to the swipe layout and the recycler, replacing any
     * earlier one, and then starts a load at once. A response whose data is null throws inside
     * `map`, so that Flowable ends with an error instead of emitting a list.
     */
    override fun loadData() {
        mHasLoadData = true
        mDspRefreshWaiter = object : DspRefreshWaiter<Species, Species>(swipe_refresh_layout, recycler_view) {
            // Fetches the requested page of species for this fragment's classification id, using
            // the server's default page size.
            override fun doRefresh(page: Int): Flowable<List<Species>> {
                return Server.speciesPage(mClassifyId, page)
                        .map { it.data!!.list }
            }

            // Fetches page 1 with an explicit size, so a single request can return `size` rows
            // starting from the top of the list.
            override fun autoRefresh(size: Int): Flowable<List<Species>> {
                return Server.speciesPage(
                        mClassifyId, 1, size
                ).map { it.data!!.list }
            }

            // Species items are shown as they come, so the element type before and after
            // processing is the same.
            override fun process(e: Species): Species {
                return e
            }
        }
        mDspRefreshWaiter.autoRefresh()
    }

    /**
     * Open so subclasses can change it. It reloads from the first page only after loadData has
     * created the waiter, and silently does nothing before that.
     */
    open fun refresh() {
        if (mHasLoadData) {
            mDspRefreshWaiter.autoRefresh()
        }
    }

    /**
     * Finds every child view once, when the holder is constructed, so binding only assigns values.
     * The adapter wires the button fields to their click consumers in onCreateViewHolder.
     */
    open class SpeciesHolder(
            itemView: View
    ) : ToneHolder(itemView) {
        val beetleIc: AppCompatImageView = itemView.findViewById(R.id.beetle_ic)
        val chineseNameTv: AppCompatTextView = itemView.findViewById(R.id.chinese_name_tv)
        val englishNameTv: AppCompatTextView = itemView.findViewById(R.id.english_name_tv)
        val originPlaceTv: AppCompatTextView = itemView.findViewById(R.id.origin_place_tv)
        val createStampTv: AppCompatTextView = itemView.findViewById(R.id.create_stamp_tv)
        val progressBar: ProgressBar = itemView.findViewById(R.id.progress_bar)
        val swipeLayout: SwipeLayout = itemView.findViewById(R.id.swipe_layout)
        val adultChart: PieChart = itemView.findViewById(R.id.adult_chart)
        val adultBtn: AppCompatButton = itemView.findViewById(R.id.adult_btn)
        val deliveryRoomBtn: AppCompatButton = itemView.findViewById(R.id.delivery_room_btn)
        val matterBtn: AppCompatButton = itemView.findViewById(R.id.matter_btn)
        val deleteBtn: AppCompatButton = itemView.findViewById(R.id.delete_btn)

        // 状态操作栏
        val btnGroupLayout: LinearLayout = itemView.findViewById(R.id.btn_group_layout)
        /**
         * These three type buttons act as a single choice. onBindViewHolder clears all three and
         * then selects at most one of them from data.type.
         */
        val completeTypeBtn: AppCompatButton = itemView.findViewById(R.id.complete_type_btn)
        val timerTypeBtn: AppCompatButton = itemView.findViewById(R.id.timer_type_btn)
        val urgentTypeBtn: AppCompatButton = itemView.findViewById(R.id.urgent_type_btn)
        val statusBtn: AppCompatButton = itemView.findViewById(R.id.status_btn)
        val dataOverviewBtn: AppCompatButton = itemView.findViewById(R.id.data_overview_btn)
        val taskStatusBtn: AppCompatButton = itemView.findViewById(R.id.task_status_btn)
        val taskCycleBtn: AppCompatButton = itemView.findViewById(R.id.task_cycle_btn)
        val reproductionBtn: AppCompatButton = itemView.findViewById(R.id.reproduction_btn)
    }

    /**
     * Inner so that it can reach the fragment. The `fragment` property exposes the enclosing
     * SpeciesFragment to the consumers that are given this adapter.
     */
    inner class SpeciesAdapter(context: Context) : SwipeAdapter<Species, SpeciesHolder>(context) {
        val fragment: SpeciesFragment get() = this@SpeciesFragment

        /**
         * Both pie colours are resolved once per adapter rather than on every bind. The finished
         * colour is always added first, the unfinished colour second, matching the order of the
         * pie entries.
         */
        private val mFinishColor = ResourcesCompat.getColor(
                context.resources, R.color.colorPrimary, null
        )
        private val mUnFinishColor = ResourcesCompat.getColor(
                context.resources, R.color.colorGray, null
        )

        /**
         * Tells SwipeAdapter which view in each row is the swipe container, and it is the same id
         * for every position.
         */
        override fun getSwipeLayoutResourceId(position: Int): Int {
            return R.id.swipe_layout
        }

        /**
         * Click subscriptions are made here, once per holder, rather than in onBindViewHolder, so
         * a recycled holder never gains a second subscriber. Each consumer receives the holder and
         * the adapter, not a fixed position or item.
         */
        override fun onCreateViewHolder(
                parent: ViewGroup,
                viewType: Int
        ): SpeciesHolder {
            return SpeciesHolder(inflateItemView(R.layout.item_species_beetle, parent))
                    .apply {
                        // Dragging from the left edge reveals the delete button, and dragging from
                        // the right reveals the button group. close(false) starts the row shut
                        // with no animation.
                        swipeLayout.addDrag(SwipeLayout.DragEdge.Left, deleteBtn)
                        swipeLayout.addDrag(SwipeLayout.DragEdge.Right, btnGroupLayout)
                        swipeLayout.close(false)
                        statusBtn.throttleClick()
                                .subscribe(SpeciesStatusConsumer(this@SpeciesAdapter, this))
                        dataOverviewBtn.throttleClick()
                                .subscribe(DataOverviewConsumer(this@SpeciesAdapter, this))
                        taskStatusBtn.throttleClick()
                                .subscribe(TaskStatusConsumer(this@SpeciesAdapter, this))
                        taskCycleBtn.throttleClick()
                                .subscribe(TaskCycleConsumer(this@SpeciesAdapter, this))
                        reproductionBtn.throttleClick()
                                .subscribe(ReproductionConsumer(this@SpeciesAdapter, this))
                        deleteBtn.throttleClick()
                                .subscribe(DeleteConfirmConsumer(this, this@SpeciesAdapter))
                        completeTypeBtn.throttleClick()
                                .subscribe(CompleteSpeciesConsumer(this, this@SpeciesAdapter))
                        timerTypeBtn.throttleClick()
                                .subscribe(ShowTimerTaskConsumer(this, this@SpeciesAdapter))
                        urgentTypeBtn.throttleClick()
                                .subscribe(ShowUrgentTaskConsumer(this, this@SpeciesAdapter))
                    }
        }

        override fun onBindViewHolder(
                holder: SpeciesHolder,
                position: Int
        ) {
            // Recycled holders may still be swiped open from their previous item, so the row is
            // closed before the new data is shown.
            holder.swipeLayout.close(true)
            val data = getItem(position)
            // When state is true the image is drawn in greyscale on top of the rounded corners.
            // StateUpdateCallback.refreshData uses the same rule, so the row and the popup show
            // the image the same way.
            if (data.state) {
                GlideApp.with(context)
                        .load(data.imgUrl)
                        .transforms(GlideRoundTransform(Constance.rectCornerRadius), GrayscaleTransformation())
                        .into(holder.beetleIc)
            } else {
                GlideApp.with(context)
                        .load(data.imgUrl)
                        .transform(GlideRoundTransform(Constance.rectCornerRadius))
                        .into(holder.beetleIc)
            }
            holder.chineseNameTv.text = data.chineseName
            holder.englishNameTv.text = data.englishName
            // The label and place are joined into a single string. The class-level SetTextI18n
            // suppression covers this assignment.
            holder.originPlaceTv.text = "产地：${data.originPlace}"
            holder.createStampTv.text = Dates.formatStyle1(data.createStamp)
            // A planBreeding of -1 hides the bar. Otherwise the bar runs from 0 to planBreeding
            // and is filled to matterSum; for example, a plan of 20 with a sum of 5 fills a
            // quarter. ProgressBar clamps a progress larger than max to max.
            if (data.planBreeding == -1) {
                holder.progressBar.visibility = View.GONE
            } else {
                holder.progressBar.visibility = View.VISIBLE
                holder.progressBar.max = data.planBreeding
                holder.progressBar.progress = data.matterSum
            }
            // All three flags are reset first because a recycled holder keeps the flags from its
            // last item. Types 2, 3 and 4 then select the timer, urgent and complete button. Any
            // other type leaves none selected.
            holder.completeTypeBtn.isSelected = false
            holder.timerTypeBtn.isSelected = false
            holder.urgentTypeBtn.isSelected = false
            when (data.type) {
                2 -> holder.timerTypeBtn.isSelected = true
                3 -> holder.urgentTypeBtn.isSelected = true
                4 -> holder.completeTypeBtn.isSelected = true
            }
            // The pie is configured again on every bind, which also replays its Y animation. It
            // has exactly two slices, finished then unfinished. With percent values on, 3 finished
            // and 1 unfinished are drawn as 75% and 25%.
            initPie(holder.adultChart)
            val entries: ArrayList<PieEntry> = ArrayList()
            entries.add(PieEntry(data.finishedNumber.toFloat()))
            entries.add(PieEntry(data.unfinishedNumber.toFloat()))
            val colors: ArrayList<Int> = ArrayList()
            colors.add(mFinishColor)
            colors.add(mUnFinishColor)
            setData(holder.adultChart, entries, colors)
            holder.adultBtn.isAllCaps = false

            // The text is the label, a newline, then the count. The first span shrinks the label's
            // characters, and the second starts one past the label to skip the newline and
            // enlarges the count. For a count of 12 the text has 7 characters, with spans over
            // [0,4) and [5,7).
            val crashNumberSt = SpannableString("紧急任务\n${data.crashNumber}").apply {
                setSpan(
                        RelativeSizeSpan(0.6f), 0, "紧急任务".length, 0
                )
                setSpan(
                        RelativeSizeSpan(1.6f), "紧急任务".length + 1, this.length,
                        0
                )
            }
            holder.adultBtn.text = crashNumberSt
            // A count of exactly 0 gets the low background. Any other value, including a negative
            // one, gets the high background.
            holder.adultBtn.background = if (data.crashNumber == 0) {
                ContextCompat.getDrawable(context, R.drawable.bg_level_low_btn)
            } else {
                ContextCompat.getDrawable(context, R.drawable.bg_level_high_btn)
            }
            // A state of false shows the first label and true shows the second, the same split
            // that drives the greyscale image above.
            holder.statusBtn.text = if (!data.state) "饲育中" else "已断种"
        }

        /**
         * Sets only the appearance of the pie and adds no data. Rotation and highlight-on-tap are
         * off, so the chart cannot be moved or selected. setDrawCenterText is called twice, and
         * the later call (true) is the one that stays in effect.
         */
        private fun initPie(chart: PieChart) {
            chart.isUsePercentValues = true
            chart.description.isEnabled = false
            chart.dragDecelerationFrictionCoef = 0.95f
            chart.setDrawCenterText(false)
            chart.isDrawHoleEnabled = true
            chart.setHoleColor(Color.WHITE)
            chart.setTransparentCircleColor(Color.WHITE)
            chart.setTransparentCircleAlpha(110)
            chart.holeRadius = 70f
            chart.transparentCircleRadius = 50f
            chart.setDrawCenterText(true)
            chart.rotationAngle = 0f
            chart.isRotationEnabled = false
            chart.isHighlightPerTapEnabled = false
            chart.animateY(Config.PIE_CHART_ANIMATE_DURATION_TIME, Easing.EaseInOutQuad)
            chart.legend.isEnabled = false
            chart.setEntryLabelColor(Color.WHITE)
            chart.setEntryLabelTextSize(12f)
            chart.setDrawEntryLabels(false)
        }

        /**
         * Builds a single PieDataSet whose colours are matched to the entries by index. The value
         * text is transparent, so the percent labels produced by PercentFormatter are not visible.
         * highlightValues(null) clears any earlier highlight, and invalidate forces a redraw with
         * the new data.
         */
        private fun setData(
                chart: PieChart,
                entries: java.util.ArrayList<PieEntry>,
                colors: java.util.ArrayList<Int>
        ) {
            val dataSet = PieDataSet(entries, "")
            dataSet.colors = colors
            dataSet.setDrawIcons(false)
            dataSet.sliceSpace = 0f
            dataSet.selectionShift = 0f

            val data = PieData(dataSet)
            data.setValueFormatter(PercentFormatter(chart))
            data.setValueTextSize(6f)
            data.setValueTextColor(Color.TRANSPARENT)
            chart.data = data

            chart.legend.isEnabled = false

            chart.highlightValues(null)

            chart.invalidate()
        }

        /**
         * Opens the timer-task dialog. Every subscription made for the dialog goes into a
         * RxRequestCommon tied to the activity, which is handed to the dismiss listener. The
         * confirm callback is given the views, the picked-date holders, the row position and the
         * swipe layout.
         */
        fun showTimerTaskDialog(
                activity: ToneActivity,
                swipeLayout: SwipeLayout,
                adapterPosition: Int
        ) {
            val contentView = LayoutInflater.from(context).inflate(R.layout.dialog_species_timer_task, null)
            val rxCommon = RxRequestCommon(activity)
            val dailyRadioBtn = contentView.findViewById<AppCompatRadioButton>(R.id.daily_radio_btn)
            val schedulerRadioBtn = contentView.findViewById<AppCompatRadioButton>(R.id.scheduler_radio_btn)
            val datePickerTv = contentView.findViewById<AppCompatTextView>(R.id.date_picker_tv)
            val cycleEdt = contentView.findViewById<AppCompatEditText>(R.id.cycle_edt)
            val radioBtns = arrayOf(dailyRadioBtn, schedulerRadioBtn)
            // Each radio click is throttled and passed to SetRadioCheckedConsumer together with
            // the whole array, so the handler can see both buttons and not only the clicked one.
            for (radio in radioBtns) {
                val disposable = radio.clicks()
                    .throttleFirst(Config.CLICK_INTERVAL_TIME, TimeUnit.MILLISECONDS)
                    .subscribe(SetRadioCheckedConsumer(radio, radioBtns))
                rxCommon.add(disposable)
            }
            // The initial date is today. Calendar.MONTH is zero-based, so it is shown as month +
            // 1.
            val calendar = Calendar.getInstance(Locale.CHINA)
            var year = calendar.get(Calendar.YEAR)
            var month = calendar.get(Calendar.MONTH)
            var day = calendar.get(Calendar.DAY_OF_MONTH)
            // The picked date: the date picker writes it, the confirm callback reads it.
            val selectYear = Ref.IntRef().apply { element = year }
            val selectMonth = Ref.IntRef().apply { element = month }
            val selectDay = Ref.IntRef().apply { element = day }
            // Pads numbers below 10 to two digits, so 5 prints as "05" and a zero-based month 2
            // prints as "03".
            val format = DecimalFormat("00")
            datePickerTv.text = "$year-${format.format(month + 1)}-${format.format(day)}"
            // DatePickConsumer receives the three IntRefs it updates, the text view it rewrites,
            // and the starting year, month and day. The local year, month and day variables are
            // never reassigned after this.
            val disposable = datePickerTv.throttleClick()
                    .subscribe(DatePickConsumer(this, selectYear, selectMonth, selectDay, datePickerTv, format, year, month, day))
            rxCommon.add(disposable)
            val radioSelector = CheckedRadioGetter(radioBtns)
            val inputReader = ContentGetter(dailyRadioBtn, schedulerRadioBtn, cycleEdt)
            // autoDismiss(false) stops MaterialDialog from closing when the positive button is
            // pressed, so whether the dialog closes is up to TimerTaskConfirmCallback.
            MaterialDialog.Builder(activity)
                .customView(contentView, false)
                .autoDismiss(false)
                .positiveText(R.string.dialog_positive_text)
                .onPositive(TimerTaskConfirmCallback(this, radioSelector, activity, cycleEdt, schedulerRadioBtn, selectYear, selectMonth, selectDay, adapterPosition, inputReader, swipeLayout))
                .dismissListener(ClearRequestsOnDismiss(rxCommon))
                .show()
        }

        /**
         * Opens the urgent-task dialog. It has three level buttons that use the selected state and
         * two type radios that use the checked state. Each group's clicks are throttled and passed
         * to a consumer that receives the whole group. Finder and resolver objects are built over
         * the views and passed to the confirm callback.
         */
        fun showUrgentTaskDialog(
                activity: ToneActivity,
                swipeLayout: SwipeLayout,
                adapterPosition: Int
        ) {
            val contentView = LayoutInflater.from(context).inflate(R.layout.dialog_species_urgent_task, null)
            val rxCommon = RxRequestCommon(activity)
            val highLevelBtn = contentView.findViewById<AppCompatButton>(R.id.high_warning_btn)
            val mediumLevelBtn = contentView.findViewById<AppCompatButton>(R.id.high_medium_btn)
            val lowLevelBtn = contentView.findViewById<AppCompatButton>(R.id.high_low_btn)
            val levelBtns = arrayOf(
                highLevelBtn, mediumLevelBtn, lowLevelBtn
            )
            // The level buttons are plain buttons, so one is chosen by setting isSelected through
            // SetSelectedConsumer, not by checking it.
            for (btn in levelBtns) {
                val disposable = btn.clicks()
                    .throttleFirst(Config.CLICK_INTERVAL_TIME, TimeUnit.MILLISECONDS)
                    .subscribe(SetSelectedConsumer(btn, levelBtns))
                rxCommon.add(disposable)
            }
            val breakRadioBtn = contentView.findViewById<AppCompatRadioButton>(R.id.broken_radio_btn)
            val diyRadioBtn = contentView.findViewById<AppCompatRadioButton>(R.id.diy_radio_btn)
            val typeBtns = arrayOf(breakRadioBtn, diyRadioBtn)
            for (btn in typeBtns) {
                val disposable = btn.clicks()
                    .throttleFirst(Config.CLICK_INTERVAL_TIME, TimeUnit.MILLISECONDS)
                    .subscribe(CheckedRadioSetter(btn, typeBtns))
                rxCommon.add(disposable)
            }
            val levelSelector = SelectedButtonFinder(levelBtns)
            val radioSelector = SelectedRadioFinder(typeBtns)
            val contentReader = ContentTextResolver(contentView)
            val levelResolver = TypeLevelResolver(contentView)
            // As with the timer dialog, the positive button does not close the dialog on its own.
            // The dismiss listener receives the RxRequestCommon that holds this dialog's click
            // subscriptions.
            MaterialDialog.Builder(activity)
                .customView(contentView, false)
                .autoDismiss(false)
                .positiveText(R.string.dialog_positive_text)
                .onPositive(UrgentTaskConfirmCallback(this, levelSelector, activity, radioSelector, contentView, adapterPosition, levelResolver, contentReader, swipeLayout))
                .dismissListener(DismissClearListener(rxCommon))
                .show()
        }
    }

    /**
     * Runs a popup that switches one species between the two states shown by the breeding and
     * broken layouts. The popup library calls onBeforeShow first, which sets up the context and
     * RxRequestCommon, and onDismiss later. The state actions receive this callback, along with
     * the popup and waiter it carries.
     */
    class StateUpdateCallback(
            val data: Species,
            private val selectView: AppCompatButton,
            private val iv: ImageView,
            internal val popup: BasePopupWindow,
            internal val mDspRefresh: DspRefreshWaiter<Species, Species>
    ) : BasePopupWindow.OnDismissListener(),
            BasePopupWindow.OnBeforeShowCallback {

        /**
         * Set in onBeforeShow. onDismiss clears it, so a dismiss that arrives before any show
         * would throw.
         */
        internal lateinit var mRxCommon: RxRequestCommon
        private lateinit var mContext: Context

        override fun onBeforeShow(
                contentView: View?,
                anchorView: View?,
                hasShowAnimate: Boolean
        ): Boolean {
            // mContext has to be set before refreshData runs below, because the Glide calls in
            // refreshData use it.
            mContext = contentView!!.context
            mRxCommon = RxRequestCommon.init(contentView.context)
            // The anchor button stays selected while the popup is open. onDismiss clears it again.
            selectView.isSelected = true
            val titleTv = contentView.findViewById<AppCompatTextView>(R.id.title_tv)
            titleTv.text = data.chineseName
            // Shows the species' current state before any tap, using the same method the actions
            // can call later.
            refreshData(contentView, data.state)
            val breedingLayout = contentView.findViewById<LinearLayout>(R.id.breeding_layout)
            // Taps on the breeding layout go to StateOffAction, and taps on the broken layout go
            // to StateOnAction. Both disposables go into mRxCommon so they are cleared on dismiss.
            breedingLayout.throttleClick()
                    .subscribe(StateOffAction(this, contentView))
                    .let { mRxCommon.add(it) }
            val brokenLayout = contentView.findViewById<LinearLayout>(R.id.broken_layout)
            brokenLayout.throttleClick()
                    .subscribe(StateOnAction(this, contentView))
                    .let { mRxCommon.add(it) }
            return true
        }

        /**
         * The breeding text and icon are selected when state is false, and the broken text and
         * icon when state is true, so exactly one group is highlighted. The image is reloaded with
         * the same greyscale rule as a list row. Finally the state is written back into `data`,
         * the Species passed to the constructor, so every holder of that object sees the new
         * value.
         */
        fun refreshData(
                content: View,
                state: Boolean
        ) {
            val breedingTv = content.findViewById<AppCompatTextView>(R.id.breeding_tv)
            breedingTv.isSelected = !state
            val brokenTv = content.findViewById<AppCompatTextView>(R.id.broken_tv)
            brokenTv.isSelected = state
            val breedingIc = content.findViewById<AppCompatImageView>(R.id.breeding_ic)
            breedingIc.isSelected = !state
            val brokenIc = content.findViewById<AppCompatImageView>(R.id.broken_ic)
            brokenIc.isSelected = state
            if (state) {
                GlideApp.with(mContext)
                        .load(data.imgUrl)
                        .transforms(GlideRoundTransform(Constance.rectCornerRadius), GrayscaleTransformation())
                        .into(iv)
            } else {
                GlideApp.with(mContext)
                        .load(data.imgUrl)
                        .transform(GlideRoundTransform(Constance.rectCornerRadius))
                        .into(iv)
            }
            data.state = state
        }

        /**
         * Clears the subscriptions made in onBeforeShow and unmarks the anchor button.
         */
        override fun onDismiss() {
            mRxCommon.clear()
            selectView.isSelected = false
        }

    }

    /**
     * Runs a popup with two flip views, one for adults and one for larvae. Each has an alive face
     * and a dead face, and each face holds a horizontal bar chart, a total text and a switch
     * button. Bars sit at fixed X positions that act as keys into mAdultMap or mLarvaMap. The
     * label formatter looks labels up by those keys, so entries and maps must use the same values.
     */
    class DataOverviewCallback(
            val data: Species,
            private val selectView: AppCompatButton
    ) : BasePopupWindow.OnDismissListener(),
            BasePopupWindow.OnBeforeShowCallback {

        internal lateinit var mRxCommon: RxRequestCommon
        internal lateinit var mAliveAdultBarChart: HorizontalBarChart
        private lateinit var mDeadAdultBarChart: HorizontalBarChart

        internal lateinit var mAliveLarvaBarChart: HorizontalBarChart
        private lateinit var mDeadLarvaBarChart: HorizontalBarChart

        internal lateinit var mAdultAliveTotalNumTv: AppCompatTextView
        private lateinit var mAdultDeadTotalNumTv: AppCompatTextView

        internal lateinit var mLarvaAliveTotalNumTv: AppCompatTextView
        private lateinit var mLarvaDeadTotalNumTv: AppCompatTextView

        // 布局
        private lateinit var mAdultFlipView: EasyFlipView
        private lateinit var mLarvaFlipView: EasyFlipView

        private lateinit var mAliveAdultLayout: ViewGroup
        private lateinit var mDeadAdultLayout: ViewGroup
        private lateinit var mAliveLarvaLayout: ViewGroup
        private lateinit var mDeadLarvaLayout: ViewGroup

        // 按钮
        private lateinit var mAdultAliveSwitchBtn: AppCompatButton
        private lateinit var mAdultDeadSwitchBtn: AppCompatButton
        private lateinit var mLarvaAliveSwitchBtn: AppCompatButton
        private lateinit var mLarvaDeadSwitchBtn: AppCompatButton

        private lateinit var mAdultOverviewBtn: AppCompatButton
        private lateinit var mAdultFcrouchingBtn: AppCompatButton
        private lateinit var mAdultMcrouchingBtn: AppCompatButton
        private lateinit var mAdultFeatingBtn: AppCompatButton
        private lateinit var mAdultMeatingBtn: AppCompatButton

        private lateinit var mLarvaOverviewBtn: AppCompatButton
        private lateinit var mLarvaL2Btn: AppCompatButton
        private lateinit var mLarvaL3Btn: AppCompatButton
        private lateinit var mLarvaFrontBtn: AppCompatButton
        private lateinit var mLarvaPupaBtn: AppCompatButton


        /**
         * The X positions are spaced 10 apart, from 60 down to 10, and every larva BarEntry below
         * uses exactly these keys. setData's label formatter throws on any X value that is missing
         * from the map.
         */
        internal val mLarvaMap: Map<Float, String> = mapOf(
            60f to "卵", 50f to "L1", 40f to "L2", 30f to "L3", 20f to "前蛹", 10f to "蛹",
        )
        /**
         * Four adult positions, from 40 down to 10, matching the four adult BarEntry values built
         * in onBeforeShow.
         */
        internal val mAdultMap: Map<Float, String> = mapOf(
            40f to "蛰伏公", 30f to "蛰伏母", 20f to "进食公", 10f to "进食母",
        )
        internal var mAdultCustomMap: MutableMap<Float, String> = HashMap()
        internal var mLarvaCustomMap: MutableMap<Float, String> = HashMap()
        /**
         * The selected category for each group starts at 1. selectBtn compares it with each
         * button's tag, and the overview response fills the alive chart only while the value is
         * still 1.
         */
        internal var mAdultType = 1
        internal var mLarvaType = 1
        /**
         * Empty until onBeforeShow fills them, so selectBtn and the click wiring only work after
         * the views have been found.
         */
        internal var mAdultBtns = arrayOf<AppCompatButton>()
        internal var mLarvaBtns = arrayOf<AppCompatButton>()

        override fun onBeforeShow(
            content: View?,
            anchorView: View?,
            hasShowAnimate: Boolean
        ): Boolean {
            // Everything below depends on `content`, which is expected to be non-null when the
            // popup is about to show.
            mRxCommon = RxRequestCommon.init(content!!.context)
            selectView.isSelected = true
            val titleTv = content.findViewById<AppCompatTextView>(R.id.title_tv)
            titleTv.text = data.chineseName

            // 布局
            mAdultFlipView = content.findViewById(R.id.adult_flip_view)
            mLarvaFlipView = content.findViewById(R.id.larva_flip_view)

            // The alive and dead faces each contain views with the same ids. Every lookup
            // therefore goes through its own layout, which yields four different charts and four
            // different text views for one id.
            mAliveAdultLayout = mAdultFlipView.findViewById(R.id.alive_adult_layout)
            mDeadAdultLayout = mAdultFlipView.findViewById(R.id.dead_adult_layout)
            mAliveLarvaLayout = mLarvaFlipView.findViewById(R.id.alive_larva_layout)
            mDeadLarvaLayout = mLarvaFlipView.findViewById(R.id.dead_larva_layout)

            mAliveAdultBarChart = mAliveAdultLayout.findViewById(R.id.bar_chart)
            mDeadAdultBarChart = mDeadAdultLayout.findViewById(R.id.bar_chart)
            mAliveLarvaBarChart = mAliveLarvaLayout.findViewById(R.id.bar_chart)
            mDeadLarvaBarChart = mDeadLarvaLayout.findViewById(R.id.bar_chart)
            mAdultAliveTotalNumTv = mAliveAdultLayout.findViewById(R.id.alive_total_num_tv)
            mAdultDeadTotalNumTv = mDeadAdultLayout.findViewById(R.id.dead_total_num_tv)
            mAdultAliveSwitchBtn = mAliveAdultLayout.findViewById(R.id.alive_switch_btn)
            mAdultDeadSwitchBtn = mDeadAdultLayout.findViewById(R.id.dead_switch_btn)

            mAdultOverviewBtn = mAliveAdultLayout.findViewById(R.id.overview_btn)
            mAdultFcrouchingBtn = mAliveAdultLayout.findViewById(R.id.fcrouching_btn)
            mAdultMcrouchingBtn = mAliveAdultLayout.findViewById(R.id.mcrouching_btn)
            mAdultFeatingBtn = mAliveAdultLayout.findViewById(R.id.feating_btn)
            mAdultMeatingBtn = mAliveAdultLayout.findViewById(R.id.meating_btn)
            mAdultBtns = arrayOf(
                mAdultOverviewBtn, mAdultFcrouchingBtn, mAdultMcrouchingBtn, mAdultFeatingBtn, mAdultMeatingBtn
            )
            // Each adult category button sends its throttled clicks to AdultTypeConsumer together
            // with the popup content.
            mAdultBtns.forEach {
                it.throttleClick()
                    .subscribe(AdultTypeConsumer(this, it, content))
                    .let { mRxCommon.add(it) }
            }

            // Fills the larva lateinit fields. It must run before mLarvaBtns is built on the next
            // line, which reads those fields.
            initAliveLarvaTotalAndButtons()
            mLarvaBtns = arrayOf(
                mLarvaOverviewBtn, mLarvaL2Btn, mLarvaL3Btn, mLarvaFrontBtn, mLarvaPupaBtn
            )
            selectBtn(mLarvaType, mLarvaBtns)
            mLarvaBtns.forEach {
                it.throttleClick()
                    .subscribe(LarvaTypeConsumer(this, it, content))
                    .let { mRxCommon.add(it) }
            }

            // All four charts are set up before any request result can call setData on them.
            initBar(mAliveAdultBarChart)
            initBar(mDeadAdultBarChart)

            initBar(mAliveLarvaBarChart)
            initBar(mDeadLarvaBarChart)
            selectBtn(mAdultType, mAdultBtns)
            // The two alive-data requests are zipped, so the consumer runs once with both
            // responses as a pair. Each half is drawn only if its category is still 1, so a
            // category picked before the response arrives is not overwritten by the overview.
            mRxCommon.common(
                Server.speciesAdultData(data.id, 1)
                    .zipWith(Server.speciesLarvaData(data.id, 1)),
                Consumer {
                    if (mAdultType == 1) {
                        val adultData = it.first.data!!
                        mAdultAliveTotalNumTv.text = "现有活体总数：${adultData.totalNumber}只"
                        val values: ArrayList<BarEntry> = ArrayList()
                        // Four adult counts are placed at the keys in mAdultMap. For example, a
                        // fcrouchingNumber of 3 becomes a bar of length 3 at position 40.
                        values.add(BarEntry(40f, adultData.fcrouchingNumber.toFloat()))
                        values.add(BarEntry(30f, adultData.mcrouchingNumber.toFloat()))
                        values.add(BarEntry(20f, adultData.featingNumber.toFloat()))
                        values.add(BarEntry(10f, adultData.meatingNumber.toFloat()))
                        setData(
                            mAliveAdultBarChart, values,
                            ContextCompat.getColor(content.context, R.color.colorPrimary),
                            mAdultMap
                        )
                    }
                    if (mLarvaType == 1) {
                        val larvaData = it.second.data!!
                        mLarvaAliveTotalNumTv.text = "现有活体总数：${larvaData.totalNumber}只"
                        val values: ArrayList<BarEntry> = ArrayList()
                        // Six larva counts are placed at the six keys in mLarvaMap, from egg at 60
                        // down to pupa at 10.
                        values.add(BarEntry(60f, larvaData.eggNumber.toFloat()))
                        values.add(BarEntry(50f, larvaData.l1Number.toFloat()))
                        values.add(BarEntry(40f, larvaData.l2Number.toFloat()))
                        values.add(BarEntry(30f, larvaData.l3Number.toFloat()))
                        values.add(BarEntry(20f, larvaData.frontNumber.toFloat()))
                        values.add(BarEntry(10f, larvaData.pupaNumber.toFloat()))
                        setData(
                            mAliveLarvaBarChart, values,
                            ContextCompat.getColor(content.context, R.color.colorSecondPrimary),
                            mLarvaMap
                        )
                    }
                }
            )
            // Requested with 2 instead of 1 and drawn on the dead-side chart. Here the total adds
            // sellNumber to totalNumber, so 7 and 3 are shown as 10. The label also includes the
            // name of Cache.cacheOtherState.
            mRxCommon.request(Server.speciesAdultData(data.id, 2), Consumer {
                val adultData = it.data!!
                mAdultDeadTotalNumTv.text =
                    "现在死亡/${Cache.cacheOtherState.name}总数：${adultData.totalNumber + adultData.sellNumber}只"
                val values: ArrayList<BarEntry> = ArrayList()
                values.add(BarEntry(40f, adultData.fcrouchingNumber.toFloat()))
                values.add(BarEntry(30f, adultData.mcrouchingNumber.toFloat()))
                values.add(BarEntry(20f, adultData.featingNumber.toFloat()))
                values.add(BarEntry(10f, adultData.meatingNumber.toFloat()))
                setData(
                    mDeadAdultBarChart, values,
                    ContextCompat.getColor(content.context, R.color.text_common_gray),
                    mAdultMap
                )
            })
            // This is the larva counterpart of the request above. It uses the same total rule and
            // the same six larva positions, and draws on the dead larva chart.
            mRxCommon.request(Server.speciesLarvaData(data.id, 2), Consumer {
                val larvaData = it.data!!
                mLarvaDeadTotalNumTv.text =
                    "现在死亡/${Cache.cacheOtherState.name}总数：${larvaData.totalNumber + larvaData.sellNumber}只"
                val values: ArrayList<BarEntry> = ArrayList()
                values.add(BarEntry(60f, larvaData.eggNumber.toFloat()))
                values.add(BarEntry(50f, larvaData.l1Number.toFloat()))
                values.add(BarEntry(40f, larvaData.l2Number.toFloat()))
                values.add(BarEntry(30f, larvaData.l3Number.toFloat()))
                values.add(BarEntry(20f, larvaData.frontNumber.toFloat()))
                values.add(BarEntry(10f, larvaData.pupaNumber.toFloat()))
                setData(
                    mDeadLarvaBarChart, values,
                    ContextCompat.getColor(content.context, R.color.text_common_gray),
                    mLarvaMap
                )
            })
            // The switch button on each face flips the same view. Pressing it on the alive face
            // shows the dead face, and pressing it on the dead face shows the alive face again.
            mAdultAliveSwitchBtn.throttleClick()
                .subscribe(Consumer {
                    mAdultFlipView.flipTheView(true)
                })
                .let { mRxCommon.add(it) }
            mAdultDeadSwitchBtn.throttleClick()
                .subscribe(Consumer {
                    mAdultFlipView.flipTheView(true)
                })
                .let { mRxCommon.add(it) }

            mLarvaAliveSwitchBtn.throttleClick()
                .subscribe(Consumer {
                    mLarvaFlipView.flipTheView(true)
                })
                .let { mRxCommon.add(it) }
            mLarvaDeadSwitchBtn.throttleClick()
                .subscribe(Consumer {
                    mLarvaFlipView.flipTheView(true)
                })
                .let { mRxCommon.add(it) }
            return true
        }

        /**
         * Finds the larva total texts, switch buttons and category buttons in their own faces. The
         * category buttons exist only on the alive face.
         */
        private fun initAliveLarvaTotalAndButtons() {
            mLarvaAliveTotalNumTv = mAliveLarvaLayout.findViewById(R.id.alive_total_num_tv)
            mLarvaDeadTotalNumTv = mDeadLarvaLayout.findViewById(R.id.dead_total_num_tv)
            mLarvaAliveSwitchBtn = mAliveLarvaLayout.findViewById(R.id.alive_switch_btn)
            mLarvaDeadSwitchBtn = mDeadLarvaLayout.findViewById(R.id.dead_switch_btn)

            mLarvaOverviewBtn = mAliveLarvaLayout.findViewById(R.id.overview_btn)
            mLarvaL2Btn = mAliveLarvaLayout.findViewById(R.id.l2_btn)
            mLarvaL3Btn = mAliveLarvaLayout.findViewById(R.id.l3_btn)
            mLarvaFrontBtn = mAliveLarvaLayout.findViewById(R.id.front_btn)
            mLarvaPupaBtn = mAliveLarvaLayout.findViewById(R.id.pupa_btn)
        }

        /**
         * Selects every button whose tag equals `type` and unselects the rest. Each tag must hold
         * an integer string, because toString().toInt() throws a NumberFormatException on anything
         * else, including a null tag.
         */
        fun selectBtn(type: Int, btns: Array<AppCompatButton>) {
            btns.forEach {
                it.isSelected = it.tag.toString().toInt() == type
            }
        }

        override fun onDismiss() {
            mRxCommon.clear()
            selectView.isSelected = false
        }

        /**
         * An empty list clears the chart and returns early. Otherwise the X labels come from xvMap
         * and the bar values are labelled only when positive: 3.0 shows as "3", while 0 shows
         * nothing so that empty bars stay blank. The bar width of 4 sits inside the 10-unit
         * spacing of the keys. notifyDataSetChanged runs before the animation so the new data is
         * measured before it is drawn.
         */
        fun setData(chart: HorizontalBarChart, values: List<BarEntry>, color: Int, xvMap: Map<Float, String>) {
            if (values.isEmpty()) {
                chart.clear()
                return
            }
            val xAxis = chart.xAxis
            xAxis.valueFormatter = object : ValueFormatter() {
                override fun getFormattedValue(value: Float): String {
                    return xvMap[value]!!
                }
            }
            val dataSet = BarDataSet(values, "")
            dataSet.setDrawIcons(false)
            dataSet.color = color
            dataSet.valueFormatter = object : ValueFormatter() {
                override fun getFormattedValue(value: Float): String {
                    return if (value > 0) {
                        value.toInt().toString()
                    } else {
                        ""
                    }
                }
            }
            dataSet.valueTextColor = color

            val dataSets: ArrayList<IBarDataSet> = ArrayList()
            dataSets.add(dataSet)
            val data = BarData(dataSets)
            data.setValueTextSize(8f)
            data.setDrawValues(true)
            data.barWidth = 4f
            chart.data = data
            chart.notifyDataSetChanged()
            chart.animateY(Config.HORIZONTAL_BAR_CHART_ANIMATE_DURATION_TIME)
        }

        /**
         * Makes a static chart: touch is off, both Y axes are hidden with a minimum of 0, and X
         * labels are drawn at the bottom with no axis or grid lines. Bars are drawn by
         * RoundRectHoriBarChartRenderer with a bar height of 16, which replaces the chart's
         * default renderer.
         */
        private fun initBar(chart: HorizontalBarChart) {
            chart.setDrawBarShadow(false)
            chart.isDrawValueAboveBar = true
            chart.setTouchEnabled(false)
            chart.description.isEnabled = false
            // Values are only drawn while fewer than 7 entries are visible, which covers the six
            // larva stages.
            chart.setMaxVisibleValueCount(7)
            chart.setPinchZoom(false)
            chart.setDrawGridBackground(false)
            val xAxis = chart.xAxis
            xAxis.position = XAxis.XAxisPosition.BOTTOM
            xAxis.setDrawAxisLine(false)
            xAxis.setDrawGridLines(false)
            // With a granularity of 8 the X labels never step by less than 8 units. With the keys
            // 10 units apart, each label falls on one bar.
            xAxis.granularity = 8f
            xAxis.labelCount = 6
            xAxis.textSize = 8f
            xAxis.textColor = Color.parseColor("#a0a0a0")

            val leftAxis: YAxis = chart.axisLeft
            leftAxis.axisMinimum = 0f
            leftAxis.isEnabled = false

            val rightAxis: YAxis = chart.axisRight
            rightAxis.isEnabled = false

            chart.setFitBars(true)
            chart.animateY(Config.HORIZONTAL_BAR_CHART_ANIMATE_DURATION_TIME)
            chart.legend.isEnabled = false
            val renderer =
                RoundRectHoriBarChartRenderer(chart, chart.animator, chart.viewPortHandler, true)
            renderer.setBarHeight(16)
            chart.renderer = renderer
        }
    }

    /**
     * Runs a popup that shows the progress of six task kinds for one species and lets the user
     * pick the kinds to handle. The button only moves on to the selection dialog when at least one
     * enabled check box is ticked. onDismiss also drops an RxBus registration before clearing the
     * subscriptions.
     */
    class TaskStateCallback(
            val data: Species,
            private val selectView: AppCompatButton,
            val activity: ToneActivity
    ) : BasePopupWindow.OnDismissListener(),
            BasePopupWindow.OnBeforeShowCallback {
        private lateinit var mRxCommon: RxRequestCommon
        override fun onBeforeShow(
                content: View?,
                anchorView: View?,
                hasShowAnimate: Boolean
        ): Boolean {
            mRxCommon = RxRequestCommon.init(content!!.context)
            selectView.isSelected = true
            val titleTv = content.findViewById<AppCompatTextView>(R.id.title_tv)
            titleTv.text = data.chineseName
            // A response with null data is ignored here. queryTaskStatus below uses `!!` on the
            // same field.
            mRxCommon.common(
                    Server.speciesTaskStatus(data.id),
                    Consumer {
                        val taskStatusData = it.data
                        if (taskStatusData != null) {
                            refreshData(content, taskStatusData)
                        }
                    }
            )
            val btn = content.findViewById<AppCompatButton>(R.id.btn)
            btn.throttleClick()
                    .subscribe(Consumer {
                        // Nothing checked shows a toast and stops. The consumer returns with
                        // return@Consumer, so the subscription stays alive for later taps.
                        val checkedTypes = getCheckedTypes(content)
                        if (checkedTypes.isEmpty()) {
                            toast(content.context, "请选择处理项")
                            return@Consumer
                        }
                        showSelectionDialog(content)
                    }).let { mRxCommon.add(it) }
            return true
        }

        /**
         * Requests the task status again and refills the views with `content`. It is public so the
         * selection and note handlers that are given this callback can call it.
         */
        fun queryTaskStatus(content: View) {
            mRxCommon.common(
                    Server.speciesTaskStatus(data.id),
                    Consumer {
                        refreshData(content, it.data!!)
                    }
            )
        }

        /**
         * Turns the ticked boxes into the codes "1" to "6", always in the order egg, larva, pupa,
         * adult sleep, adult food, delivery room. For example, egg and pupa ticked gives
         * ["1","3"], and nothing ticked gives an empty list.
         */
        fun getCheckedTypes(content: View): List<String> {
            val indexList = mutableListOf<Int>()
            val eggCheckBox = content.findViewById<AppCompatCheckBox>(R.id.egg_check_box)
            val larvaCheckBox = content.findViewById<AppCompatCheckBox>(R.id.larva_check_box)
            val pupaCheckBox = content.findViewById<AppCompatCheckBox>(R.id.pupa_check_box)
            val adultSleepCheckBox = content.findViewById<AppCompatCheckBox>(R.id.adult_sleep_check_box)
            val adultFoodCheckBox = content.findViewById<AppCompatCheckBox>(R.id.adult_food_check_box)
            val deliveryRoomCheckBox = content.findViewById<AppCompatCheckBox>(R.id.delivery_room_check_box)
            if (eggCheckBox.isChecked) {
                indexList.add(1)
            }
            if (larvaCheckBox.isChecked) {
                indexList.add(2)
            }
            if (pupaCheckBox.isChecked) {
                indexList.add(3)
            }
            if (adultSleepCheckBox.isChecked) {
                indexList.add(4)
            }
            if (adultFoodCheckBox.isChecked) {
                indexList.add(5)
            }
            if (deliveryRoomCheckBox.isChecked) {
                indexList.add(6)
            }
            return indexList.map {
                it.toString()
            }
        }

        /**
         * All six sections follow the same rule. A total of 0 or less only disables the check box
         * and leaves the bar, percent and record views as they were. Otherwise the bar and an
         * integer percent are shown, and the <= 0 check is what keeps the division from dividing
         * by zero. An operating time of 0 means there is no record, so the record text is blanked.
         */
        @SuppressLint("SetTextI18n")
        private fun refreshData(
                content: View,
                data: TaskStatus
        ) {
            // <editor-fold desc="卵">
            if (data.eggTimesNum <= 0) {
                val eggCheckBox = content.findViewById<AppCompatCheckBox>(R.id.egg_check_box)
                eggCheckBox.isEnabled = false
            } else {
                val eggCheckBox = content.findViewById<AppCompatCheckBox>(R.id.egg_check_box)
                eggCheckBox.isEnabled = true
                val eggProgressBar = content.findViewById<ProgressBar>(R.id.egg_progress_bar)
                eggProgressBar.max = data.eggTimesNum
                eggProgressBar.progress = data.eggTimes
                val eggPercentTv = content.findViewById<AppCompatTextView>(R.id.egg_value_tv)
                // Integer arithmetic rounds the percent down, so 2 of 3 times shows "66%" and 3 of
                // 3 shows "100%".
                eggPercentTv.text = (data.eggTimes * 100 / data.eggTimesNum).toString() + "%"
                if (data.eggOperatingTime == 0L) {
                    val eggRecordTv = content.findViewById<AppCompatTextView>(R.id.egg_record_tv)
                    eggRecordTv.text = ""
                } else {
                    val eggRecordTv = content.findViewById<AppCompatTextView>(R.id.egg_record_tv)
                    eggRecordTv.text = "${Dates.format("MM月dd号", data.eggOperatingTime)}" +
                            " 完成${data.eggOperating}"
                }
            }
            // </editor-fold>
            // <editor-fold desc="幼虫">
            if (data.larvaCheckTimesNum <= 0) {
                val larvaCheckBox = content.findViewById<AppCompatCheckBox>(R.id.larva_check_box)
                larvaCheckBox.isEnabled = false
            } else {
                val larvaCheckBox = content.findViewById<AppCompatCheckBox>(R.id.larva_check_box)
                larvaCheckBox.isEnabled = true
                val larvaProgressBar = content.findViewById<ProgressBar>(R.id.larva_progress_bar)
                larvaProgressBar.max = data.larvaCheckTimesNum
                larvaProgressBar.progress = data.larvaCheckTimes
                val larvaPercentTv = content.findViewById<AppCompatTextView>(R.id.larva_value_tv)
                larvaPercentTv.text = "${data.larvaCheckTimes * 100 / data.larvaCheckTimesNum}%"
                if (data.checkOperatingTime == 0L) {
                    val larvaRecordTv = content.findViewById<AppCompatTextView>(R.id.larva_record_tv)
                    larvaRecordTv.text = ""
                } else {
                    val larvaRecordTv = content.findViewById<AppCompatTextView>(R.id.larva_record_tv)
                    larvaRecordTv.text = "${Dates.format("MM月dd号", data.checkOperatingTime)}" +
                            " 完成${data.checkOperating}"
                }
            }
            // </editor-fold>
            // <editor-fold desc="蛹">
            if (data.pupaTimesNum <= 0) {
                val pupaCheckBox = content.findViewById<AppCompatCheckBox>(R.id.pupa_check_box)
                pupaCheckBox.isEnabled = false
            } else {
                val pupaCheckBox = content.findViewById<AppCompatCheckBox>(R.id.pupa_check_box)
                pupaCheckBox.isEnabled = true
                val pupaProgressBar = content.findViewById<ProgressBar>(R.id.pupa_progress_bar)
                pupaProgressBar.max = data.pupaTimesNum
                pupaProgressBar.progress = data.pupaTimes
                val pupaPercentTv = content.findViewById<AppCompatTextView>(R.id.pupa_value_tv)
                pupaPercentTv.text = "${data.pupaTimes * 100 / data.pupaTimesNum}%"
                if (data.pupaOperatingTime == 0L) {
                    val pupaRecordTv = content.findViewById<AppCompatTextView>(R.id.pupa_record_tv)
                    pupaRecordTv.text = ""
                } else {
                    val pupaRecordTv = content.findViewById<AppCompatTextView>(R.id.pupa_record_tv)
                    pupaRecordTv.text = "${Dates.format("MM月dd号", data.pupaOperatingTime)}" +
                            " 完成${data.pupaOperating}"
                }
            }
            // </editor-fold>
            // <editor-fold desc="成虫蛰伏">
            if (data.adultSleepTimesNum <= 0) {
                val adultSleepCheckBox = content.findViewById<AppCompatCheckBox>(R.id.adult_sleep_check_box)
                adultSleepCheckBox.isEnabled = false
            } else {
                val adultSleepCheckBox = content.findViewById<AppCompatCheckBox>(R.id.adult_sleep_check_box)
                adultSleepCheckBox.isEnabled = true
                val adultSleepProgressBar = content.findViewById<ProgressBar>(R.id.adult_sleep_progress_bar)
                adultSleepProgressBar.max = data.adultSleepTimesNum
                adultSleepProgressBar.progress = data.adultSleepTimes
                val adultSleepPercentTv = content.findViewById<AppCompatTextView>(R.id.adult_sleep_value_tv)
                adultSleepPercentTv.text = "${data.adultSleepTimes * 100 / data.adultSleepTimesNum}%"
                if (data.sleepOperatingTime == 0L) {
                    val adultSleepRecordTv =
                            content.findViewById<AppCompatTextView>(R.id.adult_sleep_record_tv)
                    adultSleepRecordTv.text = ""
                } else {
                    val adultSleepRecordTv =
                            content.findViewById<AppCompatTextView>(R.id.adult_sleep_record_tv)
                    adultSleepRecordTv.text = "${
                    Dates.format(
                            "MM月dd号", data.sleepOperatingTime
                    )
                    } 完成${data.sleepOperating}"
                }
            }
            // </editor-fold>
            // <editor-fold desc="成虫喂食">
            if (data.adultFoodTimesNum <= 0) {
                val adultFoodCheckBox = content.findViewById<AppCompatCheckBox>(R.id.adult_food_check_box)
                adultFoodCheckBox.isEnabled = false
            } else {
                val adultFoodCheckBox = content.findViewById<AppCompatCheckBox>(R.id.adult_food_check_box)
                adultFoodCheckBox.isEnabled = true
                val adultFoodProgressBar = content.findViewById<ProgressBar>(R.id.adult_food_progress_bar)
                adultFoodProgressBar.max = data.adultFoodTimesNum
                adultFoodProgressBar.progress = data.adultFoodTimes
                val adultFoodPercentTv = content.findViewById<AppCompatTextView>(R.id.adult_food_value_tv)
                adultFoodPercentTv.text = "${data.adultFoodTimes * 100 / data.adultFoodTimesNum}%"
                if (data.foodOperatingTime == 0L) {
                    val adultFoodRecordTv =
                            content.findViewById<AppCompatTextView>(R.id.adult_food_record_tv)
                    adultFoodRecordTv.text = ""
                } else {
                    val adultFoodRecordTv =
                            content.findViewById<AppCompatTextView>(R.id.adult_food_record_tv)
                    adultFoodRecordTv.text = "${
                    Dates.format(
                            "MM月dd号", data.foodOperatingTime
                    )
                    } 完成${data.foodOperating}"
                }
            }
            // </editor-fold>
            // <editor-fold desc="产房">
            if (data.deliveryRoomTimesNum <= 0) {
                val deliveryRoomCheckBox = content.findViewById<AppCompatCheckBox>(R.id.delivery_room_check_box)
                deliveryRoomCheckBox.isEnabled = false
            } else {
                val deliveryRoomCheckBox = content.findViewById<AppCompatCheckBox>(R.id.delivery_room_check_box)
                deliveryRoomCheckBox.isEnabled = true
                val deliveryRoomProgressBar = content.findViewById<ProgressBar>(R.id.delivery_room_progress_bar)
                deliveryRoomProgressBar.max = data.deliveryRoomTimesNum
                deliveryRoomProgressBar.progress = data.deliveryRoomTimes
                val deliveryRoomPercentTv = content.findViewById<AppCompatTextView>(R.id.delivery_room_value_tv)
                deliveryRoomPercentTv.text =
                        "${data.deliveryRoomTimes * 100 / data.deliveryRoomTimesNum}%"
                if (data.roomOperatingTime == 0L) {
                    val deliveryRoomRecordTv =
                            content.findViewById<AppCompatTextView>(R.id.delivery_room_record_tv)
                    deliveryRoomRecordTv.text = ""
                } else {
                    val deliveryRoomRecordTv =
                            content.findViewById<AppCompatTextView>(R.id.delivery_room_record_tv)
                    deliveryRoomRecordTv.text =
                            "${Dates.format("MM月dd号", data.roomOperatingTime)} 完成${data.roomOperating}"
                }
            }
            //</editor-fold>
        }

        /**
         * Unregisters the RxBus tag for AddNoteActivity results before clearing the popup's own
         * subscriptions and unmarking the anchor.
         */
        override fun onDismiss() {
            RxBus.get().unregist("com.privebex.beetles.activity.AddNoteActivity.tag_for_result")
            mRxCommon.clear()
            selectView.isSelected = false
        }

        /**
         * Opens the follow-up dialog with two radio buttons and a confirm button. It gets its own
         * RxRequestCommon, which the dismiss listener receives. SelectionConfirmConsumer is given
         * this callback, the popup content, both radios and the dialog.
         */
        private fun showSelectionDialog(content: View) {
            val contentView = LayoutInflater.from(content.context).inflate(
                    R.layout.dialog_task_selection, null
            )
            val syncNoteRadioBtn = contentView.findViewById<AppCompatRadioButton>(R.id.sync_note_radio_btn)
            val syncEditNoteRadioBtn = contentView.findViewById<AppCompatRadioButton>(R.id.sync_edit_note_radio_btn)
            val contentBtn = contentView.findViewById<AppCompatButton>(R.id.btn)
            val rxCommon = RxRequestCommon.init(content.context)
            val dialog = MaterialDialog.Builder(content.context)
                    .customView(contentView, false)
                    .dismissListener(SelectionDismissListener(rxCommon))
                    .show()
            val disposable = contentBtn.throttleClick()
                    .subscribe(SelectionConfirmConsumer(this, content, syncNoteRadioBtn, rxCommon, dialog, syncEditNoteRadioBtn))
            rxCommon.add(disposable)
        }

        /**
         * Opens the dialog for adding a note, with six text fields. Because autoDismiss is off,
         * the confirm button does not close the dialog. AddNoteConfirmConsumer gets the fields,
         * the dialog, the RxRequestCommon and the listener to report to.
         */
        fun showAddNoteDialog(activity: ToneActivity, listener: NoteActionListener) {
            val contentView = LayoutInflater.from(activity).inflate(
                R.layout.dialog_delivery_room_note_add, null
            )
            val rxCommon = RxRequestCommon(activity)
            val mediumEdt = contentView.findViewById<AppCompatEditText>(R.id.medium_edt)
            val containerEdt = contentView.findViewById<AppCompatEditText>(R.id.container_edt)
            val reproductionEdt = contentView.findViewById<AppCompatEditText>(R.id.reproduction_edt)
            val nestingEdt = contentView.findViewById<AppCompatEditText>(R.id.place_edt)
            val remarkEdt = contentView.findViewById<AppCompatEditText>(R.id.remark_edt)
            val operateEdt = contentView.findViewById<AppCompatEditText>(R.id.operate_edt)
            val btn = contentView.findViewById<AppCompatButton>(R.id.btn)
            val dialog = MaterialDialog.Builder(activity)
                .customView(contentView, false)
                .autoDismiss(false)
                .dismissListener(AddNoteDismissListener(rxCommon))
                .show()
            val disposable = btn.clicks()
                    .throttleFirst(Config.CLICK_INTERVAL_TIME, TimeUnit.MILLISECONDS)
                    .subscribe(
                        AddNoteConfirmConsumer(
                            operateEdt, activity, listener, dialog, rxCommon,
                            containerEdt, nestingEdt, remarkEdt, mediumEdt, reproductionEdt
                        )
                    )
            rxCommon.add(disposable)
        }

        /**
         * Reports a note entered through showAddNoteDialog. It also passes the dialog and the
         * RxRequestCommon, so the receiver can send the note and then close the dialog itself.
         */
        interface NoteActionListener {
            fun onAction(dialog: MaterialDialog, rxCommon: RxRequestCommon, noteInfo: RoomNoteInfo)
        }
    }

    /**
     * Runs a popup for editing the day interval of six task kinds. Six radio buttons are kept
     * mutually exclusive by hand, and six edit fields share the same index order. The calendar
     * icon previews the repeat dates for the checked row. The modify button passes its clicks to
     * TaskCycleSaveAction.
     */
    class TaskCycleCallback(
            val popup: BasePopupWindow,
            val data: Species,
            val selectView: AppCompatButton
    ) : BasePopupWindow.OnDismissListener(), BasePopupWindow.OnBeforeShowCallback {
        /**
         * Filled in onBeforeShow. Index i in mRadioBtns and index i in mEdts always refer to the
         * same task kind.
         */
        private var mRadioBtns: Array<RadioButton> = arrayOf()
        private var mEdts: Array<AppCompatEditText> = arrayOf()
        internal lateinit var mRxCommon: RxRequestCommon

        override fun onBeforeShow(
                content: View?,
                anchorView: View?,
                hasShowAnimate: Boolean
        ): Boolean {
            mRxCommon = RxRequestCommon.init(content!!.context)
            selectView.isSelected = true
            val titleTv = content.findViewById<AppCompatTextView>(R.id.title_tv)
            titleTv.text = data.chineseName
            mRadioBtns = arrayOf(
                    content.findViewById(R.id.egg_radio_btn),
                    content.findViewById(R.id.larva_radio_btn),
                    content.findViewById(R.id.pupa_radio_btn),
                    content.findViewById(R.id.adult_sleep_radio_btn),
                    content.findViewById(R.id.adult_food_radio_btn),
                    content.findViewById(R.id.delivery_room_radio_btn)
            )
            mEdts = arrayOf(
                    content.findViewById(R.id.egg_edt),
                    content.findViewById(R.id.larva_edt),
                    content.findViewById(R.id.pupa_edt),
                    content.findViewById(R.id.adult_sleep_edt),
                    content.findViewById(R.id.adult_food_edt),
                    content.findViewById(R.id.delivery_room_edt)
            )
            // A click on any radio unchecks every other radio, so at most one stays checked. The
            // throttle is only 50 ms, much shorter than the one-second throttle used on the other
            // buttons in this popup.
            for (btn in mRadioBtns) {
                val disposable = btn.clicks()
                        .throttleFirst(50, TimeUnit.MILLISECONDS)
                        .subscribe(Consumer {
                            // 反选
                            mRadioBtns.forEach { rb ->
                                if (btn != rb) {
                                    rb.isChecked = false
                                }
                            }
                        })
                mRxCommon.add(disposable)
            }
            // Fills the six fields from the server. A response with null data leaves the fields as
            // they are.
            mRxCommon.common(
                    Server.speciesTaskCycle(data.id),
                    Consumer {
                        val taskCycle = it.data
                        if (taskCycle != null) {
                            refreshData(content, taskCycle)
                        }
                    })
            val calendarIv = content.findViewById<AppCompatImageView>(R.id.calendar_iv)

            // A preview needs a checked row, a non-blank field for that row and a positive day
            // count. Each failed check shows a warning and returns without opening the calendar.
            val disposable = calendarIv.clicks()
                    .throttleFirst(1, TimeUnit.SECONDS)
                    .subscribe(Consumer {
                        val indexChecked = getCheckRadioIndex()
                        if (indexChecked == -1) {
                            warningToast(content.context, "请选择")
                            return@Consumer
                        }
                        if (mEdts[indexChecked].editableText.isBlank()) {
                            warningToast(content.context, "请输入周期时间")
                            return@Consumer
                        }
                        val stepDay = mEdts[indexChecked].editableText.toString().toInt()
                        if (stepDay <= 0) {
                            warningToast(content.context, "请输入合理的周期")
                            return@Consumer
                        }
                        showCycleCalendar(content.context, stepDay)
                    })
            mRxCommon.add(disposable)
            val modifyBtn = content.findViewById<AppCompatButton>(R.id.modify_btn)
            val dis = modifyBtn.clicks()
                    .throttleFirst(1, TimeUnit.SECONDS)
                    .subscribe(TaskCycleSaveAction(this, content))
            mRxCommon.add(dis)
            return true
        }

        /**
         * Checks every field, not only the checked row, and stops at the first field that is blank
         * or not positive. getTaskCycle relies on this having returned true, because it converts
         * all six fields with toInt.
         */
        fun checkArgus(context: Context): Boolean {
            for (i in mEdts.indices) {
                val editableText = mEdts[i].editableText
                if (editableText.isBlank()) {
                    warningToast(context, "请输入天数")
                    return false
                }
                val days = editableText.toString().toInt()
                if (days <= 0) {
                    warningToast(context, "请输入合理的天数")
                    return false
                }
            }
            return true
        }

        /**
         * The field order egg, larva, pupa, adult sleep, adult food, delivery room must match both
         * the TaskCycleUpdate constructor and the order of the fields in refreshData.
         */
        fun getTaskCycle(): TaskCycleUpdate {
            return TaskCycleUpdate(
                data.id, mEdts[0].editableText.toString().toInt(),
                mEdts[1].editableText.toString().toInt(),
                mEdts[2].editableText.toString().toInt(),
                mEdts[3].editableText.toString().toInt(),
                mEdts[4].editableText.toString().toInt(),
                mEdts[5].editableText.toString().toInt()
            )
        }

        /**
         * Returns the index of the first checked radio, or -1 when none is checked. The click
         * handling above keeps at most one radio checked.
         */
        private fun getCheckRadioIndex(): Int {
            for (i in mRadioBtns.indices) {
                if (mRadioBtns[i].isChecked) {
                    return i
                }
            }
            return -1
        }

        /**
         * Looks the fields up again by id. These are the same views as mEdts, so setting their
         * text is what checkArgus and getTaskCycle read later.
         */
        private fun refreshData(
            content: View,
            data: TaskCycle
        ) {
            content.findViewById<AppCompatEditText>(R.id.egg_edt).setText(data.egg.toString())
            content.findViewById<AppCompatEditText>(R.id.larva_edt)
                    .setText(data.larvaCheck.toString())
            content.findViewById<AppCompatEditText>(R.id.pupa_edt).setText(data.pupa.toString())
            content.findViewById<AppCompatEditText>(R.id.adult_sleep_edt)
                    .setText(data.adultSleep.toString())
            content.findViewById<AppCompatEditText>(R.id.adult_food_edt)
                    .setText(data.adultFood.toString())
            content.findViewById<AppCompatEditText>(R.id.delivery_room_edt)
                    .setText(data.deliveryRoom.toString())
        }

        override fun onDismiss() {
            mRxCommon.clear()
            selectView.isSelected = false
        }

        /**
         * The header shows the calendar view's current date. curMonth is one-based and is reduced
         * by 1 for java.util.Calendar, then increased by 1 again for the display.
         */
        private fun showCycleCalendar(context: Context, stepDay: Int) {
            val contentView: View = LayoutInflater.from(context).inflate(R.layout.dialog_marker_calendar, null)
            val calendarView = contentView.findViewById<View>(R.id.calendar_view) as CalendarView
            val year = calendarView.curYear
            val month = calendarView.curMonth - 1
            val day = calendarView.curDay
            val tvMonthDay = contentView.findViewById<View>(R.id.tv_month_day) as TextView
            tvMonthDay.text = "${month + 1}月${day}日"
            val tvYear = contentView.findViewById<View>(R.id.tv_year) as TextView
            tvYear.text = "$year"
            val tvLunar = contentView.findViewById<View>(R.id.tv_lunar) as TextView
            tvLunar.text = "今日"
            val tvCurrentDay = contentView.findViewById<View>(R.id.tv_current_day) as TextView
            tvCurrentDay.text = "$day"
            val flCurrent = contentView.findViewById<View>(R.id.fl_current) as FrameLayout
            // Throttled taps on the today area go to CalendarScrollAction, which is given the
            // calendar view.
            val disposable = flCurrent.clicks()
                    .throttleFirst(Config.CLICK_INTERVAL_TIME, TimeUnit.MILLISECONDS)
                    .subscribe(CalendarScrollAction(calendarView))
            mRxCommon.add(disposable)
            calendarView.setOnCalendarSelectListener(CalendarSelectListener(contentView))
            val calendar = Calendar.getInstance(Locale.CHINA)
            // Kotlin's indexed set calls Calendar.set(year, month, day). The time of day stays as
            // it was when the instance was created.
            calendar[year, month] = day
            val map: MutableMap<String, com.haibin.calendarview.Calendar> = HashMap()
            val schemeColor = ContextCompat.getColor(context, R.color.colorPrimary)
            // Runs 1001 times. Each call moves the shared calendar forward by stepDay before
            // building a mark, so with a stepDay of 7 the marks fall 7, 14, …, 7007 days after
            // today, and today itself is never marked.
            for (i in 0..1000) {
                val schemeCalendar = getSchemeCalendar(calendar, stepDay, schemeColor)
                map[schemeCalendar.toString()] = schemeCalendar
            }
            calendarView.setSchemeDate(map)
            MaterialDialog.Builder(context)
                    .customView(contentView, false)
                    .show()
        }

        /**
         * Moves the Calendar it is given forward by stepDay. showCycleCalendar depends on this
         * change to step from one mark to the next. The month is returned one-based because
         * java.util.Calendar counts months from 0.
         */
        private fun getSchemeCalendar(
                date: Calendar,
                stepDay: Int,
                schemeColor: Int
        ): com.haibin.calendarview.Calendar {
            date.add(Calendar.DAY_OF_MONTH, stepDay)
            val calendar = com.haibin.calendarview.Calendar()
            calendar.year = date[Calendar.YEAR]
            calendar.month = date[Calendar.MONTH] + 1
            calendar.day = date[Calendar.DAY_OF_MONTH]
            calendar.schemeColor = schemeColor//如果单独标记颜色、则会使用这个颜色
            return calendar
        }
    }

    /**
     * Runs a popup that shows three reproduction counts as labelled text and as a three-slice pie.
     * The pie is configured once in onBeforeShow and gets its data when the request returns.
     */
    class ReproductionCallback(
            val data: Species,
            val selectView: AppCompatButton
    ) : BasePopupWindow.OnDismissListener(), BasePopupWindow.OnBeforeShowCallback {
        private lateinit var mRxCommon: RxRequestCommon
        override fun onBeforeShow(
                content: View?,
                anchorView: View?,
                hasShowAnimate: Boolean
        ): Boolean {
            mRxCommon = RxRequestCommon.init(content!!.context)
            selectView.isSelected = true
            val titleTv = content.findViewById<AppCompatTextView>(R.id.title_tv)
            titleTv.text = data.chineseName
            val chart = content.findViewById<PieChart>(R.id.pie_chart)
            initPie(chart)
            // Nothing is drawn if the response has null data, so the pie is left configured but
            // empty.
            mRxCommon.common(
                    Server.speciesReproduction(data.id),
                    Consumer {
                        val reproduction = it.data
                        if (reproduction != null) {
                            refreshData(content, reproduction)
                        }
                    })

            return true
        }

        @SuppressLint("SetTextI18n")
        private fun refreshData(
                content: View,
                data: Reproduction
        ) {
            content.findViewById<AppCompatTextView>(R.id.breeding_num_tv).text =
                    "正在繁殖：${data.breedingNum}"
            content.findViewById<AppCompatTextView>(R.id.excavated_num_tv).text =
                    "待 开 挖：${data.excavatedNum}"
            content.findViewById<AppCompatTextView>(R.id.end_num_tv).text =
                    "繁殖结束：${data.endNum}"
            // The three entries and the three colours line up by index: breeding, excavated, then
            // ended.
            val entries: ArrayList<PieEntry> = ArrayList()
            entries.add(PieEntry(data.breedingNum.toFloat()))
            entries.add(PieEntry(data.excavatedNum.toFloat()))
            entries.add(PieEntry(data.endNum.toFloat()))
            val colors: ArrayList<Int> = ArrayList()
            colors.add(Color.parseColor("#e28876"))
            colors.add(Color.parseColor("#74bfee"))
            colors.add(Color.parseColor("#ecdd66"))
            val chart = content.findViewById<PieChart>(R.id.pie_chart)
            setData(chart, entries, colors)
        }

        override fun onDismiss() {
            mRxCommon.clear()
            selectView.isSelected = false
        }

        /**
         * Differs from the adapter's pie setup by adding 5-unit extra offsets on each side and
         * using a hole radius of 50 instead of 70.
         */
        private fun initPie(chart: PieChart) {
            chart.isUsePercentValues = true
            chart.description.isEnabled = false
            chart.setExtraOffsets(5f, 5f, 5f, 5f)
            chart.dragDecelerationFrictionCoef = 0.95f
            chart.setDrawCenterText(false)
            chart.isDrawHoleEnabled = true
            chart.setHoleColor(Color.WHITE)
            chart.setTransparentCircleColor(Color.WHITE)
            chart.setTransparentCircleAlpha(110)
            chart.holeRadius = 50f
            chart.transparentCircleRadius = 50f
            chart.setDrawCenterText(true)
            chart.rotationAngle = 0f
            chart.isRotationEnabled = false
            chart.isHighlightPerTapEnabled = false
            chart.animateY(Config.PIE_CHART_ANIMATE_DURATION_TIME, Easing.EaseInOutQuad)
            chart.legend.isEnabled = false
            chart.setEntryLabelColor(Color.WHITE)
            chart.setEntryLabelTextSize(12f)
            chart.setDrawEntryLabels(false)
        }

        /**
         * Matches the adapter's setData except for the icon offset and a selection shift of 5. The
         * percent values are again drawn in transparent text.
         */
        private fun setData(
                chart: PieChart,
                entries: java.util.ArrayList<PieEntry>,
                colors: java.util.ArrayList<Int>
        ) {
            val dataSet = PieDataSet(entries, "")
            dataSet.colors = colors
            dataSet.setDrawIcons(false)
            dataSet.sliceSpace = 0f
            dataSet.iconsOffset = MPPointF(0f, 40f)
            dataSet.selectionShift = 5f

            val data = PieData(dataSet)
            data.setValueFormatter(PercentFormatter(chart))
            data.setValueTextSize(6f)
            data.setValueTextColor(Color.TRANSPARENT)
            chart.data = data

            chart.legend.isEnabled = false

            chart.highlightValues(null)

            chart.invalidate()
        }
    }
}
