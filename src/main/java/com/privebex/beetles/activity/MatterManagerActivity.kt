/*
 * Shows a paged list of Matter records for one species, one room or a single record, taken from
 * the intent or from a scanned code. Server.matterPage results flow through
 * DspRefreshWaiter.process into MatterBean rows, which SpeciesDetailAdapter binds. The adapter
 * keeps a per-row selection list that the batch panel acts on. The batch panel and the
 * condition-filter panel share the bottom of the screen, and each is hidden before the other
 * slides in. Task, state and selection dialogs are built by helper methods and report back through
 * listener objects. After a change, autoRefresh and postRefreshEvent reload this list and the
 * other screens that listen on RxBus.
 */
package com.privebex.beetles.activity

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.animation.ObjectAnimator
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
import android.support.v7.widget.Toolbar
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.view.inputmethod.InputMethodManager
import android.widget.LinearLayout
import android.widget.TextView

import com.afollestad.materialdialogs.MaterialDialog
import com.daimajia.swipe.SwipeLayout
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
import com.privebex.beetles.server.BeetleParent
import com.privebex.beetles.server.Matter
import com.privebex.beetles.server.MatterAdd
import com.privebex.beetles.server.OtherState
import com.privebex.beetles.server.Server
import com.privebex.beetles.tool.Constance
import com.privebex.beetles.tool.bus.RxBus
import com.privebex.beetles.tool.dip2px
import com.privebex.beetles.tool.navigateForResult
import com.privebex.beetles.tool.navigateTo
import com.privebex.beetles.tool.throttleClick
import com.privebex.beetles.tool.toast
import com.privebex.beetles.tool.warningToast
import com.privebex.beetles.util.Dates
import com.privebex.beetles.util.GlideRoundTransform
import com.privebex.beetles.util.GrayscaleTransformation
import com.privebex.beetles.view.PrivebexRecyclerView
import com.tbruyelle.rxpermissions2.RxPermissions
import com.yzq.zxinglibrary.android.CaptureActivity

import io.reactivex.Flowable
import io.reactivex.functions.Consumer

import java.text.DecimalFormat
import java.util.Calendar
import java.util.Locale
import java.util.concurrent.TimeUnit

import kotlin.jvm.internal.Ref

import razerdp.basepopup.BasePopupWindow

/**
 * The whole class builds display text by concatenation, which is why the SetTextI18n lint check is
 * suppressed.
 */
@SuppressLint("SetTextI18n")
class MatterManagerActivity : ToneActivity() {
    companion object {

        /**
         * Key under which AutoRefreshReceiver is registered on RxBus in onPostCreate; onDestroy
         * unregisters it.
         */
        const val TAG = "com.privebex.beetles.activity.MatterManagerActivity"

        const val EXTRA_ROOM_ID_DATA = "extra_room_id_data"

        const val EXTRA_SPECIES_ID_DATA = "extra_species_id_data"

        const val EXTRA_MATTER_ID_DATA = "extra_matter_id_data"

        const val EXTRA_MATTER_NUMBER_DATA = "extra_matter_number_data"

        /**
         * Request code for the scan screen; onActivityResult handles only results that carry this
         * code and RESULT_OK.
         */
        const val SCAN_REQUEST_CODE = 1001
    }

    //物种id类型: 1
    //产房id类型: 2
    //个体id类型: 3
    private var mSourceType = 0

    /**
     * Only the id that matches mSourceType is read by getId; the other ids may stay null.
     */
    private var mSpeciesId: String? = null
    private var mRoomId: String? = null
    private var mMatterId: String? = null
    private var mMatterNumber: String? = null
    /**
     * Initialised only after the intent is found valid, and read by onOptionsItemSelected when the
     * more action is tapped.
     */
    private lateinit var mPopup: ListPopupWindow

    /**
     * mType, mStateGrowth, mState and mSex are passed unchanged to every matterPage call, so
     * changing them and then calling autoRefresh reloads the list with the new conditions.
     */
    internal var mType: Int? = null
    /**
     * Resets all four query conditions to null in one step, so the next reload runs without them.
     */
    internal fun clearConditions() {
        mType = null
        mStateGrowth = null
        mState = null
        mSex = null
    }

    internal var mStateGrowth: Int? = null
    internal var mState: Int? = null
    internal var mSex: Int? = null

    /**
     * Picks the id sent to matterPage and AddMatterActivity from mSourceType. Types 1 and 2 assert
     * that their id is set, which onCreate guarantees by setting both together. Any other type
     * returns mMatterId, which can be null when only a number was passed or after a scan.
     */
    private fun getId(): String? = when (mSourceType) {
        1 -> mSpeciesId!!
        2 -> mRoomId!!
        else -> mMatterId
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_unit_beetle_manager)
        findViewById<Toolbar>(R.id.toolbar).title = ""
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setHomeButtonEnabled(true)
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { finish() }
        // Extras are read in a fixed order: species, then room, then matter id, then number. A
        // later extra overwrites mSourceType, so an intent with both a species and a room id gets
        // type 2. An intent with a room id and a matter id gets type 3 but keeps mRoomId set.
        val speciesId = intent.getStringExtra(EXTRA_SPECIES_ID_DATA)
        if (speciesId != null) {
            mSourceType = 1
            mSpeciesId = speciesId
        }
        val roomId = intent.getStringExtra(EXTRA_ROOM_ID_DATA)
        if (roomId != null) {
            mSourceType = 2
            mRoomId = roomId
        }
        val matterId = intent.getStringExtra(EXTRA_MATTER_ID_DATA)
        if (matterId != null) {
            mSourceType = 3
            mMatterId = matterId
        }
        // A number also means type 3, but it leaves mMatterId alone. getId can then return null
        // while mMatterNumber carries the query.
        val number = intent.getStringExtra(EXTRA_MATTER_NUMBER_DATA)
        if(number!=null) {
            mSourceType = 3
            mMatterNumber = number
        }
        // With no usable extra the screen warns and closes. It returns before mPopup, the click
        // bindings and onPostCreate are set up, so mAdapter and mDspRefreshWaiter stay
        // uninitialised.
        if (mSourceType == 0) {
            warningToast(this, "没有携带合法的参数，页面即将自动关闭")
            delayBackPressed()
            return
        }
        // Popup anchored to the toolbar at its end edge, 160 passed through dip2px wide. Its three
        // rows map to click positions 0, 1 and 2 below in the same order.
        mPopup = ListPopupWindow(this).apply {
            setAdapter(MenuPopupAdapter(this@MatterManagerActivity, listOf(
                    MenuPopupBean(R.mipmap.ic_menu_add, "新增个体"),
                    MenuPopupBean(R.mipmap.ic_menu_batch, "批量处理"),
                    MenuPopupBean(R.mipmap.ic_menu_filter, "条件筛选")
            )))
            setWidth(dip2px(this@MatterManagerActivity, 160))
            setHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
            setModal(true)
            setAnchorView(this@MatterManagerActivity.findViewById<Toolbar>(R.id.toolbar))
            setDropDownGravity(Gravity.END)
            // The popup is dismissed before the action runs, so the panel animations start with
            // the list uncovered.
            setOnItemClickListener { _, _, position, _ ->
                mPopup.dismiss()
                when (position) {
                    0 -> addMatter()
                    1 -> batchMatter()
                    2 -> showConditionFilter()
                }
            }
        }
        add(findViewById<AppCompatImageView>(R.id.batch_close_btn).throttleClick()
                .subscribe { hideBatch() })
        add(findViewById<AppCompatImageView>(R.id.condition_filter_close_btn).throttleClick()
                .subscribe { hideConditionFilter() })
        add(findViewById<AppCompatButton>(R.id.task_complete_btn).throttleClick()
                .subscribe(SelectionDialogConsumer(this)))
        add(findViewById<AppCompatButton>(R.id.task_timer_btn).throttleClick()
                .subscribe(TimerTaskDialogConsumer(this)))
        add(findViewById<AppCompatButton>(R.id.task_urgent_btn).throttleClick()
                .subscribe(UrgentTaskDialogConsumer(this)))

        // Toggles the select-all button's own selected flag and uses that flag to decide whether
        // to select or clear.
        add(findViewById<AppCompatButton>(R.id.select_all_btn).throttleClick()
                .subscribe {
                    findViewById<AppCompatButton>(R.id.select_all_btn).isSelected = !findViewById<AppCompatButton>(R.id.select_all_btn).isSelected
                    if (findViewById<AppCompatButton>(R.id.select_all_btn).isSelected) {
                        // Selecting all skips states 7, 14 and 15. These are the states whose
                        // images are drawn in grayscale and whose task label is blanked. For three
                        // rows with states 3, 7 and 9 the list becomes [true, false, true].
                        mAdapter.setSelectedPosition(mAdapter.data.map { it.state != 7 && it.state != 14 && it.state != 15 }.toMutableList())
                    } else {
                        mAdapter.selectAllOrNot(false)
                    }
                })

        add(findViewById<AppCompatButton>(R.id.batch_sex_btn).throttleClick()
                .subscribe(BatchSexConsumer(this)))

        add(findViewById<AppCompatButton>(R.id.batch_state_btn).throttleClick()
                .subscribe(MatterStateUpdateClickConsumer(this)))

        // Opens AddNoteActivity with the ids of the selected rows. When nothing is selected it
        // warns and navigates nowhere.
        add(findViewById<AppCompatButton>(R.id.batch_note_btn).throttleClick()
                .subscribe {
                    if (!mAdapter.hasSelected()) {
                        warningToast(this, "请先选择个体")
                        return@subscribe
                    }
                    val map = mAdapter.selectedMap
                    val intent = Intent(this, AddNoteActivity::class.java)
                    // selectedMap is a HashMap, so these ids need not follow list order.
                    intent.putStringArrayListExtra("extra_matter_ids", ArrayList(map.values.map { it.id }))
                    navigateTo(this, intent)
                })
        add(findViewById<AppCompatButton>(R.id.batch_parent_btn).throttleClick()
                .subscribe {
                    if (!mAdapter.hasSelected()) {
                        warningToast(this, "请先选择个体")
                        return@subscribe
                    }
                    val map = mAdapter.selectedMap
                    val intent = Intent(this, AddBeetleParentActivity::class.java)
                    // This screen reads the ids under extra_data_ids, a different key from the one
                    // the note screen uses.
                    intent.putStringArrayListExtra("extra_data_ids", ArrayList(map.values.map { it.id }))
                    navigateTo(this, intent)
                })

        // These four buttons sit in the condition-filter panel. Their consumers receive the
        // activity and can set the query conditions above.
        add(findViewById<AppCompatButton>(R.id.task_btn).throttleClick()
                .subscribe(TaskStatusFilterConsumer(this)))

        add(findViewById<AppCompatButton>(R.id.state_growth_btn).throttleClick()
                .subscribe(GrowthSortConsumer(this)))

        add(findViewById<AppCompatButton>(R.id.sex_btn).throttleClick()
                .subscribe(SexFilterConsumer(this)))

        add(findViewById<AppCompatButton>(R.id.state_btn).throttleClick()
                .subscribe(MatterStateConsumer(this)))

        // Runs only on a valid intent, so the list and refresh setup never exist for a rejected
        // one.
        onPostCreate()
    }

    /**
     * Posts an empty payload to two auto-refresh tags so that those list screens reload after an
     * add or a batch change made here.
     */
    internal fun postRefreshEvent() {
        RxBus.get().post("com.privebex.beetles.activity.DeliveryRoomManagerActivity_TAG_AUTO_REFRESH", "")
        RxBus.get().post("com.privebex.beetles.fragment.SpeciesFragment_TAG_AUTO_REFRESH", "")
    }

    /**
     * Opens the batch panel. Its close button and hideBatch end batch mode again.
     */
    private fun batchMatter() {
        showBatch()
    }

    /**
     * Callback run after a panel animation ends. It lets panel changes be chained so that one
     * panel finishes hiding before the other starts showing.
     */
    interface AnimationEndListener {
        fun onAnimationEnd()
    }

    /**
     * A height of 0 means the batch panel is hidden, so the filter panel slides in at once.
     * Otherwise the batch panel is hidden first, and the filter panel is shown from its end
     * callback.
     */
    private fun showConditionFilter(listener: AnimationEndListener = object : AnimationEndListener {
        override fun onAnimationEnd() {}
    }) {
        if (findViewById<LinearLayout>(R.id.batch_layout).height == 0) {
            showBottomLayout(findViewById(R.id.condition_filter_layout), listener)
        } else {
            hideBatch(object : AnimationEndListener {
                override fun onAnimationEnd() {
                    showBottomLayout(findViewById(R.id.condition_filter_layout), listener)
                }
            })
        }
    }

    /**
     * Slides the filter panel away. hideBottomLayout skips both the animation and the listener
     * unless the panel is fully shown.
     */
    private fun hideConditionFilter(listener: AnimationEndListener = object : AnimationEndListener {
        override fun onAnimationEnd() {}
    }) {
        hideBottomLayout(findViewById(R.id.condition_filter_layout), listener)
    }

    /**
     * Mirrors showConditionFilter. The row check boxes are turned on only after the batch panel
     * has fully slid in, and then the caller's listener runs.
     */
    private fun showBatch(listener: AnimationEndListener = object : AnimationEndListener {
        override fun onAnimationEnd() {}
    }) {
        if (findViewById<LinearLayout>(R.id.condition_filter_layout).height == 0) {
            showBottomLayout(findViewById(R.id.batch_layout), object : AnimationEndListener {
                override fun onAnimationEnd() {
                    mAdapter.showCheckBox(true)
                    listener.onAnimationEnd()
                }
            })
        } else {
            hideConditionFilter(object : AnimationEndListener {
                override fun onAnimationEnd() {
                    showBottomLayout(findViewById(R.id.batch_layout), object : AnimationEndListener {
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
     * After the slide-out, every selection is cleared without a redraw and the select-all button
     * is reset. showCheckBox(false) then hides the boxes and triggers the single redraw.
     */
    private fun hideBatch(listener: AnimationEndListener = object : AnimationEndListener {
        override fun onAnimationEnd() {}
    }) {
        hideBottomLayout(findViewById(R.id.batch_layout), object : AnimationEndListener {
            override fun onAnimationEnd() {
                // Passing false for notify avoids a second redraw, because showCheckBox on the
                // next lines redraws anyway.
                mAdapter.selectAllOrNot(false, false)
                findViewById<AppCompatButton>(R.id.select_all_btn).isSelected = false
                mAdapter.showCheckBox(false)
                listener.onAnimationEnd()
            }
        })
    }

    /**
     * A panel counts as shown when its height is non-zero. A second show call while it is open or
     * animating therefore does nothing, and its listener is not called.
     */
    internal fun showBottomLayout(view: View, listener: AnimationEndListener = object : AnimationEndListener {
        override fun onAnimationEnd() {}
    }) {
        if (view.height != 0) return
        // The panel height is fixed at 220 passed through dip2px. It is not measured from the
        // layout, so hideBottomLayout compares against the same value.
        val measuredHeight = dip2px(this, 220)
        val animator = ObjectAnimator.ofFloat(view, "translationY", measuredHeight.toFloat(), 0F).setDuration(400)
        animator.interpolator = DecelerateInterpolator()
        // The panel takes its full height (laid out anew) at the start, sitting one panel-height
        // below its place, and slides up to 0.
        animator.addListener(MatterBottomLayoutAnimatorListener(view, measuredHeight, listener))
        animator.start()
    }


    /**
     * Slides the panel down by its full height over 400 ms, the reverse of showBottomLayout.
     */
    private fun hideBottomLayout(view: View, listener: AnimationEndListener = object : AnimationEndListener {
        override fun onAnimationEnd() {}
    }) {
        val measuredHeight = dip2px(this, 220)
        // The hide runs only when the height equals exactly the fixed panel height. On any other
        // height it returns without calling the listener, so a show chained to it never happens.
        if (view.height != measuredHeight) return
        val animator = ObjectAnimator.ofFloat(view, "translationY", 0F, measuredHeight.toFloat()).setDuration(400)
        animator.interpolator = DecelerateInterpolator()
        // Collapsing to height 0 (laid out anew) restores the hidden state that showBottomLayout
        // checks for.
        animator.addListener(HideAnimatorListener(view, listener))
        animator.start()
    }

    /**
     * Adding is refused when the screen was opened or refreshed by number. Inside a room, the last
     * number is fetched first to prefill the add dialog. Otherwise AddMatterActivity opens with
     * getId().
     */
    private fun addMatter() {
        if(mMatterNumber!=null) {
            warningToast(this,"当前为编号查询，无法实现新增功能。请从物种或者产房重新进入")
            return
        }else if (isRoomEnv()) {
            // it.data is asserted non-null, and the dialog opens only in the success consumer.
            request(Server.matterLastNumber(mRoomId!!), Consumer {
                showAddMatter(it.data!!)
            })
        } else {
            val intent = Intent(this, AddMatterActivity::class.java)
            intent.putExtra("extra_specie_id", getId())
            navigateTo(this, intent)
        }
    }

    /**
     * Tests only mRoomId, so a room id kept alongside a later matter-id extra still counts as a
     * room.
     */
    private fun isRoomEnv() = mRoomId != null

    /**
     * Builds the room add dialog. number_tv is prefilled with the number padded to three digits,
     * so 7 becomes 007 while 1234 stays 1234. num_edt holds how many records to create.
     */
    private fun showAddMatter(number: Int) {
        val contentView = LayoutInflater.from(this).inflate(R.layout.dialog_delivery_room_matter_add, null)
        contentView.findViewById<AppCompatEditText>(R.id.number_tv).setText(DecimalFormat("000").format(number))

        val dialog = MaterialDialog.Builder(this)
                .customView(contentView, false)
                .show()

        // The minus and plus consumers get the whole content view and change the values shown in
        // it.
        add(contentView.findViewById<AppCompatImageView>(R.id.num_minus_iv).clicks()
                .subscribe(DecreaseNumConsumer(contentView)))
        add(contentView.findViewById<AppCompatImageView>(R.id.num_add_iv).clicks()
                .subscribe(IncreaseNumConsumer(contentView)))

        //确认按钮
        add(contentView.findViewById<AppCompatButton>(R.id.btn).clicks()
                .throttleFirst(1000, TimeUnit.MILLISECONDS)
                .subscribe {
                    if (!checkAddDeliveryRoomArgus(contentView)) {
                        return@subscribe
                    }
                    // The MatterAdd sent carries the room id, the number fetched from the server
                    // and the count parsed from num_edt. The number_tv text is not read here.
                    addMatterServer(dialog, MatterAdd(mRoomId!!, number, contentView.findViewById<AppCompatEditText>(R.id.num_edt).editableText.toString().toInt()))
                })
    }

    /**
     * Accepts num_edt only when it is not blank and parses to 1 or more. For example 0 or an empty
     * field shows a warning and returns false.
     */
    private fun checkAddDeliveryRoomArgus(contentView: View): Boolean {
        //个体数量不可为空
        if (contentView.findViewById<AppCompatEditText>(R.id.num_edt).editableText.isBlank()) {
            warningToast(this, "请输入数字")
            return false
        }

        if (contentView.findViewById<AppCompatEditText>(R.id.num_edt).editableText.toString().toInt() < 1) {
            warningToast(this, "生成个数:请输入合理的数字")
            return false
        }
        return true
    }

    /**
     * On success the dialog closes, this list reloads and the room and species screens are told to
     * reload. The shown code handles only the success path.
     */
    private fun addMatterServer(dialog: MaterialDialog, matterAdd: MatterAdd) {
        common(Server.matterAdd(matterAdd), Consumer {
            toast(this@MatterManagerActivity, "新增个体成功")
            dialog.dismiss()
            autoRefresh()
            postRefreshEvent()
        })
    }

    /**
     * Wires the recycler view, the adapter and the paging helper, then loads data. This must run
     * before any code that touches mAdapter or mDspRefreshWaiter.
     */
    private fun onPostCreate() {
        findViewById<PrivebexRecyclerView>(R.id.recycler_view)
                .setEmptyView(R.layout.layout_empty)
        findViewById<PrivebexRecyclerView>(R.id.recycler_view).layoutManager = LinearLayoutManager(this)
        mAdapter = SpeciesDetailAdapter(this)
        findViewById<PrivebexRecyclerView>(R.id.recycler_view).adapter = mAdapter
        findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout).setColorSchemeResources(R.color.colorPrimary)
        bindRecyclerViewItemClick()
        val primaryColor = ContextCompat.getColor(this, R.color.colorPrimary)
        mDspRefreshWaiter = object : DspRefreshWaiter<Matter, MatterBean>(findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout), findViewById<PrivebexRecyclerView>(R.id.recycler_view)) {
            // Reloads from page 1 with the given size in one request, so that a refresh can cover
            // as many rows as are already loaded.
            override fun autoRefresh(size: Int): Flowable<List<Matter>> {
                return Server.matterPage(getId(),mMatterNumber, mSourceType, mType, mStateGrowth, mState, mSex, 1, size)
                        .map { it.data!!.list }
            }

            // Loads one page, leaving the page size to matterPage.
            override fun doRefresh(page: Int): Flowable<List<Matter>> {
                return Server.matterPage(getId(),mMatterNumber, mSourceType, mType, mStateGrowth, mState, mSex, page)
                        .map { it.data!!.list }
            }

            // Turns a server record into display labels. Blank parts are dropped and the rest are
            // joined with a full-width bar, so a record with originPlace A and a blank lineage
            // gives label1 A.
            override fun process(e: Matter): MatterBean {
                val label1 = listOf(e.originPlace, e.lineage).filter { !it.isNullOrBlank() }.joinToString("　|　")
                val label2 = listOf(e.customize, e.place).filter { !it.isNullOrBlank() }.joinToString("　|　")
                var excessiveStateName: String? = null
                // Only the excessive states 16, 17 and 18 get a name. The label below is built
                // only when excessiveTime is non-zero.
                when (e.excessiveState) {

                    16 -> {
                        excessiveStateName = "孵化"
                    }
                    17 -> {
                        excessiveStateName = "羽化"
                    }
                    18 -> {
                        excessiveStateName = "出蛰"
                    }
                }

                var excessiveLabel: String? = null
                if (e.excessiveTime!=0L) {
                    excessiveLabel = "${Dates.formatStyle3(e.excessiveTime)} $excessiveStateName"
                }


                //体重或体长
                var morphologicalLabel: String? = null
                // insectState 1 shows weight in grams and 2 shows adult length in mm, each divided
                // by 1000. The label is set only when the quotient is positive.
                when (e.insectState) {
                    1 -> {
                        //体重
                        if (e.weight / 1000 > 0) {
                            morphologicalLabel = "${e.weight / 1000}g"
                        }
                    }
                    2 -> {
                        //体长
                        if (e.adultLength / 1000 > 0) {
                            morphologicalLabel = "${e.adultLength / 1000}mm"
                        }
                    }
                }
                val label3 = listOf(excessiveLabel, morphologicalLabel).filter { !it.isNullOrBlank() }.joinToString("　|　")
                // A null or zero notesDate gives six full-width spaces, which keeps the text
                // before the separator non-empty.
                val label4 = when (e.notesDate) {
                    null -> "　　　　　　"
                    0L -> "　　　　　　"
                    else -> {
                        "${Dates.formatStyle3(e.notesDate)} 完成" + e.notesOperation
                    }
                }

                //1：检查 2：处理 3：检查 4：检查 5：换食 6：开挖
                val operateName = when (e.typeOperation) {
                    1 -> {
                        "检查"
                    }

                    2 -> {
                        "处理"
                    }

                    3 -> {
                        "检查"
                    }

                    4 -> {
                        "检查"
                    }

                    5 -> {
                        "换食"
                    }

                    6 -> {
                        "开挖"
                    }

                    else -> {
                        ""
                    }
                }
                // isTask 1 shows the planned date with the operation name, 2 the timed date with
                // content, and 3 the content alone. Any other value gives the full-width
                // placeholder.
                var label5 = when (e.isTask) {
                    1 -> {
                        "预计" + Dates.formatStyle3(e.nextTiming) + operateName
                    }
                    2 -> {
                        Dates.formatStyle3(e.timing) + e.content
                    }
                    3 -> {
                        e.content
                    }
                    else -> {
                        "　　　　　　"
                    }
                }

                // States 7, 14 and 15 always show the placeholder instead of a task.
                if (e.state == 7 || e.state == 14 || e.state == 15) {
                    label5 = "　　　　　　"
                }


                // The task part is kept last so that it can be coloured by counting back from the
                // end of the string.
                val notesAndTask = label4 + "　|　" + label5

                // The span covers the last label5.length characters. With a six-character label4,
                // the three-character separator and a ten-character label5, it runs from index 9
                // to 19.
                val notesAndTaskText = SpannableString(notesAndTask)

                //任务部分使用主色显示
                notesAndTaskText.setSpan(
                        ForegroundColorSpan(primaryColor),
                        notesAndTaskText.length - label5.length,
                        notesAndTaskText.length,
                        0
                )

                // Sex 1 and 2 map to the two labels. Any other value shows the placeholder 性别,
                // which the sex button then displays.
                return MatterBean(e.id, e.allNumber, when (e.sex) {
                    1 -> "公"
                    2 -> "母"
                    else -> "性别"
                }, label1, label2, label3, notesAndTaskText, e.type, e.state, e.imgUrl)
            }
        }
        // The list loads only when a cached OtherState exists, because onBindViewHolder
        // dereferences mOtherState with !!; without one the list takes no pull either.
        mOtherState = Cache.otherState
        findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout).isEnabled = mOtherState != null
        autoRefresh()
        // Registered after the first load. onDestroy removes it under the same TAG.
        RxBus.get().regist(TAG, AutoRefreshReceiver(this))
    }

    /**
     * Does nothing until mOtherState is set. This keeps onBindViewHolder from running with no
     * OtherState.
     */
    internal fun autoRefresh() {
        if (mOtherState != null) {
            mDspRefreshWaiter.autoRefresh()
        }
    }

    /**
     * Routes touches on row children to ItemChildClickListener, which gets both the activity and
     * the recycler view.
     */
    private fun bindRecyclerViewItemClick() {
        findViewById<PrivebexRecyclerView>(R.id.recycler_view)
                .addOnItemTouchListener(ItemChildClickListener(this, findViewById<PrivebexRecyclerView>(R.id.recycler_view)))
    }

    /**
     * Set only in onPostCreate; reading it before then throws.
     */
    internal lateinit var mDspRefreshWaiter: DspRefreshWaiter<Matter, MatterBean>
    internal lateinit var mAdapter: SpeciesDetailAdapter
    /**
     * Taken from Cache.otherState. getStateName uses its name for any state code it does not map
     * itself.
     */
    internal var mOtherState: OtherState? = null

    /**
     * Unregisters this screen's auto-refresh tag and the two result tags, then lets the base class
     * finish.
     */
    override fun onDestroy() {
        RxBus.get().unregist(TAG)
        RxBus.get().unregist("com.privebex.beetles.activity.AddBeetleParentActivity.tag_for_result")
        RxBus.get().unregist("com.privebex.beetles.activity.AddNoteActivity.tag_for_result")
        super.onDestroy()
    }

    /**
     * In number-query mode no menu is inflated, so the more popup and the scan action are
     * unreachable.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        if(mMatterNumber==null) menuInflater.inflate(R.menu.main, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.action_more -> {
                mPopup.show()
                true
            }
            R.id.action_scan -> {
                // The camera permission is requested each time. Only when it is granted does the
                // scan screen open for SCAN_REQUEST_CODE; otherwise a permission explanation
                // dialog is shown.
                add(RxPermissions(this).request(Manifest.permission.CAMERA).subscribe { success ->
                    if (success) {
                        navigateForResult(this, CaptureActivity::class.java, SCAN_REQUEST_CODE)
                    } else {
                        showRequestPermissionDialog(" 获取Camera权限将用于扫码识别功能")
                    }
                })
                true
            }

            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * Handles scan results only. Other request codes pass to super with nothing more done.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == SCAN_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                val content = data.getStringExtra("codedContent")
                // Content starting with cf: is a room code. The rest after the prefix is passed as
                // the room number, so cf:A12 opens the single-room screen with A12, and this list
                // is left unchanged.
                if (content.startsWith("cf:")) {
                    val i = Intent(this, DeliverySingleRoomManagerActivity::class.java)
                    val number = content.substring("cf:".length)
                    i.putExtra("extra_room_number", number)
                    navigateTo(this, i)
                    return
                }else{
                    // Any other content becomes a number query. Room and species are cleared and
                    // the type set to 3, so the next matterPage call filters by this number.
                    mMatterNumber = content
                    mRoomId = null
                    mSpeciesId = null
                    mSourceType = 3
                    autoRefresh()
                }
            }
        }
    }

    /**
     * Row model built by process. label4 holds the spanned notes-and-task text, and type drives
     * the three task buttons while state drives the grayscale image and the state label.
     */
    data class MatterBean(val id: String, val no: String, var gender: String, val label1: CharSequence, val label2: CharSequence, val label3: CharSequence, val label4: CharSequence, var type: Int, var state: Int, val imgUrl: String)

    /**
     * mSelectedPositions runs parallel to data, one flag per row at the same index. Every add,
     * insert and remove override updates it before calling super, so the two lists keep the same
     * size.
     */
    inner class SpeciesDetailAdapter constructor(context: Context) : ToneAdapter<MatterBean, SpeciesDetailHolder>(context) {
        /**
         * setSelectedPosition replaces this list as given, so callers must pass one flag per row
         * in data.
         */
        var mSelectedPositions: MutableList<Boolean> = ArrayList()
        /**
         * Controls whether row check boxes are visible. It is toggled by the batch panel through
         * showCheckBox.
         */
        private var mShowCheckBox: Boolean = false
        val activity get() = this@MatterManagerActivity
        /**
         * Each new row starts unselected, in both the single-item and list add overrides.
         */
        override fun add(t: MatterBean) {
            mSelectedPositions.add(false)
            super.add(t)
        }

        override fun addAll(t: List<MatterBean>) {
            mSelectedPositions.addAll(t.map { false })
            super.addAll(t)
        }

        override fun addFirst(t: MatterBean) {
            mSelectedPositions.add(0, false)
            super.addFirst(t)
        }

        override fun add(index: Int, t: MatterBean, notifyDataSetChanged: Boolean) {
            mSelectedPositions.add(index, false)
            super.add(index, t, notifyDataSetChanged)
        }

        override fun addAll(index: Int, t: List<MatterBean>, notifyDataSetChanged: Boolean) {
            mSelectedPositions.addAll(index, t.map { false })
            super.addAll(index, t, notifyDataSetChanged)
        }

        /**
         * Removes the flag at the same index, keeping later flags aligned with their rows.
         */
        override fun remove(index: Int, notifyDataSetChanged: Boolean) {
            mSelectedPositions.removeAt(index)
            super.remove(index, notifyDataSetChanged)
        }

        /**
         * True if any flag is set. It is false for an empty list.
         */
        fun hasSelected(): Boolean {
            mSelectedPositions.forEach {
                if (it) return true
            }
            return false
        }

        /**
         * Replaces the flag list and redraws. The select-all handler passes one flag per row
         * computed from the row states.
         */
        fun setSelectedPosition(positions: MutableList<Boolean>) {
            mSelectedPositions = positions
            notifyDataSetChanged()
        }

        /**
         * Rebuilds one flag per current row, all equal to selected. The redraw can be skipped when
         * the caller redraws right afterwards.
         */
        fun selectAllOrNot(selected: Boolean, notifyDataSetChanged: Boolean = true) {
            mSelectedPositions = data.map { selected }.toMutableList()
            if (notifyDataSetChanged) {
                notifyDataSetChanged()
            }
        }

        /**
         * Built fresh on each read from the flags, keyed by row position. For flags [false, true,
         * true] it holds positions 1 and 2.
         */
        val selectedMap: Map<Int, MatterBean> get() {
            val map = HashMap<Int, MatterBean>()
            for (i in 0 until mSelectedPositions.size) {
                if (mSelectedPositions[i]) {
                    map[i] = data[i]
                }
            }
            return map
        }

        /**
         * Redraws every row, because onBindViewHolder reads this flag for each check box.
         */
        fun showCheckBox(show: Boolean = true) {
            mShowCheckBox = show
            notifyDataSetChanged()
        }

        /**
         * Selection is kept only when the new list has the same size and the same set of ids. Old
         * ids [a, b] and new ids [a, c] give a union of 3 against 2, so all flags reset. Duplicate
         * ids such as [a, a] also force a reset, since the union is then smaller than the list.
         */
        override fun setData(data: List<MatterBean>, notifyDataSetChanged: Boolean) {
            if (this.data.size != data.size) {
                mSelectedPositions = data.map { false }.toMutableList()
            } else {
                val set = HashSet<String>()
                set.addAll(this.data.map { it.id })
                set.addAll(data.map { it.id })
                if (set.size != data.size) {
                    mSelectedPositions = data.map { false }.toMutableList()
                }
            }

            super.setData(data, notifyDataSetChanged)
        }

        /**
         * Click subscriptions are made once per holder here, not on each bind. The consumers get
         * the holder and the adapter, so they can look up the row when they fire.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SpeciesDetailHolder {
            val holder = SpeciesDetailHolder(inflateItemView(R.layout.item_unit_beetle_detail, parent))
            // Dragging from the left reveals the delete button and dragging from the right reveals
            // the button group.
            holder.swipeLayout.addDrag(SwipeLayout.DragEdge.Left, holder.deleteBtn)
            holder.swipeLayout.addDrag(SwipeLayout.DragEdge.Right, holder.btnGroupLayout)
            holder.matterStateBtn.throttleClick()
                    .subscribe(MatterStateChangeConsumer(holder, this))
            holder.parentInfoBtn.throttleClick()
                    .subscribe(MatterParentConsumer(holder, this))
            holder.noteBtn.throttleClick()
                    .subscribe(MatterNoteConsumer(holder, this))
            holder.sexBtn.throttleClick()
                    .subscribe(GenderDialogConsumer<Unit>(holder, this))

            // Set once here, so every isChecked assignment made later in onBindViewHolder reaches
            // this listener.
            holder.selectCheckBox.setOnCheckedChangeListener(SelectionCheckedListener(holder, this))
            return holder
        }

        /**
         * Sets every view field on each bind, so a recycled holder keeps nothing from its previous
         * row.
         */
        override fun onBindViewHolder(holder: SpeciesDetailHolder, position: Int) {
            // Closes any swipe left open, so a recycled row does not show another row's revealed
            // buttons.
            holder.swipeLayout.close(true)
            val item = getItem(position)
            holder.matterNoTv.text = item.no
            holder.label1Tv.text = item.label1
            holder.label2Tv.text = item.label2
            holder.label3Tv.text = item.label3
            holder.label4Tv.text = item.label4
            // At most one task button is selected. Types 4, 2 and 3 map to complete, timer and
            // urgent; other types select none.
            holder.completeTypeBtn.isSelected = item.type == 4
            holder.timerTypeBtn.isSelected = item.type == 2
            holder.urgentTypeBtn.isSelected = item.type == 3
            holder.sexBtn.text = item.gender
            holder.selectCheckBox.visibility = if (mShowCheckBox) View.VISIBLE else View.INVISIBLE
            // The change listener was set in onCreateViewHolder, so changing isChecked here also
            // fires SelectionCheckedListener.
            holder.selectCheckBox.isChecked = mSelectedPositions[position]
            // States 7, 14 and 15 load the image in grayscale, with the same rounded corners as
            // the other states.
            if (item.state==7 || item.state==14 || item.state ==15) {
                GlideApp.with(context).load(item.imgUrl).transforms(GlideRoundTransform(Constance.rectCornerRadius), GrayscaleTransformation()).into(holder.beetleIc)
            } else {
                GlideApp.with(context).load(item.imgUrl).transform(GlideRoundTransform(Constance.rectCornerRadius)).into(holder.beetleIc)
            }
            // Asserts mOtherState, which autoRefresh guarantees by loading rows only after it is
            // set.
            holder.matterStateBtn.text = getStateName(item.state, mOtherState!!)
        }

    }

    /**
     * Looks up every row view once at creation, so binding does no findViewById calls.
     */
    class SpeciesDetailHolder(itemView: View) : ToneHolder(itemView) {
        val beetleIc: AppCompatImageView = itemView.findViewById(R.id.beetle_ic)
        val matterStateBtn: AppCompatButton = itemView.findViewById(R.id.matter_state_btn)
        val parentInfoBtn: AppCompatButton = itemView.findViewById(R.id.parent_info_btn)
        val noteBtn: AppCompatButton = itemView.findViewById(R.id.note_btn)
        val matterNoTv: AppCompatTextView = itemView.findViewById(R.id.matter_no_tv)
        val label1Tv: AppCompatTextView = itemView.findViewById(R.id.label_1_tv)
        val label2Tv: AppCompatTextView = itemView.findViewById(R.id.label_2_tv)
        val label3Tv: AppCompatTextView = itemView.findViewById(R.id.label_3_tv)
        val label4Tv: AppCompatTextView = itemView.findViewById(R.id.label_4_tv)
        val completeTypeBtn: AppCompatButton = itemView.findViewById(R.id.complete_type_btn)
        val timerTypeBtn: AppCompatButton = itemView.findViewById(R.id.timer_type_btn)
        val urgentTypeBtn: AppCompatButton = itemView.findViewById(R.id.urgent_type_btn)
        val swipeLayout: SwipeLayout = itemView.findViewById(R.id.swipe_layout)
        val deleteBtn: AppCompatButton = itemView.findViewById(R.id.delete_btn)
        val btnGroupLayout: LinearLayout = itemView.findViewById(R.id.btn_group_layout)
        val sexBtn: AppCompatButton = itemView.findViewById(R.id.sex_btn)
        val selectCheckBox: AppCompatCheckBox = itemView.findViewById(R.id.select_check_box)

    }

    /**
     * Fills the parent popup for one row and keeps the anchor button highlighted while the popup
     * is open. The button is selected in onBeforeShow and cleared in onDismiss.
     */
    class RoomParentCallback(val activity: ToneActivity, val bean: MatterBean, val data: BeetleParent, val selectView: AppCompatButton, val popupWindow: BasePopupWindow) : BasePopupWindow.OnBeforeShowCallback, BasePopupWindow.OnDismissListener() {

        override fun onBeforeShow(contentView: View?, anchorView: View?, hasShowAnimate: Boolean): Boolean {
            val context = contentView!!.context
            selectView.isSelected = true

            contentView.findViewById<AppCompatTextView>(R.id.title_tv).text = bean.no
            contentView.findViewById<AppCompatTextView>(R.id.man_number_tv).text = data.manNumber
            GlideApp.with(context).load(data.manImg).transform(GlideRoundTransform(Constance.rectCornerRadius)).into(contentView.findViewById<AppCompatImageView>(R.id.man_img_ic))
            // A blank length, weight, channel or parentage shows a dash. Length and weight keep
            // their unit, so a blank length reads -mm.
            contentView.findViewById<AppCompatTextView>(R.id.man_length_tv).text = if (!data.manLength.isBlank()) "${data.manLength}mm" else "-mm"
            contentView.findViewById<AppCompatTextView>(R.id.man_weight_tv).text = if (!data.manWeight.isBlank()) "${data.manWeight}g" else "-g"
            contentView.findViewById<AppCompatTextView>(R.id.man_channel_tv).text = if (!data.manChannel.isBlank()) data.manChannel else "-"
            contentView.findViewById<AppCompatTextView>(R.id.man_parentage_tv).text = if (!data.manParentage.isBlank()) data.manParentage else "-"

            contentView.findViewById<AppCompatTextView>(R.id.woman_number_tv).text = data.womanNumber
            GlideApp.with(context).load(data.womanImg).transform(GlideRoundTransform(Constance.rectCornerRadius)).into(contentView.findViewById<AppCompatImageView>(R.id.woman_img_ic))
            contentView.findViewById<AppCompatTextView>(R.id.woman_length_tv).text = if (!data.womanLength.isBlank()) "${data.womanLength}mm" else "-mm"
            contentView.findViewById<AppCompatTextView>(R.id.woman_weight_tv).text = if (!data.womanWeight.isBlank()) "${data.womanWeight}g" else "-g"
            contentView.findViewById<AppCompatTextView>(R.id.woman_channel_tv).text = if (!data.womanChannel.isBlank()) data.womanChannel else "-"
            contentView.findViewById<AppCompatTextView>(R.id.woman_parentage_tv).text = if (!data.womanParentage.isBlank()) data.womanParentage else "-"

            // The update subscription goes to the activity's add, not to the popup. It opens the
            // parent editor in update mode with both parents' current values and then closes the
            // popup.
            activity.add(contentView.findViewById<AppCompatTextView>(R.id.update_btn).throttleClick()
                    .subscribe {
                        val intent = Intent(activity, AddBeetleParentActivity::class.java)
                        intent.putExtra("extra_data_id", bean.id)
                        intent.putExtra("extra_data_update", true)
                        intent.putExtra("extra_data_man", AddBeetleParentFragment.BeetleParent(data.manImg, data.manNumber, data.manLength, data.manWeight, data.manChannel, data.manParentage, data.manSpecial))
                        intent.putExtra("extra_data_woman", AddBeetleParentFragment.BeetleParent(data.womanImg, data.womanNumber, data.womanLength, data.womanWeight, data.womanChannel, data.womanParentage, data.womanSpecial))
                        navigateTo(activity, intent)
                        popupWindow.dismiss()
                    })
            return true
        }

        /**
         * Clears the highlight set in onBeforeShow, whichever way the popup was closed.
         */
        override fun onDismiss() {
            selectView.isSelected = false
        }
    }

    /**
     * Passed into the task dialogs and handed the dialog when an action completes, so the caller
     * decides what happens next.
     */
    interface		TaskActionListener {
        fun onAction(dialog: MaterialDialog)
    }

    /**
     * Builds the timer task dialog for the given ids. Its subscriptions live in a RxRequestCommon
     * of its own, which is passed to TimerDismissListener when the dialog closes.
     */
    internal fun showTimerTaskDialog(activity: ToneActivity, ids: List<String>, listener: TaskActionListener) {
        val contentView = LayoutInflater.from(activity).inflate(R.layout.dialog_matter_timer_task, null)
        val common = RxRequestCommon(activity)
        val radio1Btn = contentView.findViewById<AppCompatRadioButton>(R.id.radio_1_btn)
        val radio2Btn = contentView.findViewById<AppCompatRadioButton>(R.id.radio_2_btn)
        val radio3Btn = contentView.findViewById<AppCompatRadioButton>(R.id.radio_3_btn)
        val radio4Btn = contentView.findViewById<AppCompatRadioButton>(R.id.radio_4_btn)
        val radio5Btn = contentView.findViewById<AppCompatRadioButton>(R.id.radio_5_btn)
        val radio6Btn = contentView.findViewById<AppCompatRadioButton>(R.id.radio_6_btn)
        val radioDiyBtn = contentView.findViewById<AppCompatRadioButton>(R.id.radio_diy_btn)
        val datePickerTv = contentView.findViewById<AppCompatTextView>(R.id.date_picker_tv)
        val operatingEdt = contentView.findViewById<AppCompatEditText>(R.id.operating_edt)
        // The seven radios share one array, and every click consumer gets the whole array together
        // with the radio that was clicked.
        val btns = arrayOf(radio1Btn, radio2Btn, radio3Btn, radio4Btn, radio5Btn, radio6Btn, radioDiyBtn)
        for (radioBtn in btns) {
            common.add(radioBtn.clicks()
                    .throttleFirst(Config.CLICK_INTERVAL_TIME, TimeUnit.MILLISECONDS)
                    .subscribe(CheckSingleRadioConsumer(radioBtn, btns)))
        }

        // The picker starts from today in the CHINA locale. Calendar.MONTH is zero-based, so March
        // is 2.
        val calendar = Calendar.getInstance(Locale.CHINA)
        val year = calendar.get(Calendar.YEAR)
        val month = calendar.get(Calendar.MONTH) //从0开始
        val day = calendar.get(Calendar.DAY_OF_MONTH)
        val decimalFormat = DecimalFormat("00")
        // Ref holders let DatePickerConsumer write the picked date where TimerTaskConfirmListener
        // reads it.
        val selectedYear = Ref.IntRef()
        selectedYear.element = year
        val selectedMonth = Ref.IntRef()
        selectedMonth.element = month
        val selectedDayOfMonth = Ref.IntRef()
        selectedDayOfMonth.element = day
        // Month is shown plus one and both month and day are padded to two digits, so month 2 and
        // day 5 show as 03 and 05.
        datePickerTv.text = "${selectedYear.element}-${decimalFormat.format(selectedMonth.element + 1)}-${decimalFormat.format(selectedDayOfMonth.element)}"
        common.add(datePickerTv.throttleClick()
                .subscribe(DatePickerConsumer(activity, selectedYear, selectedMonth, selectedDayOfMonth, datePickerTv, decimalFormat, year, month, day)))

        // The finder reads the radio array and the mapper reads the custom radio with its edit
        // field when the confirm listener asks for them.
        val getCheckedRadio = CheckedRadioFinder(btns)
        val getContent = DiyTextMapper(radioDiyBtn, operatingEdt)
        // autoDismiss is false, so the positive button does not close the dialog by itself;
        // TimerTaskConfirmListener decides when it closes.
        MaterialDialog.Builder(activity)
                .customView(contentView, false)
                .autoDismiss(false)
                .positiveText(R.string.dialog_positive_text)
                .onPositive(TimerTaskConfirmListener(getCheckedRadio, activity, operatingEdt, radioDiyBtn, selectedYear, selectedMonth, selectedDayOfMonth, ids, getContent, listener))
                .dismissListener(TimerDismissListener(common))
                .show()
    }

    /**
     * Builds the urgent task dialog, with a level row of three buttons and seven operation radios.
     * Like the timer dialog, it owns a separate RxRequestCommon that goes to its dismiss listener.
     */
    internal fun showUrgentTaskDialog(activity: ToneActivity, ids: List<String>, listener: TaskActionListener) {
        val contentView = LayoutInflater.from(activity).inflate(R.layout.dialog_matter_urgent_task, null)
        val common = RxRequestCommon(activity)
        val notEmergencyBtn = contentView.findViewById<AppCompatButton>(R.id.not_emergency_btn)
        val inEmergencyBtn = contentView.findViewById<AppCompatButton>(R.id.in_emergency_btn)
        val emergencyBtn = contentView.findViewById<AppCompatButton>(R.id.emergency_btn)
        // The level buttons share one array, and each click consumer gets the clicked button
        // together with the array.
        val buttons = arrayOf(notEmergencyBtn, inEmergencyBtn, emergencyBtn)
        for (btn in buttons) {
            common.add(btn.clicks()
                    .throttleFirst(Config.CLICK_INTERVAL_TIME, TimeUnit.MILLISECONDS)
                    .subscribe(UrgentButtonSelectConsumer(btn, buttons)))
        }
        val radio1Btn = contentView.findViewById<AppCompatRadioButton>(R.id.radio_1_btn)
        val radio2Btn = contentView.findViewById<AppCompatRadioButton>(R.id.radio_2_btn)
        val radio3Btn = contentView.findViewById<AppCompatRadioButton>(R.id.radio_3_btn)
        val radio4Btn = contentView.findViewById<AppCompatRadioButton>(R.id.radio_4_btn)
        val radio5Btn = contentView.findViewById<AppCompatRadioButton>(R.id.radio_5_btn)
        val radio6Btn = contentView.findViewById<AppCompatRadioButton>(R.id.radio_6_btn)
        val radioDiyBtn = contentView.findViewById<AppCompatRadioButton>(R.id.radio_diy_btn)
        val operatingEdt = contentView.findViewById<AppCompatEditText>(R.id.operating_edt)
        val radios = arrayOf(radio1Btn, radio2Btn, radio3Btn, radio4Btn, radio5Btn, radio6Btn, radioDiyBtn)
        for (radio in radios) {
            common.add(radio.clicks()
                    .throttleFirst(Config.CLICK_INTERVAL_TIME, TimeUnit.MILLISECONDS)
                    .subscribe(UrgentRadioSelectConsumer(radio, radios)))
        }
        // These four helpers read the level buttons, the radios and the custom text when the
        // confirm listener asks for them.
        val getTaskProcessBtn = UrgentProcessButtonSelector(buttons)
        val getCheckedRadio = MatterUrgentRadioSelector(radios)
        val getTypeLevel = UrgentLevelMapper(emergencyBtn, inEmergencyBtn, notEmergencyBtn)
        val getContent = UrgentContentMapper(radioDiyBtn, operatingEdt)
        // As with the timer dialog, autoDismiss is off, so UrgentTaskConfirmListener controls
        // closing.
        MaterialDialog.Builder(activity)
                .customView(contentView, false)
                .autoDismiss(false)
                .positiveText(R.string.dialog_positive_text)
                .onPositive(UrgentTaskConfirmListener(getTaskProcessBtn, activity, getCheckedRadio, operatingEdt, radioDiyBtn, ids, getTypeLevel, getContent, listener))
                .dismissListener(UrgentDismissListener(common))
                .show()
    }

    /**
     * Maps state codes 1 to 14 and 16 to 18 to fixed names. Any other code, such as 15, shows
     * other.name.
     */
    fun getStateName(state: Int, other: OtherState): String {
        return when (state) {
            1 -> "卵"
            2 -> "L1"
            3 -> "L2"
            4 -> "L3"
            5 -> "前蛹"
            6 -> "蛹"
            7 -> "死亡(幼)"
            8 -> "蛰伏"
            9 -> "进食"
            10 -> "交配"
            11 -> "繁殖"
            12 -> "待繁殖"
            13 -> "冬眠"
            14 -> "死亡(成)"
            16 -> "孵化"
            17 -> "羽化"
            18 -> "出蛰"
            else -> other.name
        }
    }

    /**
     * Builds the task selection dialog. Its confirm consumer gets both radios, the edit field, the
     * ids, the listener and the dialog, and all of its subscriptions go to a RxRequestCommon
     * handed to the dismiss listener.
     */
    internal fun showSelectionDialog(activity: ToneActivity, ids: List<String>, listener: TaskActionListener) {
        val contentView = LayoutInflater.from(activity).inflate(R.layout.dialog_task_selection, null)
        val syncNoteRadioBtn: AppCompatRadioButton = contentView.findViewById(R.id.sync_note_radio_btn)
        val syncEditNoteRadioBtn: AppCompatRadioButton = contentView.findViewById(R.id.sync_edit_note_radio_btn)
        // The operating field is made visible in code for this dialog.
        contentView.findViewById<LinearLayout>(R.id.operating_layout).visibility = View.VISIBLE
        val operatingEdt: AppCompatEditText = contentView.findViewById(R.id.operating_edt)
        // Listens only to the second sync radio, clearing the operating field through
        // ClearOnCheckedListener when it changes.
        syncEditNoteRadioBtn.setOnCheckedChangeListener(ClearOnCheckedListener(operatingEdt))
        val btn: AppCompatButton = contentView.findViewById(R.id.btn)
        val common = RxRequestCommon(activity)
        // The dialog is shown before the confirm button is bound, because the consumer needs the
        // dialog instance.
        val dialog = MaterialDialog.Builder(activity)
                .customView(contentView, false)
                .dismissListener(SelectionDismissListener(common))
                .show()
        common.add(btn.throttleClick()
                .subscribe(MatterSelectionConfirmConsumer(syncNoteRadioBtn, common, ids, operatingEdt, listener, dialog, syncEditNoteRadioBtn, activity)))
    }

    /**
     * Builds the state picker dialog and forwards each tap to the listener with its tag and a
     * derived insect state. The listener can then call selectedTv or dismiss on this helper.
     */
    class MatterStateDialogHelper constructor(val activity: ToneActivity, val listener: MatterStateClickListener) {
        /**
         * Holds the last dialog shown, so dismiss can close it.
         */
        private var mDialog: MaterialDialog? = null
        /**
         * The text views of the last dialog shown; selectedTv works against this list.
         */
        private var mTvs: MutableList<TextView> = ArrayList()
        /**
         * Created once per helper. Each dialog adds its click subscriptions here and clears them
         * on dismiss, so a helper can show the dialog again.
         */
        var mRxCommon: RxRequestCommon = RxRequestCommon(activity)
        /**
         * The current state is marked selected by tag. The custom other-type field shows
         * other.name.
         */
        fun showMatterStateUpdateDialog(state: Int, other: OtherState) {
            val contentView = LayoutInflater.from(activity).inflate(R.layout.dialog_matter_states, null)
            val tvs: MutableList<TextView> = ArrayList()
            // Every TextView under the young and adult layouts is collected depth-first in child
            // order. Each must carry a numeric tag, because selectState and the click handler
            // parse it with toInt.
            findByAllTextView(contentView.findViewById(R.id.young_layout), tvs)
            findByAllTextView(contentView.findViewById(R.id.adult_layout), tvs)
            val otherTypeEdt = contentView.findViewById<AppCompatEditText>(R.id.other_type_edt)
            otherTypeEdt.setText(other.name)
            // The other-type field joins the list last, so it is also clickable and selectable and
            // needs a numeric tag too.
            tvs.add(otherTypeEdt)
            mTvs = tvs
            otherTypeEdt.setOnLongClickListener(OtherTypeLongClickListener(otherTypeEdt))
            // Long clicks on the field and clicks on the background go to their own listener
            // classes, each given the field.
            contentView.setOnClickListener(OtherTypeClickListener(otherTypeEdt))

            // On focus, the cursor moves to the end of non-blank text. When focus is lost, the
            // soft keyboard is hidden and a changed name is saved.
            otherTypeEdt.onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
                OtherTypeFocusChangeListener(this, otherTypeEdt, other).onFocusChange(v, hasFocus)
                if (hasFocus) {
                    if(otherTypeEdt.editableText.trim().isNotBlank()) {
                        otherTypeEdt.setSelection(otherTypeEdt.editableText.length)
                    }
                } else {
                    val inputManager = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    inputManager.hideSoftInputFromWindow(v.windowToken, 0)
                }
            }

            // Click handlers are bound before the initial selection is set, and selectState does
            // not fire them.
            stepTextViewClickEvent(tvs)

            selectState(state, tvs)

            // Dismissing clears every subscription added for this dialog, whichever way it closes.
            mDialog = MaterialDialog.Builder(activity)
                    .customView(contentView, false)
                    .dismissListener(DialogInterface.OnDismissListener {
                        mRxCommon.clear()
                    }).show()
        }

        /**
         * Safe to call before any dialog was shown, since mDialog starts as null.
         */
        fun dismiss() {
            mDialog?.dismiss()
        }

        /**
         * Recurses into ViewGroups, adding leaf TextViews and skipping other views.
         */
        private fun findByAllTextView(view: View, tvs: MutableList<TextView>) {
            if (view is TextView) {
                tvs.add(view)
            } else if (view is ViewGroup) {
                for (i in 0 until view.childCount) {
                    findByAllTextView(view.getChildAt(i), tvs)
                }
            }
        }

        /**
         * Marks every text view whose tag equals state. It deselects nothing, so it relies on a
         * freshly inflated view.
         */
        private fun selectState(state: Int, tvs: MutableList<TextView>) {
            tvs.forEach {
                if (it.tag.toString().toInt() == state) {
                    it.isSelected = true
                }
            }
        }

       /**
        * Makes tv the only selected view in mTvs, so tv should be one of the views from the
        * current dialog.
        */
       public fun selectedTv(tv:TextView){
            tv.isSelected = true
            for (other in mTvs) {
                if (other != tv) {
                    other.isSelected = false
                }
            }
        }


        /**
         * Each tap forwards the view's numeric tag together with a derived insect state to the
         * listener.
         */
        private fun stepTextViewClickEvent(tvs:MutableList<TextView>){
            for(tv in tvs){
                mRxCommon.add(tv.throttleClick().subscribe {
                    // Taps on the view already selected, or on the focused edit field, are
                    // ignored.
                    if (tv.isSelected || tv.isFocused) return@subscribe
                    val tag = tv.tag.toString().toInt()
                    // Tags 1 to 7 and 16 give 1, tags 8 to 14, 17 and 18 give 2, and any other tag
                    // gives 3. For example tag 15 gives 3 and tag 17 gives 2.
                    val type = when (tag) {
                        in 1..7, 16 -> 1
                        in 8..14, 17,18-> 2
                        else -> 3
                    }
                    listener.onClick(this, tv, tag, type)
                })
            }
        }

    }

    /**
     * Receives the helper, the tapped view, its numeric tag and the insect state derived from that
     * tag.
     */
    interface MatterStateClickListener {
        //insectState 1：幼体 2：成体 3：其它
        fun onClick(helper: MatterStateDialogHelper, tv: TextView, tag: Int, insectState: Int)
    }
}
