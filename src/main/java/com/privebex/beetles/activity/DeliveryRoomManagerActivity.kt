package com.privebex.beetles.activity

import android.annotation.SuppressLint
import android.os.Bundle
import android.support.v7.widget.ListPopupWindow
import android.view.Gravity
import android.view.ViewGroup
import com.privebex.beetles.R
import com.privebex.beetles.adapter.MenuPopupAdapter
import com.privebex.beetles.adapter.MenuPopupBean
import com.privebex.beetles.base.ToneActivity
import com.privebex.beetles.base.refresh.DspRefreshWaiter
import com.privebex.beetles.server.DeliveryRoom
import com.privebex.beetles.tool.dip2px
import com.privebex.beetles.tool.throttleClick
import com.privebex.beetles.tool.warningToast
import kotlinx.android.synthetic.main.activity_delivery_room_manager.*

@SuppressLint("SetTextI18n")
class DeliveryRoomManagerActivity : ToneActivity() {
    companion object {
        const val EXTRA_SPECIES_ID = "extra_species_id"
        const val EXTRA_ROOM_ID = "extra_room_id"
        const val SCAN_REQUEST_CODE = 1001

        const val TYPE_ROOM = 1
        const val TYPE_NOTES = 2

        const val TAG_AUTO_REFRESH =
                "com.privebex.beetles.activity.DeliveryRoomManagerActivity_TAG_AUTO_REFRESH"
    }

    private lateinit var mDspRefreshWaiter: DspRefreshWaiter<DeliveryRoom, DeliveryRoomBean>
    private lateinit var mAdapter: SpeciesDetailAdapter

    private lateinit var mPopup: ListPopupWindow

    private lateinit var mSpeciesId: String
    private var mRoomId: String? = null

    var mType: Int? = null
    var mOutput: Boolean? = null

    // Resets both filter conditions to null together.
    fun clearConditions() {
        mType = null
        mOutput = null
    }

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

        // Without a species id the page shows a toast, schedules its own close and returns early,
        // so mSpeciesId and mPopup stay unassigned and must not be read afterwards.
        val sId = intent.getStringExtra(EXTRA_SPECIES_ID)
        if (sId == null) {
            warningToast("没有携带合法的参数，页面即将自动关闭")
            delayBackPressed()
            return
        }
        mSpeciesId = sId
        // The room id is optional and stays null when the intent does not carry it.
        mRoomId = intent.getStringExtra(EXTRA_ROOM_ID) // can be null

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
        // The width is 160 dp, converted to pixels for the current screen density.
        mPopup.width = dip2px(160)
        mPopup.height = ViewGroup.LayoutParams.WRAP_CONTENT
        mPopup.isModal = true
        mPopup.anchorView = toolbar
        mPopup.setDropDownGravity(Gravity.END)
        // Positions 0, 1 and 2 follow the order of the menu list above, so reordering that list
        // means updating this when.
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

        add(task_btn.throttleClick().subscribe(TaskBtnConsumer(this)))

        add(output_btn.throttleClick().subscribe(OutputBtnConsumer(this)))

        add(batch_close_btn.throttleClick().subscribe {
            hideBatch()
        })

        add(condition_filter_close_btn.throttleClick().subscribe {
            hideConditionFilter()
        })

        add(task_complete_btn.throttleClick().subscribe(TaskCompleteBtnConsumer(this)))

        add(task_timer_btn.throttleClick().subscribe(TaskTimerBtnConsumer(this)))

        add(task_urgent_btn.throttleClick().subscribe(TaskUrgentBtnConsumer(this)))

        add(batch_state_btn.throttleClick().subscribe(BatchStateBtnConsumer(this)))

        add(batch_note_btn.throttleClick().subscribe(BatchNoteBtnConsumer(this)))

        add(select_all_btn.throttleClick().subscribe {
            select_all_btn.isSelected = !select_all_btn.isSelected
            // Selecting all passes one true per current adapter item, so the list matches the data
            // size; deselecting clears every item instead.
            if (select_all_btn.isSelected) mAdapter.setSelectedPosition(mAdapter.data.map { true }
                    .toMutableList())
            else mAdapter.selectAllOrNot(false)
        })
    }
}
