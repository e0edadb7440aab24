/*
 * Shows a breeding-statistics dashboard: a header with the user's avatar and name, adult and larva
 * summary cards, and one card per classification with bar charts. loadData must run first, because
 * it binds the lateinit views, registers two RxBus receivers and makes the first requestData call.
 * requestData fetches Server.mainOverviewStatistical and, when the response carries data, fills
 * the totals and calls inflateAdult, inflateLarva and inflateBeetles. Each card is an EasyFlipView
 * with a living side and a dead side, and its switch buttons flip between them. onResume refreshes
 * again only after loading, and onDestroyView unregisters both bus tags.
 */
package com.privebex.beetles.fragment

import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.AppCompatButton
import android.support.v7.widget.AppCompatImageView
import android.support.v7.widget.AppCompatTextView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.bumptech.glide.load.resource.bitmap.CircleCrop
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
import com.github.mikephil.charting.formatter.ValueFormatter
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet
import com.github.mikephil.charting.utils.ColorTemplate
import com.github.mikephil.charting.utils.MPPointF
import com.privebex.beetles.GlideApp
import com.privebex.beetles.R
import com.privebex.beetles.base.ToneFragment
import com.privebex.beetles.cache.Cache
import com.privebex.beetles.config.Config
import com.privebex.beetles.renderer.RoundRectHoriBarChartRenderer
import com.privebex.beetles.server.MainStatistical
import com.privebex.beetles.server.Person
import com.privebex.beetles.server.Server
import com.privebex.beetles.server.StatisticalData
import com.privebex.beetles.tool.throttleClick
import com.privebex.beetles.tool.bus.Receiver
import com.privebex.beetles.tool.bus.RxBus
import com.wajahatkarim3.easyflipview.EasyFlipView
import io.reactivex.functions.Consumer

@SuppressLint("SetTextI18n")
class BeetleDataFragment : ToneFragment() {

    // Bar chart x positions mapped to their stage labels
    internal var mBeetleTypeMap: Map<Float, String> = hashMapOf(
            100f to "进食母虫",
            90f to "进食公虫",
            80f to "蛰伏母虫",
            70f to "蛰伏公虫",
            60f to "蛹",
            50f to "前蛹",
            40f to "L3",
            30f to "L2",
            20f to "L1",
            10f to "卵"
    )

    /**
     * Avatar image, filled from the cached person and again whenever a Person arrives on
     * TAG_PERSON.
     */
    private lateinit var mHeaderIc: AppCompatImageView

    private lateinit var mNameTv: AppCompatTextView

    /**
     * Adult summary card; both switch buttons in inflateAdult flip it.
     */
    private lateinit var mAdultFlipView: EasyFlipView

    /**
     * Larva summary card; both switch buttons in inflateLarva flip it.
     */
    private lateinit var mLarvaFlipView: EasyFlipView

    /**
     * Each of these four layouts is one face of a flip card, and inflateAdult or inflateLarva
     * rewrites its texts and pie chart on every refresh.
     */
    private lateinit var mDeadAdultLayout: View

    private lateinit var mAliveAdultLayout: View

    private lateinit var mDeadLarvaLayout: View

    private lateinit var mAliveLarvaLayout: View

    /**
     * Holds the per-classification cards, which inflateBeetles rebuilds from scratch on each
     * response.
     */
    private lateinit var mBeetleLayout: LinearLayout

    companion object {
        /**
         * Bus tag whose Boolean events trigger a refresh when the value is true.
         */
        const val TAG_ITEM_CHANGE = "com.privebex.beetles.fragment.BeetleDataFragment.TAG_ITEM_CHANGE"
        /**
         * Bus tag whose Person events redraw the header avatar and name.
         */
        const val TAG_PERSON = "com.privebex.beetles.fragment.BeetleDataFragment.tag_person"
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_main_bettle_data, container, false)
    }

    /**
     * Binds views from the inflated layout, so it needs a non-null view; every view!! here would
     * throw before onCreateView has returned one.
     */
    override fun loadData() {
        mHeaderIc = view!!.findViewById(R.id.header_ic)
        // The cached person fills the header at once, before any bus event arrives.
        val cachePerson = Cache.getCachePerson()
        GlideApp.with(this)
                .load(cachePerson.avatarUrl)
                .placeholder(R.mipmap.ic_header)
                .transform(CircleCrop())
                .into(mHeaderIc)

        mNameTv = view!!.findViewById(R.id.name_tv)
        mNameTv.text = cachePerson.name
        // Each emitted Person replaces the avatar and name. The lambda refers to this fragment and
        // its views, which is why onDestroyView unregisters the tag.
        RxBus.get().regist(TAG_PERSON, Receiver<Person> { flowable ->
            flowable.subscribe {
                GlideApp.with(this@BeetleDataFragment)
                        .load(it.avatarUrl)
                        .placeholder(R.mipmap.ic_header)
                        .transform(CircleCrop())
                        .into(mHeaderIc)
                mNameTv.text = it.name
            }
        })

        mAdultFlipView = view!!.findViewById(R.id.adult_flip_view)
        mLarvaFlipView = view!!.findViewById(R.id.larva_flip_view)

        mDeadAdultLayout = view!!.findViewById(R.id.dead_adult_layout)
        mAliveAdultLayout = view!!.findViewById(R.id.alive_adult_layout)
        mDeadLarvaLayout = view!!.findViewById(R.id.dead_larva_layout)
        mAliveLarvaLayout = view!!.findViewById(R.id.alive_larva_layout)

        mBeetleLayout = view!!.findViewById(R.id.beetle_layout)

        // This tag is registered with registIfAbsent, while TAG_PERSON uses regist.
        RxBus.get().registIfAbsent(TAG_ITEM_CHANGE, Receiver<Boolean> { flowable ->
            flowable.subscribe { success ->
                if (success) {
                    // Only successful item changes refresh; an event carrying false is ignored.
                    requestData()
                }
            }
        })

        // Runs last so that every lateinit view used by the inflate methods is already assigned.
        requestData()
    }

    override fun onResume() {
        super.onResume()

        // requestData writes into the lateinit views assigned in loadData, so the refresh on
        // resume is gated on isDataLoaded().
        if (isDataLoaded) {
            requestData()
        }
    }

    override fun onDestroyView() {
        // Unregistered before super.onDestroyView so that no bus event reaches the views of a
        // destroyed view hierarchy; the next loadData registers both tags again.
        RxBus.get().unregist(TAG_ITEM_CHANGE)
        RxBus.get().unregist(TAG_PERSON)
        super.onDestroyView()
    }

    /**
     * Fetches the overview through the base class's request helper and fills the screen in the
     * Consumer. A response with null data leaves every view as it was.
     */
    fun requestData () {
        request(Server.mainOverviewStatistical(), Consumer { t ->
            val data = t.data
            if (data != null) {
                // The text views are looked up on each response rather than kept in fields; the
                // totals are appended to fixed label prefixes.
                view!!.findViewById<AppCompatTextView>(R.id.breeding_total_tv).text = "饲育总数：" + data.matterNum
                view!!.findViewById<AppCompatTextView>(R.id.species_total_tv).text = "物种总数：" + data.speciesNum
                inflateAdult(data)
                inflateLarva(data)
                inflateBeetles(data.dataList)
            }
        })

    }

    /**
     * Builds one flip card per StatisticalData, with bars for living counts in front and dead
     * counts behind. An empty list leaves the layout empty.
     */
    private fun inflateBeetles(beetles: List<StatisticalData>) {
        // Clearing first stops repeated refreshes from stacking duplicate cards.
        mBeetleLayout.removeAllViews()
        var context = mBeetleLayout.context
        var inflater = LayoutInflater.from(context)
        val aliveColor = ContextCompat.getColor(context, R.color.colorPrimary)
        val deadColor = ContextCompat.getColor(context, R.color.text_common_gray)
        for (data in beetles) {
            // Inflated with attachToRoot false, so the parent only supplies layout params; the
            // card is then attached by the explicit addView.
            val view = inflater.inflate(R.layout.content_beetle_statistical_flip_view, mBeetleLayout, false) as EasyFlipView
            mBeetleLayout.addView(view)
            val aliveView = view.findViewById<View>(R.id.alive_beetle_layout)
            val deadView = view.findViewById<View>(R.id.dead_beetle_layout)

            aliveView.findViewById<AppCompatTextView>(R.id.title_tv).text = "${data.classifyName}总数：${data.totalNumber}"
            val aliveBarChart = aliveView.findViewById<HorizontalBarChart>(R.id.bar_chart)
            initBar(aliveBarChart)

            // Each stage gets an x position from 100 down to 10 in steps of 10. These positions
            // must match the keys of mBeetleTypeMap, because the axis formatter looks labels up by
            // x value.
            val aliveEntries = ArrayList<BarEntry>()
            aliveEntries.add(BarEntry(100f, data.meatingNumber.toFloat()))
            aliveEntries.add(BarEntry(90f, data.featingNumber.toFloat()))
            aliveEntries.add(BarEntry(80f, data.mcrouchingNumber.toFloat()))
            aliveEntries.add(BarEntry(70f, data.fcrouchingNumber.toFloat()))
            aliveEntries.add(BarEntry(60f, data.pupaNumber.toFloat()))
            aliveEntries.add(BarEntry(50f, data.frontNumber.toFloat()))
            aliveEntries.add(BarEntry(40f, data.l3Number.toFloat()))
            aliveEntries.add(BarEntry(30f, data.l2Number.toFloat()))
            aliveEntries.add(BarEntry(20f, data.l1Number.toFloat()))
            aliveEntries.add(BarEntry(10f, data.eggNumber.toFloat()))
            setData(aliveBarChart, aliveEntries, aliveColor)

            val aliveButton = aliveView.findViewById<AppCompatButton>(R.id.switch_btn)
            // Both switch buttons flip the same card, which toggles between its two faces.
            aliveButton.throttleClick().subscribe {
                view.flipTheView(true)
            }

            // The dead-side total adds dead and other counts; for example, deadTotalNumber 3 and
            // otherNumber 2 show 5 after the name from Cache.getCacheOtherState().
            deadView.findViewById<AppCompatTextView>(R.id.title_tv).text = "${data.classifyName}死亡/${Cache.getCacheOtherState().name}：${data.deadTotalNumber + data.otherNumber}"
            val deadBarChart = deadView.findViewById<HorizontalBarChart>(R.id.bar_chart)
            initBar(deadBarChart)

            // Uses the same x positions and stage order as the living chart, so the two faces line
            // up label for label.
            val deadEntries = ArrayList<BarEntry>()
            deadEntries.add(BarEntry(100f, data.deadMEatingNumber.toFloat()))
            deadEntries.add(BarEntry(90f, data.deadFEatingNumber.toFloat()))
            deadEntries.add(BarEntry(80f, data.deadMCrouchingNumber.toFloat()))
            deadEntries.add(BarEntry(70f, data.deadFCrouchingNumber.toFloat()))
            deadEntries.add(BarEntry(60f, data.deadPupaNumber.toFloat()))
            deadEntries.add(BarEntry(50f, data.deadFrontNumber.toFloat()))
            deadEntries.add(BarEntry(40f, data.deadL3Number.toFloat()))
            deadEntries.add(BarEntry(30f, data.deadL2Number.toFloat()))
            deadEntries.add(BarEntry(20f, data.deadL1Number.toFloat()))
            deadEntries.add(BarEntry(10f, data.deadEggNumber.toFloat()))
            setData(deadBarChart, deadEntries, deadColor)

            val deadButton = deadView.findViewById<AppCompatButton>(R.id.switch_btn)
            deadButton.throttleClick().subscribe {
                view.flipTheView(true)
            }
        }
    }

    /**
     * Fills both faces of the larva card, each with six stage counts and a matching pie chart.
     */
    private fun inflateLarva(mainStatistical: MainStatistical) {
        // 幼虫
        mAliveLarvaLayout.findViewById<AppCompatTextView>(R.id.larva_title_tv).text = "幼体总数：${mainStatistical.larvaNumber}"
        mAliveLarvaLayout.findViewById<AppCompatTextView>(R.id.egg_tv).text = "卵：${mainStatistical.eggNumber}"
        mAliveLarvaLayout.findViewById<AppCompatTextView>(R.id.l1_tv).text = "L1：${mainStatistical.l1Number}"
        mAliveLarvaLayout.findViewById<AppCompatTextView>(R.id.l2_tv).text = "L2：${mainStatistical.l2Number}"
        mAliveLarvaLayout.findViewById<AppCompatTextView>(R.id.l3_tv).text = "L3：${mainStatistical.l3Number}"
        mAliveLarvaLayout.findViewById<AppCompatTextView>(R.id.font_pupa_tv).text = "前蛹：${mainStatistical.frontNumber}"
        mAliveLarvaLayout.findViewById<AppCompatTextView>(R.id.pupa_tv).text = "蛹：${mainStatistical.pupaNumber}"
        val larvaChart = mAliveLarvaLayout.findViewById<PieChart>(R.id.larva_chart)
        initPie(larvaChart)

        // Pie slices follow the order of the count texts above: egg, L1, L2, L3, front and pupa.
        val larvaEntries = ArrayList<PieEntry>()
        larvaEntries.add(PieEntry(mainStatistical.eggNumber.toFloat()))
        larvaEntries.add(PieEntry(mainStatistical.l1Number.toFloat()))
        larvaEntries.add(PieEntry(mainStatistical.l2Number.toFloat()))
        larvaEntries.add(PieEntry(mainStatistical.l3Number.toFloat()))
        larvaEntries.add(PieEntry(mainStatistical.frontNumber.toFloat()))
        larvaEntries.add(PieEntry(mainStatistical.pupaNumber.toFloat()))

        // Colors are applied to slices by index in entry order; the same list on the dead side
        // gives each stage the same color on both faces.
        val larvaColors = ArrayList<Int>()
        larvaColors.add(Color.parseColor("#e28876"))
        larvaColors.add(Color.parseColor("#74bfee"))
        larvaColors.add(Color.parseColor("#ecdd66"))
        larvaColors.add(Color.parseColor("#91c856"))
        larvaColors.add(Color.parseColor("#73d8a5"))
        larvaColors.add(Color.parseColor("#e3b5e8"))
        larvaColors.add(ColorTemplate.getHoloBlue())
        setData(larvaChart, larvaEntries, larvaColors)

        val larvaAliveButton = mAliveLarvaLayout.findViewById<AppCompatButton>(R.id.switch_btn)
        // This subscription is made on a layout that persists across refreshes, and it is set up
        // again on every response.
        larvaAliveButton.throttleClick().subscribe {
            mLarvaFlipView.flipTheView(true)
        }

        // 幼虫死亡
        mDeadLarvaLayout.findViewById<AppCompatTextView>(R.id.larva_title_tv).text = "幼体死亡/${Cache.getCacheOtherState().name}：${mainStatistical.deadLarvaNumber + mainStatistical.larvaOtherNumber}"
        mDeadLarvaLayout.findViewById<AppCompatTextView>(R.id.egg_tv).text = "卵：${mainStatistical.deadEggNumber}"
        mDeadLarvaLayout.findViewById<AppCompatTextView>(R.id.l1_tv).text = "L1：${mainStatistical.deadL1Number}"
        mDeadLarvaLayout.findViewById<AppCompatTextView>(R.id.l2_tv).text = "L2：${mainStatistical.deadL2Number}"
        mDeadLarvaLayout.findViewById<AppCompatTextView>(R.id.l3_tv).text = "L3：${mainStatistical.deadL3Number}"
        mDeadLarvaLayout.findViewById<AppCompatTextView>(R.id.font_pupa_tv).text = "前蛹：${mainStatistical.deadFrontNumber}"
        mDeadLarvaLayout.findViewById<AppCompatTextView>(R.id.pupa_tv).text = "蛹：${mainStatistical.deadPupaNumber}"
        val larvaDeadChart = mDeadLarvaLayout.findViewById<PieChart>(R.id.larva_chart)
        initPie(larvaDeadChart)

        val deadStageEntries = ArrayList<PieEntry>()
        deadStageEntries.add(PieEntry(mainStatistical.deadEggNumber.toFloat()))
        deadStageEntries.add(PieEntry(mainStatistical.deadL1Number.toFloat()))
        deadStageEntries.add(PieEntry(mainStatistical.deadL2Number.toFloat()))
        deadStageEntries.add(PieEntry(mainStatistical.deadL3Number.toFloat()))
        deadStageEntries.add(PieEntry(mainStatistical.deadFrontNumber.toFloat()))
        deadStageEntries.add(PieEntry(mainStatistical.deadPupaNumber.toFloat()))

        val stageColors = ArrayList<Int>()
        stageColors.add(Color.parseColor("#e28876"))
        stageColors.add(Color.parseColor("#74bfee"))
        stageColors.add(Color.parseColor("#ecdd66"))
        stageColors.add(Color.parseColor("#91c856"))
        stageColors.add(Color.parseColor("#73d8a5"))
        stageColors.add(Color.parseColor("#e3b5e8"))
        stageColors.add(ColorTemplate.getHoloBlue())
        setData(larvaDeadChart, deadStageEntries, stageColors)

        val larvaDeadButton = mDeadLarvaLayout.findViewById<AppCompatButton>(R.id.switch_btn)
        larvaDeadButton.throttleClick().subscribe {
            mLarvaFlipView.flipTheView(true)
        }
    }

    /**
     * Fills both faces of the adult card with four counts of crouching and eating adults and a pie
     * chart of those counts.
     */
    private fun inflateAdult(mainStatistical: MainStatistical) {
        // 成虫
        mAliveAdultLayout.findViewById<AppCompatTextView>(R.id.adult_title_tv).text = "成虫总数：${mainStatistical.adultNumber}"
        mAliveAdultLayout.findViewById<AppCompatTextView>(R.id.crouching_male_worm_tv).text = "蛰伏公虫：${mainStatistical.fcrouchingNumber}"
        mAliveAdultLayout.findViewById<AppCompatTextView>(R.id.crouching_female_worm_tv).text = "蛰伏母虫：${mainStatistical.mcrouchingNumber}"
        mAliveAdultLayout.findViewById<AppCompatTextView>(R.id.eating_male_worm_tv).text = "进食公虫：${mainStatistical.featingNumber}"
        mAliveAdultLayout.findViewById<AppCompatTextView>(R.id.eating_female_worm_tv).text = "进食母虫：${mainStatistical.meatingNumber}"

        val aliveChart: PieChart = mAliveAdultLayout.findViewById(R.id.adult_chart)
        initPie(aliveChart)

        // Slice order is fcrouching, mcrouching, feating, meating on both faces, so the color of
        // each slice matches between the faces.
        val aliveEntries = ArrayList<PieEntry>()
        aliveEntries.add(PieEntry(mainStatistical.fcrouchingNumber.toFloat()))
        aliveEntries.add(PieEntry(mainStatistical.mcrouchingNumber.toFloat()))
        aliveEntries.add(PieEntry(mainStatistical.featingNumber.toFloat()))
        aliveEntries.add(PieEntry(mainStatistical.meatingNumber.toFloat()))

        val aliveColors = ArrayList<Int>()
        aliveColors.add(Color.parseColor("#e28876"))
        aliveColors.add(Color.parseColor("#74bfee"))
        aliveColors.add(Color.parseColor("#ecdd66"))
        aliveColors.add(Color.parseColor("#91c856"))
        aliveColors.add(ColorTemplate.getHoloBlue())
        setData(aliveChart, aliveEntries, aliveColors)

        val adultAliveButton = mAliveAdultLayout.findViewById<AppCompatButton>(R.id.switch_btn)
        adultAliveButton.throttleClick().subscribe {
            mAdultFlipView.flipTheView(true)
        }

        // 成虫死亡
        mDeadAdultLayout.findViewById<AppCompatTextView>(R.id.adult_title_tv).text =
                "成虫死亡/${Cache.getCacheOtherState().name}：${mainStatistical.deadAdultNumber + mainStatistical.adultOtherNumber}"
        mDeadAdultLayout.findViewById<AppCompatTextView>(R.id.crouching_male_worm_tv).text = "蛰伏公虫：${mainStatistical.deadFCrouchingNumber}"
        mDeadAdultLayout.findViewById<AppCompatTextView>(R.id.crouching_female_worm_tv).text = "蛰伏母虫：${mainStatistical.deadMCrouchingNumber}"
        mDeadAdultLayout.findViewById<AppCompatTextView>(R.id.eating_male_worm_tv).text = "进食公虫：${mainStatistical.deadFEatingNumber}"
        mDeadAdultLayout.findViewById<AppCompatTextView>(R.id.eating_female_worm_tv).text = "进食母虫：${mainStatistical.deadMEatingNumber}"

        val deadChart: PieChart = mDeadAdultLayout.findViewById(R.id.adult_chart)
        initPie(deadChart)

        val deadEntries = ArrayList<PieEntry>()
        deadEntries.add(PieEntry(mainStatistical.deadFCrouchingNumber.toFloat()))
        deadEntries.add(PieEntry(mainStatistical.deadMCrouchingNumber.toFloat()))
        deadEntries.add(PieEntry(mainStatistical.deadFEatingNumber.toFloat()))
        deadEntries.add(PieEntry(mainStatistical.deadMEatingNumber.toFloat()))

        val deadColors = ArrayList<Int>()
        deadColors.add(Color.parseColor("#e28876"))
        deadColors.add(Color.parseColor("#74bfee"))
        deadColors.add(Color.parseColor("#ecdd66"))
        deadColors.add(Color.parseColor("#91c856"))
        deadColors.add(ColorTemplate.getHoloBlue())
        setData(deadChart, deadEntries, deadColors)

        val adultDeadButton = mDeadAdultLayout.findViewById<AppCompatButton>(R.id.switch_btn)
        adultDeadButton.throttleClick().subscribe {
            mAdultFlipView.flipTheView(true)
        }
    }

    /**
     * Configures a static, non-interactive horizontal bar chart whose x axis shows stage labels in
     * place of numbers.
     */
    private fun initBar(chart: HorizontalBarChart) {
        chart.setDrawBarShadow(false)
        // A negative left offset pulls the content left to trim the default padding.
        chart.setExtraOffsets(-12f, 0f, 0f, 0f)
        chart.setDrawValueAboveBar(true)
        chart.setTouchEnabled(false)

        chart.description.isEnabled = false

        chart.setMaxVisibleValueCount(10)
        chart.setPinchZoom(false)
        chart.setDrawGridBackground(false)

        val xAxis = chart.getXAxis()
        xAxis.position = (XAxis.XAxisPosition.BOTTOM)
        xAxis.setDrawAxisLine(true)
        xAxis.setDrawGridLines(false)
        // Granularity 10 and 10 labels match the ten stage positions 10..100.
        xAxis.granularity = 10f
        xAxis.labelCount = (10)
        xAxis.valueFormatter = object : ValueFormatter() {
            override fun getFormattedValue(value: Float): String {
                // The label is read with !!, so every value the axis formats has to be a key of
                // mBeetleTypeMap.
                return mBeetleTypeMap[value]!!
            }
        }
        xAxis.textSize = (10f)
        xAxis.textColor = (Color.parseColor("#a0a0a0"))

        val leftAxis = chart.getAxisLeft()
        // Bars grow from zero even though the axis itself is hidden.
        leftAxis.setAxisMinimum(0f)
        leftAxis.isEnabled = false

        val rightAxis = chart.getAxisRight()
        rightAxis.isEnabled = false

        chart.setFitBars(true)
        chart.animateY(Config.HORIZONTAL_BAR_CHART_ANIMATE_DURATION_TIME)

        chart.legend.isEnabled = false

        // The custom renderer replaces the chart's default one, and it draws bars 16 high.
        val renderer = RoundRectHoriBarChartRenderer(chart, chart.animator, chart.viewPortHandler)
        renderer.setBarHeight(16)
        chart.renderer = renderer
    }

    /**
     * Wraps the ten entries in one single-colored data set and hands it to the chart.
     */
    private fun setData(chart: HorizontalBarChart, entries: ArrayList<BarEntry>, color: Int) {
        val dataSet = BarDataSet(entries, "")
        dataSet.setDrawIcons(false)
        dataSet.color = color
        dataSet.valueFormatter = object : ValueFormatter() {
            override fun getFormattedValue(value: Float): String {
                // Counts arrive as floats, so 3.0 is shown as "3".
                return value.toInt().toString()
            }
        }
        dataSet.valueTextColor = Color.parseColor("#a0a0a0")

        val dataSets = ArrayList<IBarDataSet>()
        dataSets.add(dataSet)

        val data = BarData(dataSets)
        data.setValueTextSize(10f)
        data.setDrawValues(true)
        // Bar width is in x units: with bars 10 apart, a width of 8 leaves a gap of 2 between
        // neighbors.
        data.barWidth = 8f

        chart.data = data
    }

    /**
     * Configures a ring-shaped pie chart without touch rotation, highlight, legend or entry
     * labels, and starts its fill animation.
     */
    private fun initPie(chart: PieChart) {
        chart.setUsePercentValues(true)
        chart.getDescription().setEnabled(false)
        chart.setExtraOffsets(5f, 5f, 5f, 5f)

        chart.setDrawCenterText(false)

        chart.setDrawHoleEnabled(true)
        chart.setHoleColor(Color.WHITE)

        chart.setTransparentCircleColor(Color.WHITE)
        chart.setTransparentCircleAlpha(110)

        // The hole takes 70 percent of the radius, which turns the pie into a ring.
        chart.setHoleRadius(70f)
        chart.setTransparentCircleRadius(50f)

        chart.setDrawCenterText(true)

        chart.setRotationAngle(0f)
        // disable rotation of the chart by touch
        chart.setRotationEnabled(false)
        chart.setHighlightPerTapEnabled(false)

        // The chart animates over the duration set in Config, with ease-in-out easing.
        chart.animateY(Config.PIE_CHART_ANIMATE_DURATION_TIME, Easing.EaseInOutQuad)

        val legend = chart.getLegend()
        legend.isEnabled = false

        // entry label styling
        chart.setEntryLabelColor(Color.WHITE)
        chart.setEntryLabelTextSize(12f)
        chart.setDrawEntryLabels(false)
    }

    /**
     * Builds a single data set with the given slice colors, sets it on the chart, and redraws.
     */
    private fun setData(chart: PieChart, entries: ArrayList<PieEntry>, colors: ArrayList<Int>) {
        val dataSet = PieDataSet(entries, "")
        // Colors go to slices by position, in the order the entries were added.
        dataSet.setColors(colors)
        dataSet.setDrawIcons(false)
        dataSet.sliceSpace = 0f
        dataSet.iconsOffset = MPPointF(0f, 40f)
        dataSet.selectionShift = 5f

        val data = PieData(dataSet)
        // PercentFormatter pairs with setUsePercentValues(true) in initPie, so slices show as
        // shares of the total. For example, counts 1, 1 and 2 read 25%, 25% and 50%.
        data.setValueFormatter(PercentFormatter(chart))
        data.setValueTextSize(6f)
        // The percentage values are still laid out but never show.
        data.setValueTextColor(Color.TRANSPARENT)
        chart.setData(data)

        val legend = chart.getLegend()
        legend.isEnabled = false

        // Passing null clears any highlighted slice left from earlier data.
        chart.highlightValues(null)

        // Forces a redraw so that the new data appears at once.
        chart.invalidate()
    }
}
