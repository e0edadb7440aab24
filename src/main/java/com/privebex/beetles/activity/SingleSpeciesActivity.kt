/*
 * Displays one beetle species, identified by an id passed in the launching intent, as a swipeable
 * row in a RecyclerView with charts and action buttons. It also opens popups and dialogs that read
 * and edit that species' data through Server. onCreate only checks the id. Once mId is set,
 * onPostCreate wires the adapter and a DspRefreshWaiter whose doRefresh fetches the species list.
 * SpeciesAdapter binds each Species to a SpeciesHolder and, once per holder, routes throttled
 * button clicks into consumer objects that receive the holder and the adapter. The nested callback
 * classes share one pattern: onBeforeShow creates an RxRequestCommon, marks the triggering button
 * selected and fills the popup from server requests, and onDismiss clears that RxRequestCommon and
 * deselects the button, so their lateinit fields are only usable after onBeforeShow.
 */
package com.privebex.beetles.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v4.content.res.ResourcesCompat
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.AppCompatButton
import android.support.v7.widget.AppCompatCheckBox
import android.support.v7.widget.AppCompatEditText
import android.support.v7.widget.AppCompatImageView
import android.support.v7.widget.AppCompatRadioButton
import android.support.v7.widget.AppCompatTextView
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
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
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.data.PieData
import com.github.mikephil.charting.data.PieDataSet
import com.github.mikephil.charting.data.PieEntry
import com.github.mikephil.charting.formatter.PercentFormatter
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet
import com.github.mikephil.charting.utils.MPPointF
import com.haibin.calendarview.CalendarView
import com.jakewharton.rxbinding3.view.clicks
import com.privebex.beetles.GlideApp
import com.privebex.beetles.R
import com.privebex.beetles.base.OnItemChildTouchListener
import com.privebex.beetles.base.RxRequestCommon
import com.privebex.beetles.base.SwipeAdapter
import com.privebex.beetles.base.ToneActivity
import com.privebex.beetles.base.ToneHolder
import com.privebex.beetles.base.refresh.DspRefreshWaiter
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
import razerdp.basepopup.BasePopupWindow

import io.reactivex.Flowable
import io.reactivex.functions.Consumer
import io.reactivex.rxkotlin.zipWith

import java.text.DecimalFormat
import java.util.Calendar
import java.util.Locale
import java.util.concurrent.TimeUnit

import kotlin.jvm.internal.Ref

/**
 * Setup is split between onCreate, which reads and checks the species id, and onPostCreate, which
 * builds the list and starts loading. onPostCreate returns at once when the id check failed.
 */
class SingleSpeciesActivity : ToneActivity() {

    /**
     * Holds the id read from EXTRA_SPECIES_ID. It stays uninitialized when the extra is absent,
     * and onPostCreate checks ::mId.isInitialized before anything reads it, because reading an
     * uninitialized lateinit throws.
     */
    private lateinit var mId: String

    /**
     * Assigned in onPostCreate, and only after the id check passes. It is not private, and
     * StateUpdateCallback takes a waiter of this type in its constructor. Reading it before
     * onPostCreate, or after a failed id check, throws UninitializedPropertyAccessException.
     */
    lateinit var mDspRefreshWaiter: DspRefreshWaiter<Species, Species>

    /**
     * Set in onPostCreate. The item touch listener reads rows from it by holder.adapterPosition,
     * so the id sent on a click is the one at that position in the adapter at the time of the
     * click.
     */
    private lateinit var mSpeciesAdapter: SpeciesAdapter

    /**
     * The constant is the intent key for the species id. The value is read with getStringExtra, so
     * a missing extra, or an extra stored under this key with a non-String type, yields null and
     * the screen closes.
     */
    companion object {
        //种群Id
        const val EXTRA_SPECIES_ID: String = "extra_species_id"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_single_species)
        // The toolbar title is set to empty text before the toolbar becomes the support action
        // bar, so no title text shows above the list.
        findViewById<Toolbar>(R.id.toolbar).title = ""
        setSupportActionBar(findViewById(R.id.toolbar))
        // The navigation icon finishes the activity directly. The two supportActionBar calls below
        // use !! because setSupportActionBar has just installed the toolbar, so the action bar is
        // not null at this point.
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { finish() }
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setHomeButtonEnabled(true)
        //接受外界数据
        val id: String? = intent.getStringExtra(EXTRA_SPECIES_ID)
        // With no id there is nothing to load. A warning toast is shown and delayBackPressed from
        // ToneActivity is called. The early return leaves mId uninitialized, which is the
        // condition onPostCreate checks.
        if (id == null) {
            warningToast(this, "没有携带合法的参数，页面即将自动关闭")
            delayBackPressed()
            return
        }
        this.mId = id
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        // Without a species id onCreate has already scheduled the close: nothing to load.
        if (!::mId.isInitialized) return
        // The layout manager and the adapter are both in place on the RecyclerView before that
        // same view is handed to DspRefreshWaiter and autoRefresh is called.
        findViewById<RecyclerView>(R.id.recycler_view).layoutManager = LinearLayoutManager(this)
        mSpeciesAdapter = SpeciesAdapter(this)
        findViewById<RecyclerView>(R.id.recycler_view).adapter = mSpeciesAdapter
        findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout).setColorSchemeResources(R.color.colorPrimary)
        // Only the delivery room and matter buttons are handled through this touch listener. The
        // other row buttons get their handlers as Rx click streams in onCreateViewHolder. The
        // listener passes the tapped child view, which is matched by reference against the
        // holder's button fields.
        findViewById<RecyclerView>(R.id.recycler_view)
            .addOnItemTouchListener(object : OnItemChildTouchListener<SpeciesHolder>(findViewById<RecyclerView>(R.id.recycler_view)) {
                override fun onClick(rv: RecyclerView?, holder: SpeciesHolder?, child: View?) {
                    when (child) {
                        // holder is forced non-null with !!, so the listener must supply the
                        // holder of the tapped row. The literal key "extra_species_id" is the same
                        // text as EXTRA_SPECIES_ID, and the id comes from the row at the holder's
                        // current adapterPosition.
                        holder!!.delivery_room_btn -> {
                            val intent = Intent(this@SingleSpeciesActivity, DeliveryRoomManagerActivity::class.java)
                            intent.putExtra("extra_species_id", mSpeciesAdapter.getItem(holder.adapterPosition).id)
                            navigateTo(intent)
                        }
                        holder.matter_btn -> {
                            val intent = Intent(this@SingleSpeciesActivity, MatterManagerActivity::class.java)
                            // MatterManagerActivity receives the id under a different key,
                            // "extra_species_id_data", so each target activity is sent the id
                            // under its own key.
                            intent.putExtra("extra_species_id_data", mSpeciesAdapter.getItem(holder.adapterPosition).id)
                            navigateTo(intent)
                        }
                    }
                }
            })
        // Both type arguments are Species because process returns each loaded element unchanged.
        // The waiter is constructed with the SwipeRefreshLayout and the RecyclerView from this
        // layout.
        mDspRefreshWaiter = object : DspRefreshWaiter<Species, Species>(
            findViewById(R.id.swipe_refresh_layout),
            findViewById(R.id.recycler_view)
        ) {

            // The page argument is not used. Every refresh requests Server.singleSpeciesPage for
            // the same mId and maps the response to data.list, so every page number yields the
            // same request. A response whose data is null throws from !! inside map, and the
            // exception reaches the Flowable's subscriber as an error.
            override fun doRefresh(page: Int): Flowable<List<Species>> {
                return Server.singleSpeciesPage(mId)
                    .map { it.data!!.list }
            }

            // This is an identity mapping. The list keeps the Species objects as they arrive, so
            // any code that changes a stored Species changes the very object the row is bound
            // from.
            override fun process(e: Species): Species {
                return e
            }

        }
        // Starts the first load as soon as the waiter exists, after the adapter and the touch
        // listener are attached.
        mDspRefreshWaiter.autoRefresh()
    }

    /**
     * Every child view is looked up once, when the holder is created, so binding and the click
     * handlers reuse these references. The touch listener in onPostCreate compares tapped children
     * against them by identity.
     */
    open class SpeciesHolder(itemView: View) : ToneHolder(itemView) {
        val beetle_ic: AppCompatImageView = itemView.findViewById(R.id.beetle_ic)
        val chinese_name_tv: AppCompatTextView = itemView.findViewById(R.id.chinese_name_tv)
        val english_name_tv: AppCompatTextView = itemView.findViewById(R.id.english_name_tv)
        val origin_place_tv: AppCompatTextView = itemView.findViewById(R.id.origin_place_tv)
        val create_stamp_tv: AppCompatTextView = itemView.findViewById(R.id.create_stamp_tv)
        val progress_bar: ProgressBar = itemView.findViewById(R.id.progress_bar)
        val swipe_layout: SwipeLayout = itemView.findViewById(R.id.swipe_layout)
        val adult_chart: PieChart = itemView.findViewById(R.id.adult_chart)
        val adult_btn: AppCompatButton = itemView.findViewById(R.id.adult_btn)
        val delivery_room_btn: AppCompatButton = itemView.findViewById(R.id.delivery_room_btn)
        val matter_btn: AppCompatButton = itemView.findViewById(R.id.matter_btn)
        val delete_btn: AppCompatButton = itemView.findViewById(R.id.delete_btn)
        val btn_group_layout: LinearLayout = itemView.findViewById(R.id.btn_group_layout)
        val complete_type_btn: AppCompatButton = itemView.findViewById(R.id.complete_type_btn)
        val timer_type_btn: AppCompatButton = itemView.findViewById(R.id.timer_type_btn)
        val urgent_type_btn: AppCompatButton = itemView.findViewById(R.id.urgent_type_btn)
        val status_btn: AppCompatButton = itemView.findViewById(R.id.status_btn)
        val data_overview_btn: AppCompatButton = itemView.findViewById(R.id.data_overview_btn)
        val task_status_btn: AppCompatButton = itemView.findViewById(R.id.task_status_btn)
        val task_cycle_btn: AppCompatButton = itemView.findViewById(R.id.task_cycle_btn)
        val reproduction_btn: AppCompatButton = itemView.findViewById(R.id.reproduction_btn)
    }

    /**
     * Because the adapter is an inner class it can reach the activity, and outer exposes it to the
     * click consumers that receive the adapter. The two pie colours are resolved once per adapter
     * rather than on each bind.
     */
    inner class SpeciesAdapter(context: Context) : SwipeAdapter<Species, SpeciesHolder>(context) {
        val outer: SingleSpeciesActivity get() = this@SingleSpeciesActivity

        /**
         * finishedColor paints the first slice and unfinishedColor the second. This order matches
         * the two PieEntry objects added in onBindViewHolder.
         */
        private val finishedColor = ResourcesCompat.getColor(context.resources, R.color.colorPrimary, null)
        private val unfinishedColor = ResourcesCompat.getColor(context.resources, R.color.colorGray, null)

        /**
         * Click streams are subscribed here, once per holder, and not in onBindViewHolder. A
         * recycled holder therefore gains no extra subscription each time it is rebound. Each
         * consumer receives the holder and this adapter rather than a fixed item.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SpeciesHolder {
            val holder = SpeciesHolder(inflateItemView(R.layout.item_species_beetle, parent))
            // Dragging from the left edge reveals delete_btn. Dragging from the right edge reveals
            // btn_group_layout.
            holder.swipe_layout.addDrag(SwipeLayout.DragEdge.Left, holder.delete_btn)
            holder.swipe_layout.addDrag(SwipeLayout.DragEdge.Right, holder.btn_group_layout)
            //关闭
            holder.swipe_layout.close(false)
            // throttleFirst passes the first click and drops further clicks for
            // Config.CLICK_INTERVAL_TIME milliseconds, so a quick double tap reaches the consumer
            // once. The same throttle guards all nine streams set up here.
            holder.status_btn.clicks()
                .throttleFirst(Config.CLICK_INTERVAL_TIME, TimeUnit.MILLISECONDS)
                .subscribe(StatusPopupConsumer(holder, this))
            holder.data_overview_btn.clicks()
                .throttleFirst(Config.CLICK_INTERVAL_TIME, TimeUnit.MILLISECONDS)
                .subscribe(SingleSpeciesDataOverviewClickConsumer(holder, this))
            holder.task_status_btn.clicks()
                .throttleFirst(Config.CLICK_INTERVAL_TIME, TimeUnit.MILLISECONDS)
                .subscribe(TaskStateClickConsumer(holder, this))
            holder.task_cycle_btn.clicks()
                .throttleFirst(Config.CLICK_INTERVAL_TIME, TimeUnit.MILLISECONDS)
                .subscribe(SingleSpeciesTaskCycleClickConsumer(holder, this))
            holder.reproduction_btn.clicks()
                .throttleFirst(Config.CLICK_INTERVAL_TIME, TimeUnit.MILLISECONDS)
                .subscribe(ReproductionClickConsumer(holder, this))
            holder.delete_btn.clicks()
                .throttleFirst(Config.CLICK_INTERVAL_TIME, TimeUnit.MILLISECONDS)
                .subscribe(DeleteClickConsumer(holder, this))
            holder.complete_type_btn.clicks()
                .throttleFirst(Config.CLICK_INTERVAL_TIME, TimeUnit.MILLISECONDS)
                .subscribe(CompleteClickConsumer(holder, this))
            holder.timer_type_btn.clicks()
                .throttleFirst(Config.CLICK_INTERVAL_TIME, TimeUnit.MILLISECONDS)
                .subscribe(ShowTimerTaskConsumer(holder, this))
            holder.urgent_type_btn.clicks()
                .throttleFirst(Config.CLICK_INTERVAL_TIME, TimeUnit.MILLISECONDS)
                .subscribe(ShowUrgentTaskConsumer(holder, this))
            return holder
        }

        /**
         * Everything the row shows is set again from the item, because a recycled holder still
         * carries the previous item's image, selections, chart and swipe position.
         */
        override fun onBindViewHolder(holder: SpeciesHolder, position: Int) {
            val item = getItem(position)
            with(holder) {
                //初始化的时候关闭
                swipe_layout.close(true)
                // When state is true the image gets grayscale on top of the rounded corners, and
                // the status text below shows the stopped label. When false, the image keeps its
                // colour. StateUpdateCallback.refreshData applies the same rule to its own image.
                if (item.state) {
                    GlideApp.with(context).load(item.imgUrl)
                        .transforms(
                            GlideRoundTransform(Constance.rectCornerRadius),
                            GrayscaleTransformation()
                        )
                        .into(holder.beetle_ic)
                } else {
                    GlideApp.with(context).load(item.imgUrl)
                        .transform(GlideRoundTransform(Constance.rectCornerRadius))
                        .into(holder.beetle_ic)
                }
                chinese_name_tv.text = item.chineseName
                english_name_tv.text = item.englishName
                origin_place_tv.text = "产地：${item.originPlace}"
                create_stamp_tv.text = Dates.formatStyle1(item.createStamp)
                //进度条更新
                if (item.planBreeding == -1) {
                    // A planBreeding of -1 hides the bar entirely. Any other value becomes the
                    // bar's maximum.
                    progress_bar.visibility = View.GONE
                } else {
                    // The bar shows matterSum out of planBreeding: with planBreeding 20 and
                    // matterSum 5 it is a quarter full. max is set before progress so that
                    // progress is clamped against this item's maximum, not the previous row's.
                    // ProgressBar clamps progress to its range, so a matterSum above the plan
                    // shows a full bar.
                    progress_bar.visibility = View.VISIBLE
                    progress_bar.max = item.planBreeding
                    progress_bar.progress = item.matterSum
                }
                //三种模式的显示
                complete_type_btn.isSelected = false
                timer_type_btn.isSelected = false
                urgent_type_btn.isSelected = false
                // All three buttons were cleared just before, because the holder may carry a
                // selection from another item. Type 2 selects the timer button, 3 the urgent
                // button and 4 the complete button. Any other value leaves none of them selected.
                when (item.type) {
                    2 -> holder.timer_type_btn.isSelected = true
                    3 -> holder.urgent_type_btn.isSelected = true
                    4 -> holder.complete_type_btn.isSelected = true
                }
                //初始化饼状图
                initPie(holder.adult_chart)
                // The chart is reconfigured and re-animated on every bind. Finished comes first
                // and unfinished second, matching the colour list. With percent values on, 3
                // finished and 1 unfinished give slices of 75% and 25% of the ring.
                val entries = ArrayList<PieEntry>()
                entries.add(PieEntry(item.finishedNumber.toFloat()))
                entries.add(PieEntry(item.unfinishedNumber.toFloat()))
                val colors = ArrayList<Int>()
                colors.add(finishedColor)
                colors.add(unfinishedColor)
                setData(adult_chart, entries, colors)
                //设置紧急事件标志
                adult_btn.isAllCaps = false
                // The label is the four-character heading, a newline at index 4, then the count
                // from index 5. The first span shrinks indices 0 to 3 and the second enlarges
                // index 5 to the end, leaving the newline unstyled. With crashNumber 12 the string
                // has length 7 and the second span covers exactly "12".
                val spanStr = SpannableString("紧急任务\n${item.crashNumber}")
                spanStr.setSpan(RelativeSizeSpan(0.6f), 0, 4, 0) //0-3有效范围
                spanStr.setSpan(RelativeSizeSpan(1.6f), 5, spanStr.length, 0)
                adult_btn.text = spanStr
                // A count of zero uses the low-level background. Any other count, negative
                // included, uses the high-level one.
                adult_btn.background = if (item.crashNumber == 0) {
                    ContextCompat.getDrawable(context, R.drawable.bg_level_low_btn)
                } else {
                    ContextCompat.getDrawable(context, R.drawable.bg_level_high_btn)
                }
                //状态
                holder.status_btn.text = if (!item.state) {
                    "饲育中"
                } else {
                    "已断种"
                }
            }
        }

        /**
         * 初始化饼状图
         */
        private fun initPie(chart: PieChart) {
            // The ring alone carries the information. Values are converted to percentages but
            // setData draws them in a transparent colour, entry labels are off and the legend is
            // disabled, so only the coloured slices show. setDrawCenterText is called with false
            // and later with true, and the later call is the one in effect. Rotation and tap
            // highlighting are off, and animateY replays the opening animation each time initPie
            // runs, which is on every bind.
            chart.setUsePercentValues(true)
            val description = chart.description
            description.isEnabled = false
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
            val l = chart.legend
            l.isEnabled = false
            // entry label styling
            chart.setEntryLabelColor(Color.WHITE)
            chart.setEntryLabelTextSize(12f)
            chart.setDrawEntryLabels(false)
        }

        /**
         * A new PieDataSet replaces whatever data the chart held for a previous item. Zero slice
         * spacing and zero selection shift keep the ring closed and still. highlightValues(null)
         * removes any leftover highlight before invalidate redraws the chart.
         */
        private fun setData(chart: PieChart, entries: ArrayList<PieEntry>, colors: ArrayList<Int>) {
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
            val l = chart.legend
            l.isEnabled = false
            chart.highlightValues(null)
            chart.invalidate()
        }

        /**
         * 显示定期任务弹框
         */
        fun showTimerTaskDialog(activity: ToneActivity, swipeLayout: SwipeLayout, position: Int) {
            // Builds the timer task dialog. One RxRequestCommon, common, collects every
            // subscription made for this dialog and is handed to TimerDismissListener.
            // TimerConfirmCallback receives the views, the shared date references, the row
            // position, both getters and the row's swipe layout.
            val view = LayoutInflater.from(context).inflate(R.layout.dialog_species_timer_task, null)
            val common = RxRequestCommon(activity)
            val complete_option_btn = view.findViewById<AppCompatRadioButton>(R.id.complete_option_btn)
            val delivery_room_option_btn = view.findViewById<AppCompatRadioButton>(R.id.delivery_room_option_btn)
            val date_tv = view.findViewById<AppCompatTextView>(R.id.date_picker_tv)
            val matter_num_edt = view.findViewById<AppCompatEditText>(R.id.matter_num_edt)
            // The two radio buttons are grouped by hand. Each click stream passes the clicked
            // button together with the whole array to TimerRadioSelector, and
            // TimerCheckedRadioGetter receives the same array.
            val option_btn_arr = arrayOf(complete_option_btn, delivery_room_option_btn)
            for (option_btn in option_btn_arr) {
                common.add(
                    option_btn.clicks().throttleFirst(Config.CLICK_INTERVAL_TIME, TimeUnit.MILLISECONDS)
                        .subscribe(TimerRadioSelector(option_btn, option_btn_arr))
                )
            }
            // Today's date, from a Calendar in Locale.CHINA, seeds the chosen date. Calendar.MONTH
            // is zero-based, hence month + 1 in the label, and DecimalFormat("00") pads to two
            // digits, so month index 2 and day 5 show as "-03-05" after the year.
            val instance = Calendar.getInstance(Locale.CHINA)
            val curYear = instance.get(Calendar.YEAR)
            val curMonth = instance.get(Calendar.MONTH)
            val curDay = instance.get(Calendar.DAY_OF_MONTH)
            val df = DecimalFormat("00")
            //选中的日期，点击日期后会被修改
            val year = Ref.IntRef()
            year.element = curYear
            val month = Ref.IntRef()
            month.element = curMonth
            val day = Ref.IntRef()
            day.element = curDay
            date_tv.text = "${year.element}-${df.format((month.element + 1))}-${df.format(day.element)}"
            // Besides the three refs, the picker consumer receives today's year, month and day as
            // plain values, plus date_tv and df, the label and the formatter used for it above.
            common.add(
                date_tv.clicks().throttleFirst(Config.CLICK_INTERVAL_TIME, TimeUnit.MILLISECONDS)
                    .subscribe(
                        ShowTimerDatePickerConsumer(
                            this,
                            year,
                            month,
                            day,
                            date_tv,
                            df,
                            curYear,
                            curMonth,
                            curDay
                        )
                    )
            )
            // Both getters are built from the same views the click streams above act on, so when
            // the confirm callback uses them they read the state those clicks left behind.
            val selectHandler = TimerCheckedRadioGetter(option_btn_arr)
            val textHandler = TimerRadioContentGetter(complete_option_btn, delivery_room_option_btn, matter_num_edt)
            // With autoDismiss(false), pressing the positive button does not close the dialog by
            // itself. Whenever the dialog is dismissed, TimerDismissListener is the one that
            // receives common.
            MaterialDialog.Builder(activity)
                .customView(view, false)
                .autoDismiss(false)
                .positiveText(R.string.dialog_positive_text)
                .onPositive(
                    TimerConfirmCallback(
                        this,
                        selectHandler,
                        activity,
                        matter_num_edt,
                        delivery_room_option_btn,
                        year,
                        month,
                        day,
                        position,
                        textHandler,
                        swipeLayout)
                )
                .dismissListener(TimerDismissListener(common))
                .show()
        }

        /**
         * 显示紧急任务弹框
         */
        fun showUrgentTaskDialog(activity: ToneActivity, swipeLayout: SwipeLayout, position: Int) {
            // Builds the urgent task dialog in the same way as the timer dialog, but with two
            // selection groups: three level buttons and two radio buttons. Each group is linked by
            // passing its full array to its click consumer, and every stream goes into common,
            // which UrgentDismissListener receives.
            val view = LayoutInflater.from(context).inflate(R.layout.dialog_species_urgent_task, null)
            val common = RxRequestCommon(activity)
            val option_btn_arr = arrayOf(
                view.findViewById<AppCompatButton>(R.id.high_warning_btn),
                view.findViewById<AppCompatButton>(R.id.high_medium_btn),
                view.findViewById<AppCompatButton>(R.id.high_low_btn)
            )
            for (option_btn in option_btn_arr) {
                common.add(
                    option_btn.clicks().throttleFirst(Config.CLICK_INTERVAL_TIME, TimeUnit.MILLISECONDS)
                        .subscribe(UrgentSelectButtonConsumer(option_btn, option_btn_arr))
                )
            }
            //父子选项选中
            val radio_btn_arr = arrayOf(
                view.findViewById<AppCompatRadioButton>(R.id.broken_radio_btn),
                view.findViewById<AppCompatRadioButton>(R.id.diy_radio_btn)
            )
            for (radio_btn in radio_btn_arr) {
                common.add(
                    radio_btn.clicks().throttleFirst(Config.CLICK_INTERVAL_TIME, TimeUnit.MILLISECONDS)
                        .subscribe(UrgentSelectRadioConsumer(radio_btn, radio_btn_arr))
                )
            }
            // Each getter receives the same array its selection consumer works on.
            // ButtonLevelMapper and RadioLabelMapper receive the whole dialog view, and all four
            // go to UrgentTaskDialogCallback along with the view, the position and the swipe
            // layout.
            val levelSelectHandler = UrgentSelectedButtonGetter(option_btn_arr)
            val typeSelectHandler = UrgentCheckedRadioGetter(radio_btn_arr)
            val levelViewHandler = ButtonLevelMapper(view)
            val typeViewHandler = RadioLabelMapper(view)
            MaterialDialog.Builder(activity)
                .customView(view, false)
                .autoDismiss(false)
                .positiveText(R.string.dialog_positive_text)
                .onPositive(
                    UrgentTaskDialogCallback(
                        this,
                        levelSelectHandler,
                        activity,
                        typeSelectHandler,
                        view,
                        position,
                        levelViewHandler,
                        typeViewHandler,
                        swipeLayout)
                )
                .dismissListener(UrgentDismissListener(common))
                .show()
        }


        /**
         * Returns the id of the SwipeLayout in the row layout for every position. It is the same
         * view the holder stores as swipe_layout, and SwipeAdapter asks for it by position.
         */
        override fun getSwipeLayoutResourceId(position: Int): Int {
            return R.id.swipe_layout
        }

    }

    /**
     * 点击事件：状态更新
     */
    class StateUpdateCallback(
        val data: Species,
        val selectView: AppCompatButton,
        val iv: ImageView,
        val popup: BasePopupWindow,
        val mDspRefresh: DspRefreshWaiter<Species, Species>) :
        BasePopupWindow.OnBeforeShowCallback, BasePopupWindow.OnDismissListener() {

        /**
         * StateUpdateCallback backs the breeding state popup. mContext is taken from the content
         * view in onBeforeShow, and refreshData loads images through it, so refreshData works only
         * once onBeforeShow has run. iv is the image view that refreshData reloads.
         */
        private lateinit var mContext: Context
        /**
         * A new RxRequestCommon is created each time the popup is about to show and cleared in
         * onDismiss, so the subscriptions of each showing are kept in their own instance.
         */
        lateinit var mRxCommon: RxRequestCommon

        /**
         * Sets up the content before every showing and always returns true. The current data.state
         * is drawn first, so the popup opens on the stored state. Each state row then gets a
         * consumer that receives this callback and the content view.
         */
        override fun onBeforeShow(contentView: View?, anchorView: View?, hasShowAnimate: Boolean): Boolean {
            mContext = contentView!!.context
            this.mRxCommon = RxRequestCommon(contentView.context)
            // Stays selected while the popup is open. onDismiss clears it.
            selectView.isSelected = true
            contentView.findViewById<AppCompatTextView>(R.id.title_tv).text = data.chineseName
            //刷新状况
            refreshData(contentView, data.state)

            //饲育中
            mRxCommon.add(contentView.findViewById<LinearLayout>(R.id.breeding_layout)
                .clicks()
                .throttleFirst(Config.CLICK_INTERVAL_TIME, TimeUnit.MILLISECONDS)
                .subscribe(FeedingStateClickConsumer(this, contentView)))
            //已断种
            mRxCommon.add(contentView.findViewById<LinearLayout>(R.id.broken_layout)
                .clicks()
                .throttleFirst(Config.CLICK_INTERVAL_TIME, TimeUnit.MILLISECONDS)
                .subscribe(StoppedStateClickConsumer(this, contentView)))
            return true
        }

        /**
         * Applies one state to the popup. The breeding text and icon are selected when state is
         * false and the stopped ones when it is true, so exactly one pair is selected. It then
         * reloads the image into iv, in grayscale when the state is true, as the list rows do.
         * Finally it writes the state into data, the Species given to the constructor, so anything
         * holding that object sees the change.
         */
        fun refreshData(content: View, state: Boolean) {
            content.findViewById<AppCompatTextView>(R.id.breeding_tv).isSelected = !state
            content.findViewById<AppCompatTextView>(R.id.broken_tv).isSelected = state
            content.findViewById<AppCompatImageView>(R.id.breeding_ic).isSelected = !state
            content.findViewById<AppCompatImageView>(R.id.broken_ic).isSelected = state
            if (state) {
                GlideApp.with(mContext).load(data.imgUrl)
                    .transforms(
                        GlideRoundTransform(Constance.rectCornerRadius),
                        GrayscaleTransformation()
                    )
                    .into(iv)
            } else {
                GlideApp.with(mContext).load(data.imgUrl)
                    .transform(GlideRoundTransform(Constance.rectCornerRadius))
                    .into(iv)
            }
            //更新本地
            data.state = state
        }


        /**
         * Clears mRxCommon and the selected look of selectView, undoing the first two steps of
         * onBeforeShow.
         */
        override fun onDismiss() {
            mRxCommon.clear()
            selectView.isSelected = false
        }

    }

    /**
     * 点击事件：数据概况
     */
    class DataOverviewCallback(
        val data: Species,
        val selectView: AppCompatButton) :
        BasePopupWindow.OnBeforeShowCallback, BasePopupWindow.OnDismissListener() {

        /**
         * DataOverviewCallback backs the data overview popup with four horizontal bar charts:
         * adult and larva counts, each with a live side and a dead side inside an EasyFlipView.
         * Every lateinit view is found in onBeforeShow, so no method here may touch them before
         * the popup first shows.
         */
        lateinit var mRxCommon: RxRequestCommon
        //成虫
        lateinit var adult_alive_switch_btn: AppCompatButton
        lateinit var adult_dead_switch_btn: AppCompatButton
        lateinit var adult_flip_view: EasyFlipView
        lateinit var adult_overview_btn: AppCompatButton
        lateinit var adult_fcrouching_btn: AppCompatButton
        lateinit var adult_mcrouching_btn: AppCompatButton
        lateinit var adult_feating_btn: AppCompatButton
        lateinit var adult_meating_btn: AppCompatButton
        /**
         * Empty until onBeforeShow fills it with the five adult type buttons, which selectBtn then
         * highlights by tag.
         */
        var mAdultBtns = arrayOf<AppCompatButton>()
        lateinit var adult_alive_total_num_tv: AppCompatTextView
        lateinit var adult_dead_total_num_tv: AppCompatTextView
        lateinit var alive_adult_bar_chart: HorizontalBarChart
        lateinit var alive_adult_layout: ViewGroup
        lateinit var dead_adult_layout: ViewGroup
        lateinit var dead_adult_bar_chart: HorizontalBarChart
        /**
         * The keys are the x positions given to the BarEntry values below, 40/30/20/10 for adults
         * and 60 down to 10 for larvae. XvMapFormatter uses this map to turn those positions into
         * labels, so an entry's x value and its key here must match.
         */
        internal var mAdultMap: MutableMap<Float, String> = hashMapOf(
            Pair(40f, "蛰伏公"),
            Pair(30f, "蛰伏母"),
            Pair(20f, "进食公"),
            Pair(10f, "进食母"))
        var mAdultCustomMap: MutableMap<Float, String> = hashMapOf()
        //幼虫
        lateinit var larva_alive_switch_btn: AppCompatButton
        lateinit var larva_dead_switch_btn: AppCompatButton
        lateinit var larva_flip_view: EasyFlipView
        lateinit var larva_overview_btn: AppCompatButton
        lateinit var larva_l2_btn: AppCompatButton
        lateinit var larva_l3_btn: AppCompatButton
        lateinit var larva_front_btn: AppCompatButton
        lateinit var larva_pupa_btn: AppCompatButton
        lateinit var larva_alive_total_num_tv: AppCompatTextView
        lateinit var larva_dead_total_num_tv: AppCompatTextView
        lateinit var alive_larva_layout: ViewGroup
        lateinit var dead_larva_layout: ViewGroup
        lateinit var alive_larva_bar_chart: HorizontalBarChart
        lateinit var dead_larva_bar_chart: HorizontalBarChart
        internal var mLarvaMap: MutableMap<Float, String> = hashMapOf(
            Pair(60f, "卵"),
            Pair(50f, "L1"),
            Pair(40f, "L2"),
            Pair(30f, "L3"),
            Pair(20f, "前蛹"),
            Pair(10f, "蛹"))
        var mLarvaCustomMap: MutableMap<Float, String> = hashMapOf()
        //类型选择（默认选中活体）
        var mAdultType = 1
        /**
         * Both types start at 1, and the live request checks them before drawing. If a type is no
         * longer 1 when the zipped response arrives, that live chart is not drawn. selectBtn
         * matches these numbers against each button's integer tag.
         */
        var mLarvaType = 1
        /**
         * Filled in onBeforeShow with the five larva type buttons, in the same way as mAdultBtns.
         */
        var mLarvaBtns = arrayOf<AppCompatButton>()

        /**
         * Runs before every showing. The sides of the flip views repeat ids such as bar_chart, the
         * total texts and the switch buttons. Each lookup therefore runs inside its own layout:
         * findViewById returns only the first match, so searching from content would find one of
         * the repeats.
         */
        override fun onBeforeShow(content: View?, anchorView: View?, hasShowAnimate: Boolean): Boolean {
            mRxCommon = RxRequestCommon(content!!.context)
            selectView.isSelected = true

            content.findViewById<AppCompatTextView>(R.id.title_tv).text = data.chineseName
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
            // All five buttons use one consumer class. Each instance receives this callback, its
            // own button and the content view, and its subscription goes into mRxCommon so that
            // onDismiss can clear it.
            mAdultBtns = arrayOf(adult_overview_btn, adult_fcrouching_btn, adult_mcrouching_btn, adult_feating_btn, adult_meating_btn)
            for (btn in mAdultBtns) {
                mRxCommon.add(btn.throttleClick()
                    .subscribe(SingleSpeciesAdultTypeClickConsumer(this, btn, content)))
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
            selectBtn(mLarvaType, mLarvaBtns)
            for (btn in mLarvaBtns) {
                mRxCommon.add(btn.throttleClick()
                    .subscribe(SingleSpeciesLarvaTypeClickConsumer(this, btn, content)))
            }

            //初始化柱状图
            initBar(alive_adult_bar_chart)
            // All four charts get the same axis, renderer and animation setup before any request
            // is sent, so the data consumers below only have to set data.
            initBar(dead_adult_bar_chart)
            initBar(alive_larva_bar_chart)
            initBar(dead_larva_bar_chart)

            selectBtn(mAdultType, mAdultBtns)

            //活体信息合请求
            mRxCommon.common(Server.speciesAdultData(data.id, 1)
                .zipWith(Server.speciesLarvaData(data.id, 1)), Consumer {
                // Live adult and larva data (second argument 1) are fetched together with zipWith,
                // so this consumer runs once, after both have arrived. it.first holds the adult
                // response and it.second the larva response. If either request fails, the zip
                // fails and neither live chart is drawn.
                if (mAdultType == 1) {
                    val adultData = it.first.data!!
                    adult_alive_total_num_tv.text = "现有活体总数：${adultData.totalNumber}只"
                    val adultArr = ArrayList<BarEntry>()
                    // The x values 40, 30, 20 and 10 are the keys of mAdultMap, and the y values
                    // are the counts. For example, fcrouchingNumber is drawn at the label stored
                    // under key 40.
                    adultArr.add(BarEntry(40f, adultData.fcrouchingNumber.toFloat()))
                    adultArr.add(BarEntry(30f, adultData.mcrouchingNumber.toFloat()))
                    adultArr.add(BarEntry(20f, adultData.featingNumber.toFloat()))
                    adultArr.add(BarEntry(10f, adultData.meatingNumber.toFloat()))
                    setData(
                        alive_adult_bar_chart, adultArr,
                        ContextCompat.getColor(content.context, R.color.colorPrimary),
                        mAdultMap)
                }
                // Larva entries run from 60 for eggNumber down to 10 for pupaNumber, each on its
                // own key of mLarvaMap. They are drawn in colorSecondPrimary, while the live adult
                // bars use colorPrimary.
                if (mLarvaType == 1) {
                    val larvaData = it.second.data!!
                    larva_alive_total_num_tv.text = "现有活体总数：${larvaData.totalNumber}只"
                    val larvaArr = ArrayList<BarEntry>()
                    larvaArr.add(BarEntry(60f, larvaData.eggNumber.toFloat()))
                    larvaArr.add(BarEntry(50f, larvaData.l1Number.toFloat()))
                    larvaArr.add(BarEntry(40f, larvaData.l2Number.toFloat()))
                    larvaArr.add(BarEntry(30f, larvaData.l3Number.toFloat()))
                    larvaArr.add(BarEntry(20f, larvaData.frontNumber.toFloat()))
                    larvaArr.add(BarEntry(10f, larvaData.pupaNumber.toFloat()))
                    setData(
                        alive_larva_bar_chart, larvaArr,
                        ContextCompat.getColor(content.context, R.color.colorSecondPrimary),
                        mLarvaMap)
                }
            })
            //死体单请求
            mRxCommon.request(Server.speciesAdultData(data.id, 2), Consumer {
                // Dead counts (second argument 2) are requested separately, one request per chart.
                // Each dead chart is drawn as soon as its own response arrives, whatever
                // mAdultType and mLarvaType hold. Both dead charts use text_common_gray.
                val adultData = it.data!!
                adult_dead_total_num_tv.text = "现在死亡总数：${adultData.totalNumber}只"
                val adultArr = ArrayList<BarEntry>()
                adultArr.add(BarEntry(40f, adultData.fcrouchingNumber.toFloat()))
                adultArr.add(BarEntry(30f, adultData.mcrouchingNumber.toFloat()))
                adultArr.add(BarEntry(20f, adultData.featingNumber.toFloat()))
                adultArr.add(BarEntry(10f, adultData.meatingNumber.toFloat()))
                setData(
                    dead_adult_bar_chart, adultArr,
                    ContextCompat.getColor(content.context, R.color.text_common_gray),
                    mAdultMap)
            })
            // Same as the adult dead request above, but with the six larva positions and
            // mLarvaMap.
            mRxCommon.request(Server.speciesLarvaData(data.id, 2), Consumer {
                val larvaData = it.data!!
                larva_dead_total_num_tv.text = "现在死亡总数：${larvaData.totalNumber}只"
                val larvaArr = ArrayList<BarEntry>()
                larvaArr.add(BarEntry(60f, larvaData.eggNumber.toFloat()))
                larvaArr.add(BarEntry(50f, larvaData.l1Number.toFloat()))
                larvaArr.add(BarEntry(40f, larvaData.l2Number.toFloat()))
                larvaArr.add(BarEntry(30f, larvaData.l3Number.toFloat()))
                larvaArr.add(BarEntry(20f, larvaData.frontNumber.toFloat()))
                larvaArr.add(BarEntry(10f, larvaData.pupaNumber.toFloat()))
                setData(
                    dead_larva_bar_chart, larvaArr,
                    ContextCompat.getColor(content.context, R.color.text_common_gray),
                    mLarvaMap)
            })

            //切换按钮
            mRxCommon.add(adult_alive_switch_btn.throttleClick()
                .subscribe {
                    // Each flip view has a switch button on its alive side and another on its dead
                    // side. Both buttons just flip the view, so pressing either one moves to the
                    // other side.
                    adult_flip_view.flipTheView(true)
                })
            mRxCommon.add(adult_dead_switch_btn.throttleClick()
                .subscribe {
                    adult_flip_view.flipTheView(true)
                })
            mRxCommon.add(larva_alive_switch_btn.throttleClick()
                .subscribe {
                    larva_flip_view.flipTheView(true)
                })
            mRxCommon.add(larva_dead_switch_btn.throttleClick()
                .subscribe {
                    larva_flip_view.flipTheView(true)
                })
            return true
        }

        /**
         * Selects the button whose tag equals type and deselects all the others. Every tag must
         * hold integer text: a null tag becomes the string "null", and toInt then throws
         * NumberFormatException.
         */
        fun selectBtn(type: Int, btns: Array<AppCompatButton>) {
            for (btn in btns) {
                btn.isSelected = btn.tag.toString().toInt() == type
            }
        }

        /**
         * Clears the requests and click streams registered during this showing and removes the
         * selected look from the overview button.
         */
        override fun onDismiss() {
            mRxCommon.clear()
            selectView.isSelected = false
        }

        /**
         * Draws one set of bars. An empty list clears the chart instead, although every caller
         * here passes four or six entries. XvMapFormatter turns x positions into labels from
         * xvMap. CountFormatter formats the values, which are drawn in the bar colour.
         */
        fun setData(chart: HorizontalBarChart, values: List<BarEntry>, color: Int, xvMap: Map<Float, String>) {
            if (values.isEmpty()) {
                chart.clear()
                return
            }
            //设置x轴的转换的时候
            chart.xAxis.valueFormatter = XvMapFormatter(xvMap)

            val set = BarDataSet(values, "")
            set.setDrawIcons(false)
            set.color = color
            set.valueFormatter = CountFormatter()
            set.valueTextColor = color

            val dataSets = ArrayList<IBarDataSet>()
            dataSets.add(set)
            val data = BarData(dataSets)
            data.setValueTextSize(8f)
            data.setDrawValues(true)
            // barWidth is measured in x-axis units. With entries 10 apart, bars 4 wide leave a gap
            // of 6 between neighbours.
            data.barWidth = 4f
            chart.data = data
            // notifyDataSetChanged makes the chart recompute its bounds from the new data before
            // animateY replays the bars growing.
            chart.notifyDataSetChanged()
            chart.animateY(Config.HORIZONTAL_BAR_CHART_ANIMATE_DURATION_TIME)
        }


        /**
         * Sets the fixed look shared by the four charts: touch off, no grid, description, legend
         * or value axes, x labels at the bottom, and a rounded bar renderer. Each call also starts
         * the chart's Y animation.
         */
        private fun initBar(chart: HorizontalBarChart) {
            chart.setDrawBarShadow(false)
            chart.setDrawValueAboveBar(true)
            chart.setTouchEnabled(false)
            val description = chart.description
            description.isEnabled = false//设置描述是否可用
            // Value labels are drawn only while the entry count stays below this limit at normal
            // zoom. The six larva bars stay below 7.
            chart.setMaxVisibleValueCount(7)
            chart.setPinchZoom(false)
            chart.setDrawGridBackground(false)
            val xAxis = chart.xAxis
            xAxis.position = XAxis.XAxisPosition.BOTTOM
            xAxis.setDrawAxisLine(false)
            xAxis.setDrawGridLines(false)
            // granularity 8 keeps axis labels at least 8 units apart, which fits entries spaced 10
            // apart. labelCount 6 equals the number of larva positions.
            xAxis.granularity = 8f
            xAxis.labelCount = 6  //设置X轴统计柱的个数
            xAxis.textSize = 8f
            xAxis.textColor = Color.parseColor("#a0a0a0")

            val axisLeft = chart.axisLeft
            // axisMinimum 0 starts the value axis at zero, so bar lengths stay proportional to the
            // counts even though the axis itself is hidden.
            axisLeft.axisMinimum = 0f
            axisLeft.isEnabled = false

            val rightAxis = chart.axisRight
            rightAxis.isEnabled = false

            chart.setFitBars(true) //条形适合 满铺
            chart.animateY(Config.HORIZONTAL_BAR_CHART_ANIMATE_DURATION_TIME)
            val legend = chart.legend
            legend.isEnabled = false
            //设置圆角
            val renderer = RoundRectHoriBarChartRenderer(chart, chart.animator, chart.viewPortHandler, true)
            // The bar height of 16 is set on the custom renderer before it replaces the chart's
            // own renderer.
            renderer.setBarHeight(16) //BarChart把绘制逻辑封装到了mRenderer
            chart.renderer = renderer
        }
    }

    /**
     * 点击事件：任务状况
     */
    class TaskStateCallback(
        val data: Species,
        val selectView: AppCompatButton,
        val activity: ToneActivity) :
        BasePopupWindow.OnBeforeShowCallback, BasePopupWindow.OnDismissListener() {

        /**
         * TaskStateCallback backs the task status popup. It shows six progress rows, lets the user
         * tick categories and opens a selection dialog. mRxCommon is created anew on every showing
         * and cleared on dismiss.
         */
        private lateinit var mRxCommon: RxRequestCommon

        override fun onBeforeShow(content: View?, anchorView: View?, hasShowAnimate: Boolean): Boolean {
            mRxCommon = RxRequestCommon(content!!.context)
            selectView.isSelected = true
            content.findViewById<AppCompatTextView>(R.id.title_tv).text = data.chineseName
            // A response whose data is null is ignored and leaves the rows as the layout defines
            // them.
            mRxCommon.common(Server.speciesTaskStatus(data.id), Consumer {
                if (it.data != null) {
                    refreshData(content, it.data!!)
                }
            })
            // The button only shows a hint until at least one enabled checkbox is ticked, and then
            // opens the selection dialog. The list of checked types is built here only to test
            // whether it is empty.
            mRxCommon.add(content.findViewById<AppCompatButton>(R.id.btn)
                .clicks()
                .throttleFirst(Config.CLICK_INTERVAL_TIME, TimeUnit.MILLISECONDS)
                .subscribe {
                    val typeArr = getCheckedTypes(content)
                    if (typeArr.isEmpty()) {
                        toast(content.context, "请选择处理项")
                        return@subscribe
                    }
                    showSelectionDialog(content)
                })
            return true
        }

        /**
         * Requests the status again and redraws all six rows. Being public, it can be called by
         * code holding this callback after a change. Unlike the first load, it applies !! to data,
         * so a null response throws inside the consumer.
         */
        fun queryTaskStatus(content: View) {
            mRxCommon.common(Server.speciesTaskStatus(data.id), Consumer {
                refreshData(content, it.data!!)
            })
        }

        /**
         * 获取选中的项
         */
        fun getCheckedTypes(content: View): List<String> {
            // Codes 1 to 6 follow a fixed order: egg, larva, pupa, adult sleep, adult food and
            // delivery room. The list keeps that order and is returned as strings, so ticking egg
            // and pupa gives ["1", "3"], and ticking nothing gives an empty list.
            val typesArr = ArrayList<Int>()
            if (content.findViewById<AppCompatCheckBox>(R.id.egg_check_box).isChecked) {
                typesArr.add(1)
            }
            if (content.findViewById<AppCompatCheckBox>(R.id.larva_check_box).isChecked) {
                typesArr.add(2)
            }
            if (content.findViewById<AppCompatCheckBox>(R.id.pupa_check_box).isChecked) {
                typesArr.add(3)
            }
            if (content.findViewById<AppCompatCheckBox>(R.id.adult_sleep_check_box).isChecked) {
                typesArr.add(4)
            }
            if (content.findViewById<AppCompatCheckBox>(R.id.adult_food_check_box).isChecked) {
                typesArr.add(5)
            }
            if (content.findViewById<AppCompatCheckBox>(R.id.delivery_room_check_box).isChecked) {
                typesArr.add(6)
            }
            return typesArr.map { it.toString() }
        }

        /**
         * 刷新数据
         */
        @SuppressLint("SetTextI18n")
        private fun refreshData(content: View, data: TaskStatus) {
            // 受精卵
            if (data.eggTimesNum <= 0) {
                // Each of the six blocks below follows the same rule. A total of zero or less
                // disables the checkbox and leaves the bar, the percentage and the record text
                // unchanged. The guard also keeps the percentage from dividing by zero.
                content.findViewById<AppCompatCheckBox>(R.id.egg_check_box).isEnabled = false
            } else {
                content.findViewById<AppCompatCheckBox>(R.id.egg_check_box).isEnabled = true
                content.findViewById<ProgressBar>(R.id.egg_progress_bar).max = data.eggTimesNum
                content.findViewById<ProgressBar>(R.id.egg_progress_bar).progress = data.eggTimes
                // Integer division truncates, so 2 done out of 3 gives 200 / 3 = 66, shown as
                // "66%". The multiplication comes first because 2 / 3 on its own would already be
                // 0.
                content.findViewById<AppCompatTextView>(R.id.egg_value_tv).text =
                    (data.eggTimes * 100 / data.eggTimesNum).toString() + "%"
                //最新记录
                if (data.eggOperatingTime == 0L) {
                    // An operating time of 0 blanks the record line. Any other time is formatted
                    // as month and day, and eggOperating is appended after a fixed word. The other
                    // five blocks do the same with their own fields.
                    content.findViewById<AppCompatTextView>(R.id.egg_record_tv).text = ""
                } else {
                    content.findViewById<AppCompatTextView>(R.id.egg_record_tv).text =
                        Dates.format("MM月dd号", data.eggOperatingTime) + " 完成" + data.eggOperating
                }
            }
            // 幼虫
            if (data.larvaCheckTimesNum <= 0) {
                content.findViewById<AppCompatCheckBox>(R.id.larva_check_box).isEnabled = false
            } else {
                content.findViewById<AppCompatCheckBox>(R.id.larva_check_box).isEnabled = true
                content.findViewById<ProgressBar>(R.id.larva_progress_bar).max = data.larvaCheckTimesNum
                content.findViewById<ProgressBar>(R.id.larva_progress_bar).progress = data.larvaCheckTimes
                content.findViewById<AppCompatTextView>(R.id.larva_value_tv).text =
                    (data.larvaCheckTimes * 100 / data.larvaCheckTimesNum).toString() + "%"
                //最新记录
                if (data.checkOperatingTime == 0L) {
                    content.findViewById<AppCompatTextView>(R.id.larva_record_tv).text = ""
                } else {
                    content.findViewById<AppCompatTextView>(R.id.larva_record_tv).text =
                        Dates.format("MM月dd号", data.checkOperatingTime) + " 完成" + data.checkOperating
                }
            }
            // 蛹
            if (data.pupaTimesNum <= 0) {
                content.findViewById<AppCompatCheckBox>(R.id.pupa_check_box).isEnabled = false
            } else {
                content.findViewById<AppCompatCheckBox>(R.id.pupa_check_box).isEnabled = true
                content.findViewById<ProgressBar>(R.id.pupa_progress_bar).max = data.pupaTimesNum
                content.findViewById<ProgressBar>(R.id.pupa_progress_bar).progress = data.pupaTimes
                content.findViewById<AppCompatTextView>(R.id.pupa_value_tv).text =
                    (data.pupaTimes * 100 / data.pupaTimesNum).toString() + "%"
                //最新记录
                if (data.pupaOperatingTime == 0L) {
                    content.findViewById<AppCompatTextView>(R.id.pupa_record_tv).text = ""
                } else {
                    content.findViewById<AppCompatTextView>(R.id.pupa_record_tv).text =
                        Dates.format("MM月dd号", data.pupaOperatingTime) + " 完成" + data.pupaOperating
                }
            }
            // 成虫蜇伏
            if (data.adultSleepTimesNum <= 0) {
                content.findViewById<AppCompatCheckBox>(R.id.adult_sleep_check_box).isEnabled = false
            } else {
                content.findViewById<AppCompatCheckBox>(R.id.adult_sleep_check_box).isEnabled = true
                content.findViewById<ProgressBar>(R.id.adult_sleep_progress_bar).max = data.adultSleepTimesNum
                content.findViewById<ProgressBar>(R.id.adult_sleep_progress_bar).progress = data.adultSleepTimes
                content.findViewById<AppCompatTextView>(R.id.adult_sleep_value_tv).text =
                    (data.adultSleepTimes * 100 / data.adultSleepTimesNum).toString() + "%"
                //最新记录
                if (data.sleepOperatingTime == 0L) {
                    content.findViewById<AppCompatTextView>(R.id.adult_sleep_record_tv).text = ""
                } else {
                    content.findViewById<AppCompatTextView>(R.id.adult_sleep_record_tv).text =
                        Dates.format("MM月dd号", data.sleepOperatingTime) + " 完成" + data.sleepOperating
                }
            }
            // 成虫进食
            if (data.adultFoodTimesNum <= 0) {
                content.findViewById<AppCompatCheckBox>(R.id.adult_food_check_box).isEnabled = false
            } else {
                content.findViewById<AppCompatCheckBox>(R.id.adult_food_check_box).isEnabled = true
                content.findViewById<ProgressBar>(R.id.adult_food_progress_bar).max = data.adultFoodTimesNum
                content.findViewById<ProgressBar>(R.id.adult_food_progress_bar).progress = data.adultFoodTimes
                content.findViewById<AppCompatTextView>(R.id.adult_food_value_tv).text =
                    (data.adultFoodTimes * 100 / data.adultFoodTimesNum).toString() + "%"
                //最新记录
                if (data.foodOperatingTime == 0L) {
                    content.findViewById<AppCompatTextView>(R.id.adult_food_record_tv).text = ""
                } else {
                    content.findViewById<AppCompatTextView>(R.id.adult_food_record_tv).text =
                        Dates.format("MM月dd号", data.foodOperatingTime) + " 完成" + data.foodOperating
                }
            }
            // 产房管理
            if (data.deliveryRoomTimesNum <= 0) {
                content.findViewById<AppCompatCheckBox>(R.id.delivery_room_check_box).isEnabled = false
            } else {
                content.findViewById<AppCompatCheckBox>(R.id.delivery_room_check_box).isEnabled = true
                content.findViewById<ProgressBar>(R.id.delivery_room_progress_bar).max = data.deliveryRoomTimesNum
                content.findViewById<ProgressBar>(R.id.delivery_room_progress_bar).progress = data.deliveryRoomTimes
                content.findViewById<AppCompatTextView>(R.id.delivery_room_value_tv).text =
                    (data.deliveryRoomTimes * 100 / data.deliveryRoomTimesNum).toString() + "%"
                //最新记录
                if (data.roomOperatingTime == 0L) {
                    content.findViewById<AppCompatTextView>(R.id.delivery_room_record_tv).text = ""
                } else {
                    content.findViewById<AppCompatTextView>(R.id.delivery_room_record_tv).text =
                        Dates.format("MM月dd号", data.roomOperatingTime) + " 完成" + data.roomOperating
                }
            }
        }

        /**
         * unregist is called for the AddNoteActivity result key on the shared RxBus before the
         * requests are cleared. This runs on every dismissal, whether or not a note dialog was
         * opened.
         */
        override fun onDismiss() {
            RxBus.get().unregist("com.privebex.beetles.activity.AddNoteActivity.tag_for_result")
            mRxCommon.clear()
            selectView.isSelected = false
        }

        /**
         * Opens the step that follows the checkbox selection. The dialog has its own
         * RxRequestCommon, separate from the popup's, and SelectionDismissListener receives it.
         * The next button's stream is subscribed after show and passes this callback, the popup
         * content, both radio buttons, common and the dialog to
         * SingleSpeciesSelectionConfirmConsumer.
         */
        private fun showSelectionDialog(content: View) {
            val context = content.context
            val view = LayoutInflater.from(context).inflate(R.layout.dialog_task_selection, null)
            val sync_add_radio_btn = view.findViewById<AppCompatRadioButton>(R.id.sync_note_radio_btn)
            val sync_edit_radio_btn = view.findViewById<AppCompatRadioButton>(R.id.sync_edit_note_radio_btn)
            val next_btn = view.findViewById<AppCompatButton>(R.id.btn)
            val common = RxRequestCommon(context)
            val dialog = MaterialDialog.Builder(context)
                .customView(view, false)
                .dismissListener(SelectionDismissListener(common))
                .build()
            dialog.show()
            common.add(
                next_btn.throttleClick()
                    .subscribe(SingleSpeciesSelectionConfirmConsumer(this, content, sync_add_radio_btn, common, dialog, sync_edit_radio_btn))
            )
        }


        /**
         * 添加备注
         */
        fun showAddNoteDialog(activity: ToneActivity, listener: NoteActionListener) {
            // The activity serves both as the context for inflating the layout and as the dialog's
            // owner. AddNoteConfirmConsumer receives the six edit fields, the activity, listener,
            // the dialog and the dialog's own common.
            val context = activity
            val view = LayoutInflater.from(context).inflate(R.layout.dialog_delivery_room_note_add, null)
            val common = RxRequestCommon(context)
            val medium_edt = view.findViewById<AppCompatEditText>(R.id.medium_edt)
            val container_edt = view.findViewById<AppCompatEditText>(R.id.container_edt)
            val reproduction_edt = view.findViewById<AppCompatEditText>(R.id.reproduction_edt)
            val place_edt = view.findViewById<AppCompatEditText>(R.id.place_edt)
            val remark_edt = view.findViewById<AppCompatEditText>(R.id.remark_edt)
            val operate_edt = view.findViewById<AppCompatEditText>(R.id.operate_edt)
            val add_btn = view.findViewById<AppCompatButton>(R.id.btn)
            // autoDismiss(false) keeps the dialog open until it is closed explicitly. AddNoteConfirmConsumer
            // receives the dialog and common for that.
            val dialog = MaterialDialog.Builder(context)
                .customView(view, false)
                .autoDismiss(false)
                .dismissListener(AddNoteDismissListener(common))
                .build()
            dialog.show()
            common.add(
                add_btn
                    .clicks()
                    .throttleFirst(Config.CLICK_INTERVAL_TIME, TimeUnit.MILLISECONDS)
                    .subscribe(
                        AddNoteConfirmConsumer(
                            operate_edt,
                            activity,
                            listener,
                            dialog,
                            common,
                            container_edt,
                            place_edt,
                            remark_edt,
                            medium_edt,
                            reproduction_edt))
            )
        }

        /**
         * 备注增删改查的回调接口
         */
        interface NoteActionListener {
            /**
             * Receives the dialog while it is still open, together with its RxRequestCommon and
             * the RoomNoteInfo. The implementation therefore controls when the dialog closes and
             * can run requests through that common.
             */
            fun onAction(dialog: MaterialDialog, rxCommon: RxRequestCommon, noteInfo: RoomNoteInfo)
        }
    }

    /**
     * 点击事件：任务周期
     */
    class TaskCycleCallback(
        val popup: BasePopupWindow,
        val data: Species,
        val selectView: AppCompatButton) :
        BasePopupWindow.OnBeforeShowCallback, BasePopupWindow.OnDismissListener() {

        /**
         * TaskCycleCallback backs the task cycle popup, which has six radio buttons and six day
         * fields. mRxCommon is created again on every showing and also holds the click stream of
         * the calendar dialog.
         */
        lateinit var mRxCommon: RxRequestCommon
        /**
         * The two arrays are index-aligned: radio i belongs to edit text i, in the order egg,
         * larva, pupa, adult sleep, adult food and delivery room. The calendar button relies on
         * that pairing, and getTaskCycle relies on the same order.
         */
        private var mRadioBtns = arrayOf<RadioButton>()
        private var mEdts = arrayOf<AppCompatEditText>()

        override fun onBeforeShow(content: View?, anchorView: View?, hasShowAnimate: Boolean): Boolean {
            mRxCommon = RxRequestCommon(content!!.context)
            selectView.isSelected = true
            content.findViewById<AppCompatTextView>(R.id.title_tv).text = data.chineseName
            mRadioBtns = arrayOf(
                content.findViewById<AppCompatRadioButton>(R.id.egg_radio_btn),
                content.findViewById<AppCompatRadioButton>(R.id.larva_radio_btn),
                content.findViewById<AppCompatRadioButton>(R.id.pupa_radio_btn),
                content.findViewById<AppCompatRadioButton>(R.id.adult_sleep_radio_btn),
                content.findViewById<AppCompatRadioButton>(R.id.adult_food_radio_btn),
                content.findViewById<AppCompatRadioButton>(R.id.delivery_room_radio_btn)
            )
            mEdts = arrayOf(
                content.findViewById(R.id.egg_edt),
                content.findViewById(R.id.larva_edt),
                content.findViewById(R.id.pupa_edt),
                content.findViewById(R.id.adult_sleep_edt),
                content.findViewById(R.id.adult_food_edt),
                content.findViewById(R.id.delivery_room_edt))
            //定义互斥
            for (radio in mRadioBtns) {
                // Exclusivity is enforced by hand: a click on one radio unchecks every other radio
                // in mRadioBtns and leaves the clicked one checked. This throttle is 50
                // milliseconds, much shorter than the one-second throttles below.
                mRxCommon.add(radio.clicks()
                    .throttleFirst(50L, TimeUnit.MILLISECONDS)
                    .subscribe {
                        for (other in mRadioBtns) {
                            if (radio != other) {
                                other.isChecked = false
                            }
                        }
                    })
            }
            //获取任务周期
            mRxCommon.common(Server.speciesTaskCycle(data.id), Consumer {
                // A null response leaves the six fields as they were. Otherwise refreshData fills
                // them with the server's values.
                if (it.data != null) {
                    refreshData(content, it.data!!)
                }
            })
            //选择日历
            mRxCommon.add(
                content.findViewById<AppCompatImageView>(R.id.calendar_iv)
                    .clicks()
                    .throttleFirst(1L, TimeUnit.SECONDS)
                    .subscribe {
                        // The calendar needs a checked radio and a positive whole number in its
                        // field. The checks run in order: nothing checked, blank text, then a
                        // value of 0 or less. Each failing check shows a warning and stops there.
                        // Text that is not an integer makes toInt throw instead.
                        val index = getCheckRadioIndex()
                        if (index == -1) {
                            warningToast(content.context, "请选择")
                            return@subscribe
                        }
                        val value = mEdts[index].editableText
                        if (value.isBlank()) {
                            warningToast(content.context, "请输入周期时间")
                            return@subscribe
                        }
                        val stepDay = mEdts[index].editableText.toString().toInt()
                        if (stepDay <= 0) {
                            warningToast(content.context, "请输入合理的周期")
                            return@subscribe
                        }
                        //显示日程表
                        showCycleCalendar(content.context, stepDay)
                    }
            )
            //更改
            mRxCommon.add(
                content.findViewById<AppCompatButton>(R.id.modify_btn)
                    .clicks()
                    .throttleFirst(1L, TimeUnit.SECONDS)
                    .subscribe(TaskCycleClickConsumer(this, content))
            )
            return true
        }

        /**
         * Checks all six fields before an update. Every field must be non-blank and greater than
         * 0, and the first failure shows a single warning and returns false. getTaskCycle parses
         * every field without checking, so this must have returned true first.
         */
        fun checkArgus(context: Context): Boolean {
            for (i in 0 until mEdts.size) {
                val value = mEdts[i].editableText
                if (value.isBlank()) {
                    warningToast(context, "请输入天数")
                    return false
                }
                if (value.toString().toInt() <= 0) {
                    warningToast(context, "请输入合理的天数")
                    return false
                }
            }
            return true
        }

        /**
         * Builds a TaskCycleUpdate for data.id from the six fields, in mEdts order.
         */
        fun getTaskCycle(): TaskCycleUpdate {
            return TaskCycleUpdate(
                data.id,
                mEdts[0].editableText.toString().toInt(),
                mEdts[1].editableText.toString().toInt(),
                mEdts[2].editableText.toString().toInt(),
                mEdts[3].editableText.toString().toInt(),
                mEdts[4].editableText.toString().toInt(),
                mEdts[5].editableText.toString().toInt()
            )
        }

        /**
         * Returns the index of the first checked radio, or -1 when no radio is checked. The
         * calendar button treats -1 as "nothing selected".
         */
        private fun getCheckRadioIndex(): Int {
            for (i in 0 until mRadioBtns.size) {
                if (mRadioBtns[i].isChecked) {
                    return i
                }
            }
            return -1
        }


        private fun queryTaskCycle(content: View) {
            mRxCommon.request(Server.speciesTaskCycle(data.id), Consumer {
                refreshData(content, it.data!!)
            })
        }

        /**
         * Writes the six server values into the fields as decimal text, which getTaskCycle can
         * later parse back with toInt.
         */
        @SuppressLint("SetTextI18n")
        private fun refreshData(content: View, data: TaskCycle) {
            content.findViewById<AppCompatEditText>(R.id.egg_edt).setText(data.egg.toString())
            content.findViewById<AppCompatEditText>(R.id.larva_edt).setText(data.larvaCheck.toString())
            content.findViewById<AppCompatEditText>(R.id.pupa_edt).setText(data.pupa.toString())
            content.findViewById<AppCompatEditText>(R.id.adult_sleep_edt).setText(data.adultSleep.toString())
            content.findViewById<AppCompatEditText>(R.id.adult_food_edt).setText(data.adultFood.toString())
            content.findViewById<AppCompatEditText>(R.id.delivery_room_edt).setText(data.deliveryRoom.toString())
        }

        override fun onDismiss() {
            mRxCommon.clear()
            selectView.isSelected = false
        }

        /**
         * Shows a calendar dialog that marks every stepDay-th day counting from today. The
         * fl_current click stream goes into the popup's mRxCommon, so it is cleared when the popup
         * is dismissed, not when this dialog closes.
         */
        private fun showCycleCalendar(context: Context, stepDay: Int) {
            val view = LayoutInflater.from(context).inflate(R.layout.dialog_marker_calendar, null)
            val calendar: CalendarView = view.findViewById(R.id.calendar_view)
            val curYear = calendar.getCurYear()
            // The calendar view's month is 1-based and java.util.Calendar's is 0-based. 1 is
            // subtracted here and added back for the label and in getSchemeCalendar.
            val curMonth = calendar.getCurMonth() - 1
            val curDay = calendar.getCurDay()
            view.findViewById<TextView>(R.id.tv_month_day).text = "${curMonth + 1}月${curDay}日"
            view.findViewById<TextView>(R.id.tv_year).text = curYear.toString()
            view.findViewById<TextView>(R.id.tv_lunar).text = "今日"
            view.findViewById<TextView>(R.id.tv_current_day).text = curDay.toString()
            mRxCommon.add(
                view.findViewById<FrameLayout>(R.id.fl_current)
                    .clicks()
                    .throttleFirst(Config.CLICK_INTERVAL_TIME, TimeUnit.MILLISECONDS)
                    .subscribe(ScrollToCurrentConsumer(calendar))
            )
            calendar.setOnCalendarSelectListener(CalendarSelectListener(view))

            //定义Map <String,Calendar>
            val cal = Calendar.getInstance(Locale.CHINA)
            // cal starts at today. getSchemeCalendar advances it before reading, so today itself
            // is not marked.
            cal.set(curYear, curMonth, curDay)

            val map: MutableMap<String, com.haibin.calendarview.Calendar> = HashMap()
            val color = ContextCompat.getColor(context, R.color.colorPrimary)
            // 0..1000 is inclusive, so the loop runs 1001 times. Each pass moves cal forward by
            // stepDay, so with stepDay 7 the marked days are 7, 14 and so on, up to 7007 days
            // ahead. Each marked calendar is stored under its toString as the key.
            for (i in 0..1000) {
                val calendarObject = getSchemeCalendar(cal, stepDay, color)
                map[calendarObject.toString()] = calendarObject
            }
            calendar.setSchemeDate(map)

            MaterialDialog.Builder(context)
                .customView(view, false)
                .show()
        }

        /**
         * Advances date, which is the caller's Calendar, by stepDay in place; that is what moves
         * the loop forward. It then copies the year, the month plus one and the day into a new
         * calendar view Calendar coloured with color.
         */
        private fun getSchemeCalendar(date: java.util.Calendar, stepDay: Int, color: Int): com.haibin.calendarview.Calendar {
            date.add(java.util.Calendar.DAY_OF_MONTH, stepDay)
            val calendar = com.haibin.calendarview.Calendar()
            calendar.setYear(date.get(java.util.Calendar.YEAR))
            calendar.setMonth(date.get(java.util.Calendar.MONTH) + 1)
            calendar.setDay(date.get(java.util.Calendar.DAY_OF_MONTH))
            calendar.setSchemeColor(color) //如果单独标记颜色、则会使用这个颜色
            return calendar
        }

    }

    /**
     * 点击事件：繁殖状况
     */
    class ReproductionCallback(
        val data: Species,
        val selectView: AppCompatButton) :
        BasePopupWindow.OnBeforeShowCallback, BasePopupWindow.OnDismissListener() {

        /**
         * ReproductionCallback backs the reproduction popup: a pie chart of the breeding,
         * waiting-to-dig and finished counts, plus a text line for each. mRxCommon is created
         * again on each showing and cleared on dismiss.
         */
        private lateinit var mRxCommon: RxRequestCommon

        /**
         * The chart is configured before the request is sent, so the response only has to set
         * data. A response whose data is null leaves the chart without data.
         */
        override fun onBeforeShow(content: View?, anchorView: View?, hasShowAnimate: Boolean): Boolean {
            mRxCommon = RxRequestCommon(content!!.context)
            selectView.isSelected = true
            content.findViewById<AppCompatTextView>(R.id.title_tv).text = data.chineseName
            val chart = content.findViewById<PieChart>(R.id.pie_chart)
            initPie(chart)
            mRxCommon.common(Server.speciesReproduction(data.id), Consumer {
                if (it.data != null) {
                    refreshData(content, it.data!!)
                }
            })
            return true
        }

        private fun queryReproduction(content: View) {
            mRxCommon.request(Server.speciesReproduction(data.id), Consumer {
                refreshData(content, it.data!!)
            })
        }

        /**
         * The text lines and the slices come from the same three counts, in the same order as the
         * three colours: breeding, excavated, end. With 2, 1 and 1, the slices take 50%, 25% and
         * 25% of the ring.
         */
        @SuppressLint("SetTextI18n")
        private fun refreshData(content: View, data: Reproduction) {
            content.findViewById<AppCompatTextView>(R.id.breeding_num_tv).text = "正在繁殖：${data.breedingNum}"
            content.findViewById<AppCompatTextView>(R.id.excavated_num_tv).text = "待 开 挖：${data.excavatedNum}"
            content.findViewById<AppCompatTextView>(R.id.end_num_tv).text = "繁殖结束：${data.endNum}"
            val entries = ArrayList<PieEntry>()
            entries.add(PieEntry(data.breedingNum.toFloat()))
            entries.add(PieEntry(data.excavatedNum.toFloat()))
            entries.add(PieEntry(data.endNum.toFloat()))
            val colors = ArrayList<Int>()
            colors.add(Color.parseColor("#e28876"))
            colors.add(Color.parseColor("#74bfee"))
            colors.add(Color.parseColor("#ecdd66"))
            setData(content.findViewById(R.id.pie_chart), entries, colors)
        }

        override fun onDismiss() {
            mRxCommon.clear()
            selectView.isSelected = false
        }

        /**
         * 初始化饼状图
         */
        private fun initPie(chart: PieChart) {
            // Differs from the list row chart in two ways: extra offsets of 5 on every side and a
            // hole radius of 50 instead of 70. Everything else matches, including hidden labels
            // and legend, and animateY runs on each showing.
            chart.setUsePercentValues(true)
            val description = chart.description
            description.isEnabled = false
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
            //不可滑动
            chart.isRotationEnabled = false
            chart.isHighlightPerTapEnabled = false
            chart.animateY(Config.PIE_CHART_ANIMATE_DURATION_TIME, Easing.EaseInOutQuad)
            val l = chart.legend
            l.isEnabled = false
            // entry label styling
            chart.setEntryLabelColor(Color.WHITE)
            chart.setEntryLabelTextSize(12f)
            chart.setDrawEntryLabels(false)
        }


        /**
         * Same as the list row setData except that the data set also gets an icons offset and a
         * selectionShift of 5.
         */
        private fun setData(chart: PieChart, entries: ArrayList<PieEntry>, colors: ArrayList<Int>) {
            val dataSet = PieDataSet(entries, "")
            dataSet.colors = colors
            dataSet.setDrawIcons(false)
            dataSet.sliceSpace = 0f
            dataSet.iconsOffset = MPPointF(0f, 40f)
            dataSet.selectionShift = 5f
            val data = PieData(dataSet)
            data.setValueTextSize(6f)
            data.setValueTextColor(Color.TRANSPARENT)
            data.setValueFormatter(PercentFormatter(chart))
            chart.data = data
            val l = chart.legend
            l.isEnabled = false
            chart.highlightValues(null)
            chart.invalidate()
        }

    }


}
