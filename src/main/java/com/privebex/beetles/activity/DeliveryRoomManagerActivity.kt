/*
 * Lists one species' delivery rooms in a paged list and runs the actions on them. onCreate checks
 * the species id and wires the toolbar popup and the bottom-panel buttons; onPostCreate fills the
 * header, builds SpeciesDetailAdapter and a DspRefreshWaiter whose page requests carry mType and
 * mOutput, and registers an RxBus refresh receiver that onDestroy removes. The batch panel and the
 * filter panel share one slide animation, and opening either one first hides the other. The
 * adapter mixes room rows and note rows and keeps a selection list in step with them, while nested
 * popup callbacks and dialog builders show room details and collect notes or task settings for
 * listeners.
 */
package com.privebex.beetles.activity

import android.Manifest
import android.animation.Animator
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Rect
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
import android.support.v7.widget.ListPopupWindow
import android.support.v7.widget.RecyclerView
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.widget.LinearLayout
import android.widget.Toast
import com.afollestad.materialdialogs.MaterialDialog
import com.daimajia.swipe.SwipeLayout
import com.github.mikephil.charting.charts.HorizontalBarChart
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.formatter.ValueFormatter
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet
import com.jakewharton.rxbinding3.view.clicks
import com.privebex.beetles.GlideApp
import com.privebex.beetles.R
import com.privebex.beetles.adapter.MenuPopupAdapter
import com.privebex.beetles.adapter.MenuPopupBean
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
import com.privebex.beetles.server.DeliveryRoomAdd
import com.privebex.beetles.server.LarvaData
import com.privebex.beetles.server.RoomNoteInfo
import com.privebex.beetles.server.Server
import com.privebex.beetles.tool.Constance
import com.privebex.beetles.tool.bus.Receiver
import com.privebex.beetles.tool.bus.RxBus
import com.privebex.beetles.tool.dip2px
import com.privebex.beetles.tool.navigateForResult
import com.privebex.beetles.tool.navigateTo
import com.privebex.beetles.tool.throttleClick
import com.privebex.beetles.tool.toast
import com.privebex.beetles.tool.warningToast
import com.privebex.beetles.util.Dates
import com.privebex.beetles.util.GlideRoundTransform
import com.privebex.beetles.view.MaxHeightRecyclerView
import com.privebex.beetles.view.PrivebexRecyclerView
import com.tbruyelle.rxpermissions2.RxPermissions
import com.wajahatkarim3.easyflipview.EasyFlipView
import com.yzq.zxinglibrary.android.CaptureActivity
import io.reactivex.Flowable
import io.reactivex.functions.Consumer
import java.text.DecimalFormat
import java.util.Calendar
import java.util.Locale
import java.util.concurrent.TimeUnit
import kotlin.jvm.internal.Ref
import kotlinx.android.synthetic.main.activity_delivery_room_manager.*
import kotlinx.android.synthetic.main.dialog_delivery_room_add.view.*
import razerdp.basepopup.BasePopupWindow

/**
 * 产房
 *
 * Add-room-note dialog and its callback types, the room and note data holders, and the
 * list holders and adapter used to display delivery room notes.
 *
 * Lint's SetTextI18n warning is suppressed because texts are built by joining values with units,
 * such as "mm" and "g".
 */
@SuppressLint("SetTextI18n")
class DeliveryRoomManagerActivity : ToneActivity() {
    /**
     * The extras and the request code are public, so callers can start this screen and match its
     * scan result. The private row types serve as the adapter's view types and as
     * DeliveryRoomBean.type values.
     */
    companion object {
        const val EXTRA_SPECIES_ID = "extra_species_id"
        const val EXTRA_ROOM_ID = "extra_room_id"
        const val SCAN_REQUEST_CODE = 1001

        const val TYPE_ROOM = 1
        const val TYPE_NOTES = 2

        /**
         * Same text as the literal passed to RxBus in onPostCreate and onDestroy. An event on this
         * tag makes the registered receiver call autoRefresh.
         */
        const val TAG_AUTO_REFRESH =
                "com.privebex.beetles.activity.DeliveryRoomManagerActivity_TAG_AUTO_REFRESH"
        /**
         * View type of a room row. It is also what the adapter compares against when it checks its
         * room set and when it bounds a room's block of rows.
         */
        private const val DELIVERY_ROOM_TYPE = 1//产室
        private const val NOTE_ROOM_TYPE = 2//笔记
    }

    /**
     * Assigned in onPostCreate, not onCreate, so code that runs in onCreate must not read these
     * directly; the handlers wired there read them only when a click arrives.
     */
    internal lateinit var mDspRefreshWaiter: DspRefreshWaiter<DeliveryRoom, DeliveryRoomBean>
    internal lateinit var mAdapter: SpeciesDetailAdapter

    private lateinit var mPopup: ListPopupWindow

    private lateinit var mSpeciesId: String
    private var mRoomId: String? = null

    /**
     * Filter values passed unchanged into every page request made by the waiter, both the paged
     * one and the auto-refresh one; null is passed on as is.
     */
    var mType: Int? = null
    var mOutput: Boolean? = null

    /**
     * Resets both filters to null. The rows already shown stay until the next refresh, which then
     * queries with null for both.
     */
    fun clearConditions() {
        mType = null
        mOutput = null
    }

    /**
     * Sets up the toolbar and, once the species id is known, the overflow popup and all panel
     * buttons. Loading any data is left to onPostCreate.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_delivery_room_manager)

        toolbar.title = ""
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setHomeButtonEnabled(true)
        toolbar.setNavigationOnClickListener {
            finish()
        }

        val sId = intent.getStringExtra(EXTRA_SPECIES_ID)
        // Without a species id there is nothing to list. The user is warned, the close is
        // scheduled, and mSpeciesId stays uninitialized, which onPostCreate checks before it loads
        // anything.
        if (sId == null) {
            warningToast("没有携带合法的参数，页面即将自动关闭")
            delayBackPressed()
            return
        }
        mSpeciesId = sId
        // Passed with each page request next to the species id.
        mRoomId = intent.getStringExtra(EXTRA_ROOM_ID) // can be null

        // The popup items are matched by position in the click handler below, so this list and the
        // when branches must change together: 0 adds a room, 1 opens batch mode, 2 opens the
        // filter.
        mPopup = ListPopupWindow(this)
        mPopup.setAdapter(
                MenuPopupAdapter(
                        this,
                        listOf(
                                MenuPopupBean(R.mipmap.ic_menu_add, "新增产房"),
                                MenuPopupBean(R.mipmap.ic_menu_batch, "批量处理"),
                                MenuPopupBean(R.mipmap.ic_menu_filter, "条件筛选")
                        )
                )
        )
        mPopup.width = dip2px(160)
        mPopup.height = ViewGroup.LayoutParams.WRAP_CONTENT
        mPopup.isModal = true
        mPopup.anchorView = toolbar
        mPopup.setDropDownGravity(Gravity.END)
        mPopup.setOnItemClickListener { _, _, i, _ ->
            mPopup.dismiss()
            when (i) {
                0 -> {
                    addDeliveryRoom()
                }
                1 -> {
                    batchMatter()
                }
                2 -> {
                    showConditionFilter()
                }
            }
        }

        // Each panel button hands its clicks to a named consumer that receives this activity.
        // Every subscription is passed to add, the same holder that also takes the dialog
        // subscriptions created by this activity.
        add(task_btn.throttleClick().subscribe(TaskFilterClickConsumer(this)))

        add(output_btn.throttleClick().subscribe(SortOrderClickConsumer(this)))

        add(batch_close_btn.throttleClick().subscribe {
            hideBatch()
        })

        add(condition_filter_close_btn.throttleClick().subscribe {
            hideConditionFilter()
        })

        add(task_complete_btn.throttleClick().subscribe(CompleteTaskClickConsumer(this)))

        add(task_timer_btn.throttleClick().subscribe(OnCreateTimerTaskConsumer(this)))

        add(task_urgent_btn.throttleClick().subscribe(OnCreateUrgentTaskConsumer(this)))

        add(batch_state_btn.throttleClick().subscribe(BatchStateClickConsumer(this)))

        add(batch_note_btn.throttleClick().subscribe(BatchNoteClickConsumer(this)))

        // Works as a toggle. Selecting builds one true per current row, note rows included, and
        // redraws the list; deselecting resets every entry to false through selectAllOrNot, which
        // also redraws.
        add(select_all_btn.throttleClick().subscribe {
            select_all_btn.isSelected = !select_all_btn.isSelected
            if (select_all_btn.isSelected) mAdapter.setSelectedPosition(mAdapter.data.map { true }
                    .toMutableList())
            else mAdapter.selectAllOrNot(false)
        })
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)

        // Without a species id onCreate has already scheduled the close: nothing to load.
        if (!::mSpeciesId.isInitialized) return
        // The header is filled only when the response carries data; a null data field leaves the
        // header as it was laid out.
        request(Server.speciesGet(mSpeciesId), Consumer { dataSpecies ->
            dataSpecies.data?.apply {

                GlideApp.with(this@DeliveryRoomManagerActivity)
                    .load(imgUrl)
                    .transform(GlideRoundTransform(Constance.rectCornerRadius))
                    .into(findViewById<AppCompatImageView>(R.id.beetle_ic))

                findViewById<AppCompatTextView>(R.id.chinese_name_tv).text = chineseName

                findViewById<AppCompatTextView>(R.id.latin_name_tv).text = englishName

                findViewById<AppCompatTextView>(R.id.origin_place_tv).text = "产地：${originPlace}"

                findViewById<AppCompatTextView>(R.id.create_stamp_tv).text = Dates.formatStyle1(createStamp)

            }
        })

        // The recycler view gets its empty view, layout manager and adapter here, before it is
        // handed to the waiter below.
        findViewById<PrivebexRecyclerView>(R.id.recycler_view).setEmptyView(R.layout.layout_empty)
        findViewById<PrivebexRecyclerView>(R.id.recycler_view).layoutManager = LinearLayoutManager(this)
        mAdapter = SpeciesDetailAdapter(this)
        findViewById<PrivebexRecyclerView>(R.id.recycler_view).adapter = mAdapter
        findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout).setColorSchemeResources(R.color.colorPrimary)

        // process turns each DeliveryRoom into a room row of type 1. Note rows are never created
        // by this waiter.
        mDspRefreshWaiter =
                object : DspRefreshWaiter<DeliveryRoom, DeliveryRoomBean>(
                    findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout),
                    findViewById<PrivebexRecyclerView>(R.id.recycler_view)
                ) {

                    override fun doRefresh(page: Int): Flowable<List<DeliveryRoom>> {

                        // it.data!! throws when a response has no data; inside map, that exception
                        // reaches the stream as an error instead of an empty page.
                        return Server.deliveryRoomPage(
                            mSpeciesId,
                            mRoomId,
                            mType,
                            mOutput,
                            page,
                            20,
                            null
                        ).map { it.data!!.list }

                    }

                    override fun process(e: DeliveryRoom): DeliveryRoomBean {

                        return DeliveryRoomBean(DELIVERY_ROOM_TYPE, e)

                    }

                    // Reloads from page 1 with a page size equal to size, so one call can return
                    // all the rooms asked for. For example, a size of 60 requests the first 60
                    // rooms in a single call.
                    override fun autoRefresh(size: Int): Flowable<List<DeliveryRoom>> {

                        return Server.deliveryRoomPage(
                            mSpeciesId,
                            mRoomId,
                            mType,
                            mOutput,
                            1,
                            size,
                            null
                        ).map { it.data!!.list }

                    }

                }

        mDspRefreshWaiter.autoRefresh()

        // Registered here and not in onCreate because the receiver calls mDspRefreshWaiter, which
        // exists only from this point on. onDestroy unregisters the same tag.
        RxBus.get().regist(
            "com.privebex.beetles.activity.DeliveryRoomManagerActivity_TAG_AUTO_REFRESH",
            Receiver<Any> {
                // The receiver gets the tag's stream and reloads the list on each event. The
                // payload is ignored.
                it.subscribe { mDspRefreshWaiter.autoRefresh() }
            }
        )

    }

    override fun onDestroy() {

        // Unregistered before super.onDestroy, so no later event can reach the waiter of this
        // finishing activity.
        RxBus.get().unregist("com.privebex.beetles.activity.DeliveryRoomManagerActivity_TAG_AUTO_REFRESH")

        super.onDestroy()
    }

    /**
     * Batch mode only needs its panel opened. The show path also turns on the row check boxes once
     * the slide ends.
     */
    private fun batchMatter() {

        showBatch()

    }

    /**
     * Both bottom panels use a height of 0 as their hidden marker. If the batch panel is open, it
     * slides away first and the filter panel starts only in the end callback of that slide, so the
     * two never animate at the same time.
     */
    private fun showConditionFilter(listener: AnimationEndListener= SimpleAnimationEndListener()) {

        if (findViewById<LinearLayout>(R.id.batch_layout).height == 0) {

            showBottomLayout(findViewById<LinearLayout>(R.id.condition_filter_layout), listener)

        } else {

            hideBatch(object : AnimationEndListener {

                override fun onAnimationEnd() {

                    showBottomLayout(findViewById<LinearLayout>(R.id.condition_filter_layout), listener)

                }

            })

        }

    }

    internal fun hideConditionFilter(listener: AnimationEndListener= SimpleAnimationEndListener()) {

        hideBottomLayout(findViewById<LinearLayout>(R.id.condition_filter_layout), listener)

    }

    /**
     * Works like showConditionFilter. In both branches the row check boxes appear only after the
     * batch panel has finished sliding in, and the caller's listener runs after that.
     */
    private fun showBatch(listener: AnimationEndListener= SimpleAnimationEndListener()) {

        if (findViewById<LinearLayout>(R.id.condition_filter_layout).height == 0) {

            showBottomLayout(findViewById<LinearLayout>(R.id.batch_layout), object : AnimationEndListener {

                override fun onAnimationEnd() {

                    mAdapter.showCheckBox(true)

                    listener.onAnimationEnd()
                }

            })

        } else {

            hideConditionFilter(object : AnimationEndListener {

                override fun onAnimationEnd() {

                    showBottomLayout(findViewById<LinearLayout>(R.id.batch_layout), object : AnimationEndListener {

                        override fun onAnimationEnd() {

                            mAdapter.showCheckBox(true)

                            listener.onAnimationEnd()
                        }

                    })

                }

            })

        }

    }

    /**
     * When the slide ends, the selection is cleared without a redraw (auto = false) and the
     * select-all button is reset. showCheckBox(false) then makes the single notifyDataSetChanged
     * that covers both changes.
     */
    private fun hideBatch(listener: AnimationEndListener= SimpleAnimationEndListener()) {

        hideBottomLayout(findViewById<LinearLayout>(R.id.batch_layout), object : AnimationEndListener {

            override fun onAnimationEnd() {

                mAdapter.selectAllOrNot(false, false)

                findViewById<AppCompatButton>(R.id.select_all_btn).isSelected = false

                mAdapter.showCheckBox(false)

                listener.onAnimationEnd()

            }

        })

    }

    /**
     * Slides a panel in from 220 dp below over 400 ms. A panel whose height is not 0 counts as
     * already shown and is left alone; in that case the listener is not called.
     */
    fun showBottomLayout(view: View, listener: AnimationEndListener= SimpleAnimationEndListener()) {

        if (view.height != 0) {
            return
        }

        // dip2px converts 220 dp to pixels. The same value is the open height that
        // hideBottomLayout tests for.
        val startHeight = dip2px(220)

        val animator = ObjectAnimator.ofFloat(view, "translationY", startHeight.toFloat(), 0f).setDuration(400)
        animator.interpolator = DecelerateInterpolator()

        animator.addListener(object : Animator.AnimatorListener {

            override fun onAnimationStart(animation: Animator) {

                // At the start the panel gets its full height and a negative bottom margin of the
                // same size, which gives it a net layout space of zero while the translation
                // carries it up. The margin returns to 0 when the slide ends.
                val layoutParams = view.layoutParams as ViewGroup.MarginLayoutParams

                layoutParams.apply {

                    height = startHeight
                    bottomMargin = -startHeight

                }

                (view as LinearLayout).layoutParams = layoutParams

            }

            override fun onAnimationEnd(animation: Animator) {

                val layoutParams = view.layoutParams as ViewGroup.MarginLayoutParams

                layoutParams.apply {

                    bottomMargin = 0

                }

                (view as LinearLayout).layoutParams = layoutParams

                listener.onAnimationEnd()

            }

            // A cancelled slide runs neither the margin reset nor the listener.
            override fun onAnimationCancel(animation: Animator) {

            }

            override fun onAnimationRepeat(animation: Animator) {

            }

        })

        animator.start()

    }

    /**
     * Only a panel whose height is exactly the 220 dp open height is hidden. Any other height
     * returns without calling the listener, and then a chained step such as the second half of
     * showConditionFilter does not run either.
     */
    private fun hideBottomLayout(view: View, listener: AnimationEndListener= SimpleAnimationEndListener()) {

        val startHeight = dip2px(220)

        if (view.height != startHeight) {
            return
        }

        val animator = ObjectAnimator.ofFloat(view, "translationY", 0f, startHeight.toFloat()).setDuration(400)
        animator.interpolator = DecelerateInterpolator()

        animator.addListener(object : Animator.AnimatorListener {

            override fun onAnimationStart(animation: Animator) {

            }

            // Setting the height to 0 restores the hidden marker. translationY stays at the panel
            // height, which is also the value the next show animates from.
            override fun onAnimationEnd(animation: Animator) {

                val layoutParams = view.layoutParams as ViewGroup.MarginLayoutParams

                layoutParams.apply {

                    height = 0

                }

                (view as LinearLayout).layoutParams = layoutParams

                listener.onAnimationEnd()

            }

            override fun onAnimationCancel(animation: Animator) {

            }

            override fun onAnimationRepeat(animation: Animator) {

            }

        })

        animator.start()

    }

    /**
     * First asks the server for the species' last used room number. At 1000 or more no dialog
     * opens; below that, the number is handed to the add dialog.
     */
    private fun addDeliveryRoom() {

        request(Server.deliveryRoomLastNumber(mSpeciesId), Consumer { data ->

            if (data.data!! >= 1000) {

                warningToast("该物种产房已经达最大值，无法新增！")

                return@Consumer
            }

            showAddDeliveryRoom(data.data!!)

        })

    }

    private fun showAddDeliveryRoom(number: Int) {

        val contentView = LayoutInflater.from(this).inflate(R.layout.dialog_delivery_room_add, null)

        // DecimalFormat("00") pads to at least two digits: 7 shows as 07, and 123 shows as 123.
        contentView.number_tv.setText(DecimalFormat("00").format(number))

        // The dialog is kept so that the server success path can dismiss it. Its button
        // subscriptions go to the activity's add, not to a holder of their own.
        val dialog = MaterialDialog.Builder(this).customView(contentView, false).show()

        add(contentView.num_minus_iv.clicks().subscribe(Consumer {

            // Text that is empty or is not an integer counts as 0. So minus stops at 0, and plus
            // on an empty field gives 1.
            val num = contentView.num_edt.editableText.toString().toIntOrNull() ?: 0

            if (num > 0) {
                contentView.num_edt.setText((num - 1).toString())
            }

        }))

        add(contentView.num_add_iv.clicks().subscribe(Consumer {

            val num = contentView.num_edt.editableText.toString().toIntOrNull() ?: 0

            contentView.num_edt.setText((num + 1).toString())

        }))

        // The fields are validated first, then the count is capped against the last number. With a
        // number of 990 the cap is 10, so entering 11 is refused with a toast that shows 10.
        add(contentView.btn.clicks().throttleFirst(Config.CLICK_INTERVAL_TIME, TimeUnit.MILLISECONDS).subscribe(Consumer {

            if (!checkAddDeliveryRoomArgus(contentView)) {
                return@Consumer
            }

            // room numbers go up to 999, starting from the next free number
            if (contentView.num_edt.editableText.toString().toInt() > 1000 - number) {

                warningToast("最大生成个数999个,当前最值为${1000 - number}")

                return@Consumer
            }

            // The typed number prefix, the last number, the origin place and the count go to the
            // server in one DeliveryRoomAdd. The dialog stays open until the request succeeds.
            addDeliveryRoomServer(
                dialog,
                DeliveryRoomAdd(
                    mSpeciesId,
                    contentView.number_numbered_edt.editableText.toString(),
                    number,
                    contentView.origin_place_edt.editableText.toString(),
                    contentView.num_edt.editableText.toString().toInt()
                )
            )

        }))

    }

    /**
     * Stops at the first failing field with a warning toast, checked in this order: room number
     * not empty, origin place not blank, count not blank, count at least 1. Only these conditions
     * are tested here.
     */
    private fun checkAddDeliveryRoomArgus(contentView: View): Boolean {
        val numberNumberedEdt = contentView.findViewById<AppCompatEditText>(R.id.number_numbered_edt)
        if (numberNumberedEdt.length() < 1) {
            warningToast(this, "编号:请输入1~10位字母、数字、符号")
            return false
        }

        val originPlaceEdt = contentView.findViewById<AppCompatEditText>(R.id.origin_place_edt)
        if (originPlaceEdt.editableText.isNullOrBlank()) {
            warningToast(this, "产地:请输入产地")
            return false
        }

        val numEdt = contentView.findViewById<AppCompatEditText>(R.id.num_edt)
        if (numEdt.editableText.isNullOrBlank()) {
            warningToast(this, "请输入数字")
            return false
        }

        if (numEdt.editableText.toString().toInt() < 1) {
            warningToast(this, "生成个数:请输入合理的数字")
            return false
        }

        return true
    }

    /**
     * On success a toast is shown, the dialog closes, this list reloads through autoRefresh, and
     * an empty payload is posted to the SpeciesFragment refresh tag.
     */
    private fun addDeliveryRoomServer(dialog: MaterialDialog, deliveryRoomAdd: DeliveryRoomAdd) {
        common(Server.deliveryRoomAdd(deliveryRoomAdd), Consumer {
            toast(this, "新增产房成功")
            dialog.dismiss()
            mDspRefreshWaiter.autoRefresh()
            RxBus.get().post("com.privebex.beetles.fragment.SpeciesFragment_TAG_AUTO_REFRESH", "")
        })
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.main, menu)
        return true
    }

    /**
     * action_more opens the three-item popup anchored to the toolbar. action_scan first asks for
     * the camera permission and launches the capture screen only when it is granted; otherwise it
     * explains why the permission is needed.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.action_more -> {
                mPopup.show()
                true
            }
            R.id.action_scan -> {
                val disposable = RxPermissions(this)
                    .request(Manifest.permission.CAMERA)
                    .subscribe { b ->
                        if (b) {
                            navigateForResult(
                                this,
                                CaptureActivity::class.java,
                                SCAN_REQUEST_CODE
                            )
                        } else {
                            showRequestPermissionDialog(" 获取Camera权限将用于扫码识别功能")
                        }
                    }
                // The permission subscription is handed to add, so it is tracked with the
                // activity's other subscriptions.
                add(disposable)
                true
            }
            else -> {
                super.onOptionsItemSelected(item)
            }
        }
    }

    /**
     * Routes a scan result by its prefix. Text starting with cf: opens the single-room screen with
     * the rest of the text as the room number, so cf:A12 passes A12; any other text opens the
     * matter screen as a matter number.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Cancelled scans and results without data are ignored.
        if (requestCode == SCAN_REQUEST_CODE && resultCode == RESULT_OK) {
            data?.apply {
                val codedContent =
                    data.getStringExtra("codedContent") // 解析出的内容
                if (codedContent.startsWith("cf:")) {     // 产房
                    val intent = Intent(this@DeliveryRoomManagerActivity, DeliverySingleRoomManagerActivity::class.java)
                    val substring = codedContent.substring(3)
                    intent.putExtra("extra_room_number", substring)
                    navigateTo(this@DeliveryRoomManagerActivity, intent)
                } else {     // 产品
                    val intent = Intent(
                        this@DeliveryRoomManagerActivity,
                        MatterManagerActivity::class.java
                    )
                    intent.putExtra("extra_matter_number_data", codedContent)
                    navigateTo(this@DeliveryRoomManagerActivity, intent)
                }
            }
        }
    }

    /**
     * Callback for the add-note dialog. It receives the dialog while it is still open, the request
     * holder tied to that dialog, and the note that was entered.
     */
    interface NoteActionListener {
        fun onAction(dialog: MaterialDialog, rxCommon: RxRequestCommon, noteInfo: RoomNoteInfo)
    }

    /**
     * Builds the add-note form. The add button is throttled and requires the operation field; the
     * other fields are passed on as typed, empty strings included. Nothing here closes the dialog,
     * so closing it and making requests through rxCommon are left to the listener.
     */
    fun showAddNoteDialog(activity: ToneActivity, listener: NoteActionListener) {
        val contentView =
            LayoutInflater.from(activity).inflate(R.layout.dialog_delivery_room_note_add, null)
        val rxCommon = RxRequestCommon(activity)
        val mediumEdt = contentView.findViewById<AppCompatEditText>(R.id.medium_edt)
        val containerEdt = contentView.findViewById<AppCompatEditText>(R.id.container_edt)
        val reproductionEdt = contentView.findViewById<AppCompatEditText>(R.id.reproduction_edt)
        val placeEdt = contentView.findViewById<AppCompatEditText>(R.id.place_edt)
        val remarkEdt = contentView.findViewById<AppCompatEditText>(R.id.remark_edt)
        val operateEdt = contentView.findViewById<AppCompatEditText>(R.id.operate_edt)
        val addBtn = contentView.findViewById<AppCompatButton>(R.id.btn)
        val dialog = MaterialDialog.Builder(activity)
            .customView(contentView, false)
            .autoDismiss(false)
            .dismissListener(AddNoteDialogDismissListener(rxCommon))
            .show()

        // The click subscription is kept in rxCommon, the same holder that is given to the dismiss
        // listener.
        val disposable =
            addBtn.clicks()
                .throttleFirst(Config.CLICK_INTERVAL_TIME, TimeUnit.MILLISECONDS)
                .subscribe {
                    if (operateEdt.editableText.isNullOrBlank()) {
                        warningToast(this, "请输入操作内容")
                        return@subscribe
                    }

                    val containerStr = containerEdt.editableText.toString()
                    val placeStr = placeEdt.editableText.toString()
                    val remarkStr = remarkEdt.editableText.toString()
                    val operateStr = operateEdt.editableText.toString()
                    val mediumStr = mediumEdt.editableText.toString()
                    val reproductionStr = reproductionEdt.editableText.toString()

                    // id is null because the note is new. The RoomNoteInfo arguments here are
                    // positional, so their order must follow the constructor.
                    listener.onAction(
                        dialog, rxCommon, RoomNoteInfo(
                            null,
                            containerStr,
                            placeStr,
                            remarkStr,
                            operateStr,
                            mediumStr,
                            reproductionStr
                        )
                    )
                }

        rxCommon.add(disposable)
    }

    interface TaskActionListener {
        fun onAction(dialog: MaterialDialog)
    }

    /**
     * Lets the user pick one of five timer options, the last of which takes custom text, plus a
     * date that starts at today. The date parts live in IntRef boxes, so the picker consumer can
     * change them after this method returns. TimerConfirmListener gets the boxes, the ids and the
     * listener, and dismissing hands rxCommon to TimerTaskDismissListener.
     */
    fun showTimerTaskDialog(
        activity: ToneActivity,
        ids: List<String>,
        listener: TaskActionListener
    ) {
        val contentView = LayoutInflater.from(activity)
            .inflate(R.layout.dialog_delivery_room_timer_task, null)
        val rxCommon = RxRequestCommon(activity)
        val radioBtnA = contentView.findViewById<AppCompatRadioButton>(R.id.radio_1_btn)
        val radioBtnB = contentView.findViewById<AppCompatRadioButton>(R.id.radio_2_btn)
        val radioBtnC = contentView.findViewById<AppCompatRadioButton>(R.id.radio_3_btn)
        val radioBtnD = contentView.findViewById<AppCompatRadioButton>(R.id.radio_4_btn)
        val radioBtnDIY = contentView.findViewById<AppCompatRadioButton>(R.id.radio_diy_btn)
        val datePickerTv = contentView.findViewById<AppCompatTextView>(R.id.date_picker_tv)
        val diyEdt = contentView.findViewById<AppCompatEditText>(R.id.diy_edt)

        // Each radio button sends its throttled clicks to a TimerRadioSelector built with that
        // button and the whole array of five.
        val radioButtons =
            arrayOf(radioBtnA, radioBtnB, radioBtnC, radioBtnD, radioBtnDIY)
        radioButtons.forEach {
            val disposable = it.clicks()
                .throttleFirst(Config.CLICK_INTERVAL_TIME, TimeUnit.MILLISECONDS)
                .subscribe(TimerRadioSelector(it, radioButtons))

            rxCommon.add(disposable)
        }

        val calendar = Calendar.getInstance(Locale.CHINA)
        val year = calendar.get(Calendar.YEAR)
        val month = calendar.get(Calendar.MONTH)
        val day = calendar.get(Calendar.DAY_OF_MONTH)
        val decimalFormat = DecimalFormat("00")
        // Shared with the date picker and the positive callback, which both see later changes
        val datePickerYear = Ref.IntRef()
        datePickerYear.element = year
        val datePickerMonth = Ref.IntRef()
        datePickerMonth.element = month
        val datePickerDay = Ref.IntRef()
        datePickerDay.element = day

        // Calendar.MONTH is zero based, hence the +1: a month value of 2 prints as 03. The day is
        // padded to two digits the same way.
        datePickerTv.text =
            datePickerYear.element.toString() + "-" + decimalFormat.format(datePickerMonth.element + 1) + "-" + decimalFormat.format(
                datePickerDay.element
            )

        // The picker consumer gets the boxes it writes to, today's values, the text view it
        // updates and the same two-digit format.
        val disposable = datePickerTv.clicks()
            .throttleFirst(Config.CLICK_INTERVAL_TIME, TimeUnit.MILLISECONDS)
            .subscribe(
                TimerDatePickConsumer(
                    activity = activity,
                    selectYear = datePickerYear,
                    selectMonth = datePickerMonth,
                    selectDay = datePickerDay,
                    datePickerTv = datePickerTv,
                    dateFormat = decimalFormat,
                    year = year,
                    month = month,
                    day = day
                )
            )

        rxCommon.add(disposable)
        val timerRadioSelection = TimerCheckedRadioFinder(radioButtons)
        val timerContentGetter = TimerRadioContentProvider(radioBtnDIY, diyEdt)
        MaterialDialog.Builder(activity)
            .customView(contentView, false)
            .autoDismiss(false)
            .positiveText(R.string.dialog_positive_text)
            .onPositive(
                TimerConfirmListener(
                    timerRadioSelection,
                    activity,
                    diyEdt,
                    radioBtnDIY,
                    datePickerYear,
                    datePickerMonth,
                    datePickerDay,
                    ids,
                    timerContentGetter,
                    listener
                )
            )
            .dismissListener(TimerTaskDismissListener(rxCommon))
            .show()
    }

    /**
     * Follows the pattern of the timer dialog and adds a row of three urgency buttons.
     * UrgentLevelFunction reads the chosen level from those buttons and ContentTextFunction reads
     * the text; ConfirmClickListener combines them with the ids for the listener.
     */
    fun showUrgentTaskDialog(
        activity: ToneActivity,
        ids: List<String>,
        listener: TaskActionListener
    ) {
        val contentView = LayoutInflater.from(activity)
            .inflate(R.layout.dialog_delivery_room_urgent_task, null)
        val rxCommon = RxRequestCommon(activity)
        val urgentBtnA = contentView.findViewById<AppCompatButton>(R.id.urgent_btn_A)
        val urgentBtnB = contentView.findViewById<AppCompatButton>(R.id.urgent_btn_B)
        val urgentBtnC = contentView.findViewById<AppCompatButton>(R.id.urgent_btn_C)
        // 加急任务按钮列表
        val urgentButtons = arrayOf(urgentBtnA, urgentBtnB, urgentBtnC)
        urgentButtons.forEach {
            val disposable = it.clicks()
                .throttleFirst(Config.CLICK_INTERVAL_TIME, TimeUnit.MILLISECONDS)
                .subscribe(UrgentButtonSelector(it, urgentButtons))

            rxCommon.add(disposable)
        }

        val radioBtnA = contentView.findViewById<AppCompatRadioButton>(R.id.radio_1_btn)
        val radioBtnB = contentView.findViewById<AppCompatRadioButton>(R.id.radio_2_btn)
        val radioBtnC = contentView.findViewById<AppCompatRadioButton>(R.id.radio_3_btn)
        val radioBtnD = contentView.findViewById<AppCompatRadioButton>(R.id.radio_4_btn)
        val radioBtnDIY = contentView.findViewById<AppCompatRadioButton>(R.id.radio_diy_btn)
        val diyEdt = contentView.findViewById<AppCompatEditText>(R.id.diy_edt)

        // 定时任务按钮列表
        val radioButtons =
            arrayOf(radioBtnA, radioBtnB, radioBtnC, radioBtnD, radioBtnDIY)
        radioButtons.forEach {
            val disposable = it.clicks()
                .throttleFirst(Config.CLICK_INTERVAL_TIME, TimeUnit.MILLISECONDS)
                .subscribe(UrgentRadioSelector(it, radioButtons))

            rxCommon.add(disposable)
        }

        val urgentSelection = UrgentCheckedButtonFinder(urgentButtons)
        val radioSelection = UrgentCheckedRadioFinder(radioButtons)

        val typeLevelGetter = UrgentLevelFunction(urgentBtnA, urgentBtnB, urgentBtnC)
        val contentGetter = ContentTextFunction(radioBtnDIY, diyEdt)

        MaterialDialog.Builder(activity)
            .customView(contentView, false)
            .autoDismiss(false)
            .positiveText(R.string.dialog_positive_text)
            .onPositive(
                ConfirmClickListener(
                    urgentSelection,
                    activity,
                    radioSelection,
                    diyEdt,
                    radioBtnDIY,
                    ids,
                    typeLevelGetter,
                    contentGetter,
                    listener
                )
            )
            .dismissListener(UrgentTaskDismissListener(rxCommon))
            .show()
    }

    /**
     * Offers a sync-note choice and an edit-note choice, and the operating layout is made visible
     * here. OperatingCheckChangeListener reacts to the edit-note radio button and is given the
     * operating text field.
     */
    fun showSelectionDialog(
        activity: ToneActivity,
        ids: List<String>,
        listener: TaskActionListener
    ) {
        val contentView =
            LayoutInflater.from(activity).inflate(R.layout.dialog_task_selection, null)
        val radioBtnSyncNote = contentView.findViewById<AppCompatRadioButton>(R.id.sync_note_radio_btn)
        val radioBtnEditNote = contentView.findViewById<AppCompatRadioButton>(R.id.sync_edit_note_radio_btn)
        val operatingLayout = contentView.findViewById<LinearLayout>(R.id.operating_layout)
        operatingLayout.visibility = View.VISIBLE
        val operatingEdt = contentView.findViewById<AppCompatEditText>(R.id.operating_edt)
        radioBtnEditNote.setOnCheckedChangeListener(OperatingCheckChangeListener(operatingEdt))

        val confirmBtn = contentView.findViewById<AppCompatButton>(R.id.btn)
        val rxCommon = RxRequestCommon(activity)
        val dialog = MaterialDialog.Builder(activity)
            .customView(contentView, false)
            .dismissListener(SelectionDismissListener(rxCommon))
            .show()

        // The confirm consumer receives this activity as well as the activity argument, the two
        // radio buttons, the text field, the dialog and rxCommon.
        val disposable = confirmBtn.throttleClick().subscribe(
            SelectionConfirmConsumer(
                this,
                radioBtnSyncNote,
                rxCommon,
                ids,
                operatingEdt,
                listener,
                dialog,
                radioBtnEditNote,
                activity
            )
        )
        rxCommon.add(disposable)
    }

    /**
     * Declared as a fun interface, so callers of showAddRoomNoteDialog can pass a lambda.
     */
    fun interface RoomNoteActionListener {
        fun onAction(dialog: MaterialDialog, rxCommon: RxRequestCommon, noteInfo: RoomNoteInfo)
    }

    /**
     * Completion hook for the panel slides. It runs only when a slide actually starts and then
     * ends.
     */
    interface AnimationEndListener {
        fun onAnimationEnd()
    }

    /**
     * No-op listener used as the default by every panel show and hide method, so callers that need
     * no follow-up can leave it out.
     */
    private class SimpleAnimationEndListener : AnimationEndListener {
        override fun onAnimationEnd() {
        }
    }

    /**
     * One adapter item: type 1 rows carry room and type 2 rows carry notes. The adapter reads
     * room!! or notes!! according to the type, so each bean must have the field that matches its
     * type set.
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

    /**
     * Common base, so SpeciesDetailAdapter can hold both kinds of row under one holder type.
     */
    open class DeliveryRoomHolder(itemView: View) : ToneHolder(itemView)

    open class NoteHolder(itemView: View) : DeliveryRoomHolder(itemView) {

        val addBtn = itemView.findViewById<AppCompatButton>(R.id.add_btn)
        val noteRecyclerView = itemView.findViewById<MaxHeightRecyclerView>(R.id.note_recycler_view)
        /**
         * Each note block owns its own NoteAdapter. It is filled on bind and paged by the waiter.
         */
        val adapter = NoteAdapter(itemView.context)
        /** Pages this block's notes; set where the holder is created. */
        lateinit var waiter: RoomNoteWaiter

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

        /**
         * select sets the selected state on five of the text views. The remark text is set, but
         * its selected state is left alone.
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

    class NoteAdapter(context: Context) : ToneAdapter<RoomNoteBean, NoteItemHolder>(context) {

        override fun onCreateViewHolder(parent: ViewGroup, position: Int) =
            NoteItemHolder(inflateItemView(R.layout.content_delivery_room_note_item, parent))

        /**
         * position.or(1) differs from position only when the lowest bit is 0: 4 or 1 is 5, so row
         * 4 is selected, while 3 or 1 is 3, so row 3 is not.
         */
        override fun onBindViewHolder(holder: NoteItemHolder, position: Int) {
            // Even rows are drawn selected
            holder.bindView(getItem(position), position.or(1) != position)
        }

    }

    /**
     * A variant of the add-note form that uses named arguments and shows the operation field's
     * hint as its warning. On dismiss the holder is cleared, which ends the button subscription.
     * The reproduction text is kept only when it parses as an integer, in canonical form: 007
     * becomes 7, and 5a becomes null.
     */
    internal fun showAddRoomNoteDialog(activity: ToneActivity, listener: RoomNoteActionListener) {
        val dialogView =
            LayoutInflater.from(activity).inflate(R.layout.dialog_delivery_room_note_add, null)
        val common = RxRequestCommon(activity)

        val mediumEdt = dialogView.findViewById<AppCompatEditText>(R.id.medium_edt)
        val containerEdt = dialogView.findViewById<AppCompatEditText>(R.id.container_edt)
        val reproductionEdt = dialogView.findViewById<AppCompatEditText>(R.id.reproduction_edt)
        val placeEdt = dialogView.findViewById<AppCompatEditText>(R.id.place_edt)
        val remarkEdt = dialogView.findViewById<AppCompatEditText>(R.id.remark_edt)
        val operateEdt = dialogView.findViewById<AppCompatEditText>(R.id.operate_edt)
        val addBtn = dialogView.findViewById<AppCompatButton>(R.id.btn)

        val dialog = MaterialDialog.Builder(activity)
            .customView(dialogView, false)
            .autoDismiss(false)
            .dismissListener { common.clear() }
            .show()

        val disposable = addBtn.throttleClick().subscribe {
            val operate = operateEdt.text.toString()
            // Only an empty operation is refused here; whitespace alone passes, unlike the blank
            // test in showAddNoteDialog.
            if (operate.isEmpty()) {
                Toast.makeText(activity, operateEdt.hint, Toast.LENGTH_SHORT).show()
                return@subscribe
            }
            listener.onAction(dialog, common, RoomNoteInfo(
                id = null,
                operateType = operate,
                container = containerEdt.text.toString(),
                roomPlace = placeEdt.text.toString(),
                roomRemark = remarkEdt.text.toString(),
                medium = mediumEdt.text.toString(),
                reproduction = reproductionEdt.text.toString().toIntOrNull()?.toString()
            ))
        }

        common.add(disposable)
    }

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

        /**
         * The swipe layout reveals the delete button on one edge and the state buttons on the
         * other. Both drags are attached in onCreateViewHolder.
         */
        val swipeLayout: SwipeLayout = itemView.findViewById(R.id.swipe_layout)
        val deleteBtn: AppCompatButton = itemView.findViewById(R.id.delete_btn)

        val btnGroupLayout: LinearLayout = itemView.findViewById(R.id.btn_group_layout)
        val completeTypeBtn: AppCompatButton = itemView.findViewById(R.id.complete_type_btn)
        val timerTypeBtn: AppCompatButton = itemView.findViewById(R.id.timer_type_btn)
        val urgentTypeBtn: AppCompatButton = itemView.findViewById(R.id.urgent_type_btn)

        /**
         * Visible only in batch mode. Its checked state is set from mSelectedPositions at the
         * holder's position.
         */
        val selectCheckBox: AppCompatCheckBox = itemView.findViewById(R.id.select_check_box)
    }

    /**
     * An inner class, so the consumers can reach the activity through activity. mSelectedPositions
     * is a list parallel to data: each add and remove override below changes it at the same index
     * before the base class changes data, and onBindViewHolder indexes it by position.
     */
    inner class SpeciesDetailAdapter(context: Context) : ToneAdapter<DeliveryRoomBean, DeliveryRoomHolder>(context) {

        private var mShowCheckBox = false

        /**
         * Resolved once per adapter and used to color the task part of each row's summary.
         */
        private val mPrimaryColor = ContextCompat.getColor(context, R.color.colorPrimary)

        /**
         * 各位置产房的选中状态
         */
        // 每个位置是否选中
        var mSelectedPositions = mutableListOf<Boolean>()

        val activity get() = this@DeliveryRoomManagerActivity

        /**
         * True when any entry is true. On an empty list all{} is true, so this returns false.
         */
        fun hasSelected() = !mSelectedPositions.all { !it }

        /**
         * Replaces the list object itself and redraws. The caller must supply one entry per row,
         * as the select-all handler does.
         */
        fun setSelectedPosition(positions: MutableList<Boolean>) {
            mSelectedPositions = positions
            notifyDataSetChanged()
        }

        /**
         * With auto = false the redraw is skipped, so a caller such as hideBatch can combine this
         * with another call that does redraw.
         */
        fun selectAllOrNot(selectAll: Boolean, auto: Boolean = true) {
            mSelectedPositions = data.map {
                selectAll
            }.toMutableList()
            if (auto) notifyDataSetChanged()
        }

        // 获取已选的实例
        val selectedMap: Map<Int, DeliveryRoomBean> get() {
            // Keys are adapter positions and values are the beans at those positions. After
            // select-all, note rows are included as well.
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
            // Worked case: old rooms a,b and new rooms a,c have the same count, but the id set
            // {a,b,c} has size 3, not 2, so all selection is reset to false. New rooms b,a give
            // the set {a,b}, and the old flags are kept by position. Only room rows are compared.
            val originRooms = getData().filter { it.type == DELIVERY_ROOM_TYPE }.map { it.room!! }
            val currentRooms = data.filter { it.type == DELIVERY_ROOM_TYPE }.map { it.room!! }
            if ((originRooms.size != currentRooms.size)) {
                mSelectedPositions = data.map { false }.toMutableList()
            } else {
                val currentIdSet = HashSet<Any?>()
                currentIdSet.addAll(originRooms.map { it.id })
                currentIdSet.addAll(currentRooms.map { it.id })
                if (currentIdSet.size != currentRooms.size) {
                    mSelectedPositions = data.map { false }.toMutableList()
                }
            }
            super.setData(data, auto)

        }

        /**
         * Each insertion override adds false at the same index as the new rows, so new rows start
         * unselected and the two lists keep the same length.
         */
        override fun add(t: DeliveryRoomBean) {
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

        /**
         * Clears the entries from start until end, with end exclusive, before the base class
         * removes the rows.
         */
        override fun removeAll(start: Int, end: Int, auto: Boolean) {
            mSelectedPositions.subList(start, end).clear()
            super.removeAll(start, end, auto)
        }

        /**
         * The bean's type is used as the view type, so only 1 and 2 are valid; any other value
         * throws in onCreateViewHolder.
         */
        override fun getItemViewType(position: Int): Int = getItem(position).type

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DeliveryRoomHolder {
            return when (viewType) {
                //产室详情
                DELIVERY_ROOM_TYPE -> SpeciesDetailHolder(
                    inflateItemView(
                        R.layout.item_species_beetle_detail,
                        parent
                    )
                ).apply {
                    // A left drag shows the delete button and a right drag shows the state
                    // buttons. close(false) resets a new holder without animation.
                    swipeLayout.addDrag(SwipeLayout.DragEdge.Left, deleteBtn)
                    swipeLayout.addDrag(SwipeLayout.DragEdge.Right, btnGroupLayout)

                    swipeLayout.close(false)
                    // Click handlers are bound once per holder, not on each bind, so they are
                    // built without a position; each consumer receives the holder and this
                    // adapter.
                    throttleClick(deliveryRoomBtn).subscribe(StateUpdateClickConsumer(this, this@SpeciesDetailAdapter))
                    throttleClick(dataOverviewBtn).subscribe(DataOverviewClickConsumer(this, this@SpeciesDetailAdapter))
                    throttleClick(parentInfoBtn).subscribe(RoomParentClickConsumer(this, this@SpeciesDetailAdapter))
                    throttleClick(roomNoteBtn).subscribe(RoomExpandConsumer(this, this@SpeciesDetailAdapter))
                    throttleClick(matterBtn).subscribe(RoomOpenConsumer(this, this@SpeciesDetailAdapter))
                    throttleClick(deleteBtn).subscribe(RoomDeleteConsumer(this, this@SpeciesDetailAdapter))
                    throttleClick(completeTypeBtn).subscribe(RoomStatusNormalConsumer(this, this@SpeciesDetailAdapter))
                    throttleClick(timerTypeBtn).subscribe(RoomStatusTimerConsumer(this, this@SpeciesDetailAdapter))
                    throttleClick(urgentTypeBtn).subscribe(RoomStatusUrgentConsumer(this, this@SpeciesDetailAdapter))
                    // Android also calls this listener when onBindViewHolder sets isChecked to a
                    // different value, not only when the user taps.
                    selectCheckBox.setOnCheckedChangeListener(SelectionCheckListener(this, this@SpeciesDetailAdapter))
                }
                //笔记
                NOTE_ROOM_TYPE -> NoteHolder(
                    inflateItemView(
                        R.layout.item_delivery_room_note,
                        parent
                    )
                ).apply {
                    // Each note holder gets its own waiter, bound to its inner list.
                    // onBindViewHolder restarts that waiter on every bind.
                    waiter = RoomNoteWaiter(this@SpeciesDetailAdapter, this, noteRecyclerView)
                    throttleClick(addBtn).subscribe(AddNoteClickConsumer(this, this@SpeciesDetailAdapter))
                }

                else -> {
                    throw IllegalStateException("非法的视图类型,请检查")
                }
            }
        }

        /**
         * 找到对应产室项的最后一个位置（下一个产室项之前），用来区分产室数组与笔记数组的范围
         */
        fun findRoomLastPosition(position: Int): Int {
            // Returns the index just before the next room row after position, or the last index
            // when no room row follows. With types 1,2,2,1, position 0 gives 2 and position 3
            // gives 3.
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
            return getItem(position).room!!
        }

        private fun getNoteData(position: Int): List<RoomNoteBean> {
            return getItem(position).notes!!
        }


        override fun onBindViewHolder(holder: DeliveryRoomHolder, position: Int) {
            val viewType = getItemViewType(position)
            when (viewType) {
                //产室详情
                DELIVERY_ROOM_TYPE -> {
                    (holder as SpeciesDetailHolder).apply {
                        // A recycled holder may still be swiped open from its previous row, so
                        // every bind closes it with animation.
                        swipeLayout.close(true)
                        val room = getRoomData(position)
                        deliveryRoomNoTv.text = room.number
                        originPlaceTv.text = "产地:" + room.originPlace
                        // A blank or null place shows nothing rather than a bare label.
                        placeTv.text = room.place?.takeIf {
                            it.isNotBlank()
                        }?.let {
                            "位置:$it"
                        } ?: ""
                        taskDoneTv.text = "已完成:${room.doneNum}件"
                        taskTodoTv.text = "未完成:${room.undoneNum}件"

                        // part1 describes the last note: its date, then 完成 unless the room has
                        // ended (state 3), then the operation. With no note date (0) it is six
                        // full-width spaces.
                        val part1 = if (room.notesDate != 0L) Dates.formatStyle3(room.notesDate) + " " + (if (room.state != 3) "完成" else "") + room.notesOperation else "　　　　　　"
                        // part2 describes the task according to isTask: 1 is the next dig time, 2
                        // is timed content, 3 is content only, and anything else is spaces. An
                        // ended room always shows spaces.
                        var part2 = when (room.isTask) {
                            1 -> "预计${Dates.formatStyle3(room.nextTiming)}开挖"
                            2 -> Dates.formatStyle3(room.timing) + room.content
                            3 -> room.content
                            else -> "　　　　　　"
                        }
                        if (room.state == 3) part2 = "　　　　　　"
                        val part3 = part1 + "　|　" + part2

                        val spannableString = SpannableString(part3)
                        // part2 is the tail of part3, so starting at length - part2.length colors
                        // exactly part2. For example, a part1 of 10 chars, the 3-char separator
                        // and a part2 of 6 give a span from 13 to 19.
                        spannableString.setSpan(ForegroundColorSpan(mPrimaryColor), spannableString.length - part2.length, spannableString.length, 0)
                        taskExtraTv.text = spannableString

                        // Room types 4, 2 and 3 select the complete, timer and urgent buttons; any
                        // other type leaves all three unselected.
                        completeTypeBtn.isSelected = room.type == 4
                        timerTypeBtn.isSelected = room.type == 2
                        urgentTypeBtn.isSelected = room.type == 3

                        roomNoteBtn.isSelected = room.roomSelect

                        // INVISIBLE keeps the box's space, so rows do not reflow when batch mode
                        // is toggled.
                        selectCheckBox.visibility = if (!mShowCheckBox) View.INVISIBLE else View.VISIBLE
                        // Indexed by position, so mSelectedPositions must have at least as many
                        // entries as there are rows; the add and remove overrides keep the two
                        // lists the same length.
                        selectCheckBox.isChecked = mSelectedPositions[position]


                        // States 1 to 3 map to breeding, awaiting dig and ended; any other state
                        // shows the generic label.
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
                        // The inner adapter is given a copy of the notes, so later changes to the
                        // inner list do not touch the bean.
                        adapter.setData(getNoteData(position).toMutableList())
                        object : RecyclerView.ItemDecoration() {
                            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                                outRect.top = holder.itemView.resources.getDimensionPixelOffset(R.dimen.dp10)
                            }
                        }
                        // Page 1 again through the waiter, so scrolling to the block's end loads the next pages.
                        waiter.destroy()
                        waiter.processor!!.onRefresh()
                    }
                }
            }
        }
    }

    /**
     * Popup callback for changing a room's state. It prepares the content before the popup shows,
     * marks the row's button selected while the popup is open, and cleans up on dismiss.
     */
    class StateUpdateCallback constructor(
        val data: DeliveryRoom,
        val selectView: AppCompatButton,
        val cb: OnStateUpdateCallback
    ) : BasePopupWindow.OnDismissListener(), BasePopupWindow.OnBeforeShowCallback {


        /**
         * Created anew on each show and cleared on dismiss, so the button subscriptions last only
         * as long as one showing.
         */
        internal var mRxCommon: RxRequestCommon? = null//RXjava的能力

        override fun onDismiss() {
            mRxCommon?.clear()
            selectView.isSelected = false
        }


        /**
         * A null content view ends in an exception instead of a false return.
         */
        override fun onBeforeShow(contentView: View?, anchorView: View?, hasShowAnimate: Boolean): Boolean {
            contentView?.let {
                mRxCommon = RxRequestCommon(it.context)
                selectView.isSelected = true
                contentView.findViewById<AppCompatTextView>(R.id.title_tv).text = data.number

                refreshData(contentView, data.state)

                //更改状态
                mRxCommon?.apply {
                    // Each state button is bound to a consumer that receives this callback and the
                    // content view, so it can call refreshData after a change.
                    add(contentView.findViewById<AppCompatButton>(R.id.breeding_btn).clicks().throttleFirst(Config.CLICK_INTERVAL_TIME, TimeUnit.MILLISECONDS).subscribe(StateNormalConsumer(this@StateUpdateCallback, contentView)))
                }
                mRxCommon?.apply {
                    add(contentView.findViewById<AppCompatButton>(R.id.to_be_excavated_btn).clicks()
                        .throttleFirst(
                            Config.CLICK_INTERVAL_TIME,
                            TimeUnit.MILLISECONDS
                        ).subscribe(ToBeExcavatedClickConsumer(this@StateUpdateCallback, contentView))
                    )
                }
                mRxCommon?.apply {
                    add(contentView.findViewById<AppCompatButton>(R.id.end_of_breeding_btn).clicks().throttleFirst(Config.CLICK_INTERVAL_TIME, TimeUnit.MILLISECONDS).
                        subscribe(EndOfBreedingClickConsumer(this@StateUpdateCallback, contentView)))
                }

                return true
            }
            throw NullPointerException()
        }


        /**
         * Selects the one button that matches state (1, 2 or 3) and stores state in data, the same
         * DeliveryRoom object this callback was built with.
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
    interface OnStateUpdateCallback {
        fun onAction(state: Int)
    }

    /**
     * 产卵室父代详情
     */
    class RoomParentCallback(
        val activity: ToneActivity,
        val bean: DeliveryRoom,
        val data: BeetleParent,
        val selectView: AppCompatButton,
        val popupWindow: BasePopupWindow
    ) : BasePopupWindow.OnDismissListener(), BasePopupWindow.OnBeforeShowCallback {

        /**
         * Set in onBeforeShow and read by onDismiss, so a dismiss depends on a show having run
         * first.
         */
        private lateinit var mRxCommon: RxRequestCommon

        override fun onBeforeShow(
            contentView: View?,
            anchorView: View?,
            hasShowAnimate: Boolean
        ): Boolean {

            // contentView!! throws on a null view before anything is marked selected.
            val context = contentView!!.context

            mRxCommon = RxRequestCommon(contentView.context)
            selectView.isSelected = true

            contentView.findViewById<AppCompatTextView>(R.id.title_tv).text = bean.number
            contentView.findViewById<AppCompatTextView>(R.id.man_number_tv).text = data.manNumber
            GlideApp.with(context).load(data.manImg).transform(GlideRoundTransform(Constance.rectCornerRadius))
                .into(contentView.findViewById<AppCompatImageView>(R.id.man_img_ic))
            // An empty or blank measure shows a dash with its unit, as in -mm; a given value gets
            // the unit appended, so 52 becomes 52mm.
            contentView.findViewById<AppCompatTextView>(R.id.man_length_tv).text =
                if (data.manLength.isNotBlank()) "${data.manLength}mm" else "-mm"
            contentView.findViewById<AppCompatTextView>(R.id.man_weight_tv).text =
                if (data.manWeight.isNotBlank()) "${data.manWeight}g" else "-g"
            contentView.findViewById<AppCompatTextView>(R.id.man_channel_tv).text =
                if (data.manChannel.isNotBlank()) data.manChannel else "-"
            contentView.findViewById<AppCompatTextView>(R.id.man_parentage_tv).text =
                if (data.manParentage.isNotBlank()) data.manParentage else "-"

            contentView.findViewById<AppCompatTextView>(R.id.woman_number_tv).text =
                data.womanNumber
            GlideApp.with(context).load(data.womanImg)
                .transform(GlideRoundTransform(Constance.rectCornerRadius))
                .into(contentView.findViewById<AppCompatImageView>(R.id.woman_img_ic))
            contentView.findViewById<AppCompatTextView>(R.id.woman_length_tv).text =
                if (data.womanLength.isNotBlank()) "${data.womanLength}mm" else "-mm"
            contentView.findViewById<AppCompatTextView>(R.id.woman_weight_tv).text =
                if (data.womanWeight.isNotBlank()) "${data.womanWeight}g" else "-g"
            contentView.findViewById<AppCompatTextView>(R.id.woman_channel_tv).text =
                if (data.womanChannel.isNotBlank()) data.womanChannel else "-"
            contentView.findViewById<AppCompatTextView>(R.id.woman_parentage_tv).text =
                if (data.womanParentage.isNotBlank()) data.womanParentage else "-"

            // The edit button opens the parent form in update mode with this room's id and both
            // parents copied into AddBeetleParentFragment.BeetleParent values, then dismisses the
            // popup.
            mRxCommon.add(contentView.findViewById<AppCompatTextView>(R.id.update_btn).throttleClick().subscribe {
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
     * 产卵室成虫幼虫情况详情
     */
    class DataOverviewCallback(
        val data: DeliveryRoom,
        private val selectView: AppCompatButton,
        private val beetlesData: Pair<Data<AdultData>, Data<LarvaData>>
    ) : BasePopupWindow.OnDismissListener(),
        BasePopupWindow.OnBeforeShowCallback {
        private lateinit var adult_flip_view: EasyFlipView
        private lateinit var adult_overview_btn: AppCompatButton
        private lateinit var adult_feating_btn: AppCompatButton
        private lateinit var adult_meating_btn: AppCompatButton
        private lateinit var adult_fcrouching_btn: AppCompatButton
        private lateinit var adult_mcrouching_btn: AppCompatButton
        internal lateinit var adult_alive_total_num_tv: AppCompatTextView
        private lateinit var adult_alive_switch_btn: AppCompatButton
        internal lateinit var alive_adult_bar_chart: HorizontalBarChart
        private lateinit var alive_adult_layout: ViewGroup
        private lateinit var adult_dead_total_num_tv: AppCompatTextView
        private lateinit var adult_dead_switch_btn: AppCompatButton
        private lateinit var dead_adult_bar_chart: HorizontalBarChart
        private lateinit var dead_adult_layout: ViewGroup

        private lateinit var larva_flip_view: EasyFlipView
        private lateinit var larva_overview_btn: AppCompatButton
        private lateinit var larva_l2_btn: AppCompatButton
        private lateinit var larva_l3_btn: AppCompatButton
        private lateinit var larva_pupa_btn: AppCompatButton
        private lateinit var larva_front_btn: AppCompatButton
        internal lateinit var larva_alive_total_num_tv: AppCompatTextView
        private lateinit var larva_alive_switch_btn: AppCompatButton
        internal lateinit var alive_larva_bar_chart: HorizontalBarChart
        private lateinit var alive_larva_layout: ViewGroup
        private lateinit var larva_dead_total_num_tv: AppCompatTextView
        private lateinit var larva_dead_switch_btn: AppCompatButton
        private lateinit var dead_larva_bar_chart: HorizontalBarChart
        private lateinit var dead_larva_layout: ViewGroup
        /**
         * Nullable and created on each show. Every use goes through ?., so a call made before a
         * show does nothing.
         */
        var mRxCommon: RxRequestCommon? = null

        /**
         * Chart x positions, 10 apart, mapped to stage labels. The x-axis formatter looks them up
         * by exact float, so the entries must use the same keys.
         */
        internal var mLarvaMap: MutableMap<Float, String> = HashMap<Float, String>().apply {
            put(60f, "卵")
            put(50f, "L1")
            put(40f, "L2")
            put(30f, "L3")
            put(20f, "前蛹")
            put(10f, "蛹")
        }

        internal var mAdultMap: MutableMap<Float, String> = HashMap<Float, String>().apply {
            put(40f, "蛰伏公")
            put(30f, "蛰伏母")
            put(20f, "进食公")
            put(10f, "进食母")
        }

        internal var mAdultCustomMap: MutableMap<Float, String> = HashMap()
        internal var mLarvaCustomMap: MutableMap<Float, String> = HashMap()
        /**
         * 1 is the overview type, and only then are the alive charts filled from beetlesData when
         * the popup opens. The button tags use the same numbers.
         */
        internal var mAdultType = 1
        internal var mLarvaType = 1
        internal var mAdultBtns = emptyArray<AppCompatButton>()
        internal var mLarvaBtns = emptyArray<AppCompatButton>()

        /**
         * Binds the views of both flip cards, fills the alive charts from the preloaded pair, and
         * requests the dead numbers (flag 2) for this room. Each dead chart is filled by its own
         * response.
         */
        override fun onBeforeShow(content: View?, anchorView: View?, hasShowAnimate: Boolean): Boolean {
            content ?: throw NullPointerException()
            mRxCommon = RxRequestCommon(content.context)
            selectView.isSelected = true
            val title: AppCompatTextView = content.findViewById(R.id.title_tv)
            title.text = data.number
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
            mAdultBtns = arrayOf(
                adult_overview_btn,
                adult_fcrouching_btn,
                adult_mcrouching_btn,
                adult_feating_btn,
                adult_meating_btn
            )
            mAdultBtns.forEach { button ->
                // The button's tag is its type (overview 1, the stages 3 ... 6); the chart reloads for it.
                mRxCommon?.add(button.throttleClick().subscribe(AdultTypeClickConsumer(this, button, content)))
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
            mLarvaBtns = arrayOf(
                larva_overview_btn,
                larva_l2_btn,
                larva_l3_btn,
                larva_front_btn,
                larva_pupa_btn
            )
            // Runs before the click handlers are attached, so it shows the type stored on this
            // instance, which is 1 on a fresh one.
            selectBtn(mLarvaType, mLarvaBtns)
            mLarvaBtns.forEach { button ->
                mRxCommon?.add(button.throttleClick().subscribe(LarvaTypeClickConsumer(this, button, content)))
            }


            initBar(alive_adult_bar_chart)
            initBar(dead_adult_bar_chart)
            initBar(alive_larva_bar_chart)
            initBar(dead_larva_bar_chart)

            // The adult buttons are marked after the charts are set up and the larva buttons
            // before; both read the type stored on this instance.
            selectBtn(mAdultType, mAdultBtns)


            // beetlesData is used only for the overview type. With any other stored type the alive
            // charts keep only the setup done by initBar.
            if (mAdultType == 1) {
                val adult = beetlesData.first.data!!
                adult_alive_total_num_tv.text = "现有活体总数：${adult.totalNumber}只"
                val values = ArrayList<BarEntry>()
                values.add(BarEntry(40F, adult.fcrouchingNumber.toFloat()))
                values.add(BarEntry(30F, adult.mcrouchingNumber.toFloat()))
                values.add(BarEntry(20F, adult.featingNumber.toFloat()))
                values.add(BarEntry(10F, adult.meatingNumber.toFloat()))

                setData(alive_adult_bar_chart, values,
                    ContextCompat.getColor(content.context, R.color.colorPrimary),
                    mAdultMap
                )
            }
            if (mLarvaType == 1) {
                val larva = beetlesData.second.data!!

                larva_alive_total_num_tv.text = "现有活体总数：${larva.totalNumber}只"

                val values = ArrayList<BarEntry>()
                values.add(BarEntry(60F, larva.eggNumber.toFloat()))
                values.add(BarEntry(50F, larva.l1Number.toFloat()))
                values.add(BarEntry(40F, larva.l2Number.toFloat()))
                values.add(BarEntry(30F, larva.l3Number.toFloat()))
                values.add(BarEntry(20F, larva.frontNumber.toFloat()))
                values.add(BarEntry(10F, larva.pupaNumber.toFloat()))

                setData(alive_larva_bar_chart, values,
                    ContextCompat.getColor(content.context, R.color.colorSecondPrimary),
                    mLarvaMap
                )
            }

            mRxCommon?.request(Server.deliveryRoomAdultData(data.id, 2),
                Consumer {
                    val adult = it.data!!

                    // The dead total adds sellNumber to totalNumber: a totalNumber of 5 and a
                    // sellNumber of 2 show 7.
                    adult_dead_total_num_tv.text =
                        "现在死亡/${Cache.cacheOtherState.name}总数：${adult.totalNumber + adult.sellNumber}只"

                    val values = ArrayList<BarEntry>()
                    values.add(BarEntry(40F, adult.fcrouchingNumber.toFloat()))
                    values.add(BarEntry(30F, adult.mcrouchingNumber.toFloat()))
                    values.add(BarEntry(20F, adult.featingNumber.toFloat()))
                    values.add(BarEntry(10F, adult.meatingNumber.toFloat()))

                    setData(dead_adult_bar_chart, values,
                        ContextCompat.getColor(content.context, R.color.text_common_gray),
                        mAdultMap
                    )
                }
            )

            mRxCommon?.request(Server.deliveryRoomLarvaData(data.id, 2),
                Consumer {
                    val larva = it.data!!
                    larva_dead_total_num_tv.text =
                        "现在死亡/${Cache.cacheOtherState.name}总数：${larva.totalNumber + larva.sellNumber}只"

                    val values = ArrayList<BarEntry>()
                    values.add(BarEntry(60F, larva.eggNumber.toFloat()))
                    values.add(BarEntry(50F, larva.l1Number.toFloat()))
                    values.add(BarEntry(40F, larva.l2Number.toFloat()))
                    values.add(BarEntry(30F, larva.l3Number.toFloat()))
                    values.add(BarEntry(20F, larva.frontNumber.toFloat()))
                    values.add(BarEntry(10F, larva.pupaNumber.toFloat()))

                    setData(dead_larva_bar_chart, values,
                        ContextCompat.getColor(content.context, R.color.text_common_gray),
                        mLarvaMap
                    )

                }
            )

            // The switch buttons on both faces of each card call flipTheView, so the switch on
            // either side turns the card over.
            mRxCommon?.add(adult_alive_switch_btn.throttleClick().subscribe {
                adult_flip_view.flipTheView(true)
            })
            mRxCommon?.add(adult_dead_switch_btn.throttleClick().subscribe {
                adult_flip_view.flipTheView(true)
            })

            mRxCommon?.add(larva_alive_switch_btn.throttleClick().subscribe {
                larva_flip_view.flipTheView(true)
            })
            mRxCommon?.add(larva_dead_switch_btn.throttleClick().subscribe {
                larva_flip_view.flipTheView(true)
            })

            return true
        }
        override fun onDismiss() {
            mRxCommon?.clear()
            selectView.isSelected = false
        }

        /**
         * Applies one data set to a chart. An empty list clears the chart and returns before any
         * formatter or animation is set.
         */
        fun setData(
            chart: HorizontalBarChart,
            values: List<BarEntry>,
            color: Int,
            xvMap: Map<Float, String>
        ) {
            if (values.isEmpty()) {
                chart.clear()
                return
            }

            // 设置x轴的显示数据值
            val xAxis = chart.xAxis
            // Labels come from xvMap by the axis value; a value without a key shows an empty
            // label.
            xAxis.valueFormatter = object : ValueFormatter() {
                override fun getFormattedValue(value: Float): String {
                    return xvMap[value] ?: ""
                }
            }

            val dataSet = BarDataSet(values, "")
            dataSet.setDrawIcons(false)
            dataSet.color = color
            dataSet.valueFormatter = CountValueFormatter()
            dataSet.valueTextColor = color

            val dataSets = ArrayList<IBarDataSet>()
            dataSets.add(dataSet)
            val data = BarData(dataSets)
            data.valueTextSize = 8f
            data.setDrawValues(true)
            // Bars are 4 units wide on x positions 10 apart, which leaves gaps between them.
            data.barWidth = 4f

            chart.data = data
            chart.notifyDataSetChanged()
            chart.animateY(Config.HORIZONTAL_BAR_CHART_ANIMATE_DURATION_TIME)
        }

        /**
         * 按钮选中状态
         */
        fun selectBtn(type: Int, btns: Array<AppCompatButton>) {
            // Each button in btns needs a tag holding an integer. The button whose tag equals type
            // is selected, and all the others are cleared.
            for (btn in btns) {
                btn.isSelected = btn.tag.toString().toInt() == type
            }
        }

        /**
         * 初始化图标信息
         */
        private fun initBar(barChart: HorizontalBarChart) {
            barChart.setDrawBarShadow(false)
            barChart.setDrawValueAboveBar(true)
            barChart.setTouchEnabled(false)
            barChart.description.isEnabled = false
            // A cap of 7 lets the value labels be drawn for these charts, which have 6 larva
            // entries and 4 adult entries.
            barChart.setMaxVisibleValueCount(7)
            barChart.setPinchZoom(false)
            barChart.setDrawGridBackground(false)

            val xAxis = barChart.xAxis
            xAxis.position = XAxis.XAxisPosition.BOTTOM
            xAxis.setDrawAxisLine(false)
            xAxis.setDrawGridLines(false)
            xAxis.granularity = 8f
            xAxis.labelCount = 6
            xAxis.textSize = 8f
            xAxis.textColor = Color.parseColor("#a0a0a0")

            // The left axis is hidden but still sets the minimum, so bars start from 0.
            val leftAxis = barChart.axisLeft
            leftAxis.axisMinimum = 0f
            leftAxis.isEnabled = false

            val rightAxis = barChart.axisRight
            rightAxis.isEnabled = false

            barChart.setFitBars(true)
            barChart.animateY(Config.HORIZONTAL_BAR_CHART_ANIMATE_DURATION_TIME)

            val legend = barChart.legend
            legend.isEnabled = false

            // The custom renderer is set last, after the axes and animation, and draws the bars
            // with a height of 16.
            val selectRenderer = RoundRectHoriBarChartRenderer(
                barChart,
                barChart.animator,
                barChart.viewPortHandler, true
            )
            selectRenderer.setBarHeight(16)
            barChart.renderer = selectRenderer
        }
    }
}
