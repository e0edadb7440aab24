package com.privebex.beetles.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.support.v7.widget.AppCompatButton
import android.support.v7.widget.AppCompatImageView
import android.support.v7.widget.AppCompatTextView
import android.view.View
import android.view.ViewGroup
import com.afollestad.materialdialogs.MaterialDialog
import com.github.mikephil.charting.charts.HorizontalBarChart
import com.privebex.beetles.GlideApp
import com.privebex.beetles.R
import com.privebex.beetles.base.RxRequestCommon
import com.privebex.beetles.base.ToneActivity
import com.privebex.beetles.fragment.AddBeetleParentFragment
import com.privebex.beetles.server.AdultData
import com.privebex.beetles.server.BeetleParent
import com.privebex.beetles.server.Data
import com.privebex.beetles.server.DeliveryRoom
import com.privebex.beetles.server.LarvaData
import com.privebex.beetles.server.RoomNoteInfo
import com.privebex.beetles.tool.Constance
import com.privebex.beetles.tool.navigateTo
import com.privebex.beetles.tool.throttleClick
import com.privebex.beetles.util.GlideRoundTransform
import com.wajahatkarim3.easyflipview.EasyFlipView
import razerdp.basepopup.BasePopupWindow

/**
 * Lint's SetTextI18n warning is suppressed because texts are built by joining values with units,
 * such as "mm" and "g".
 */
@SuppressLint("SetTextI18n")
class DeliveryRoomManagerActivity : ToneActivity() {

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

        private lateinit var mRxCommon: RxRequestCommon

        override fun onBeforeShow(
            contentView: View?,
            anchorView: View?,
            hasShowAnimate: Boolean
        ): Boolean {

            // The content view must be non-null here, or this throws before anything is bound.
            val context = contentView!!.context

            // A new RxRequestCommon is created on every show, and onDismiss clears it. Because it
            // is lateinit, dismissing before the first show would throw.
            mRxCommon = RxRequestCommon(contentView.context)
            // This is paired with the reset in onDismiss, so the button stays selected only while
            // the popup is open.
            selectView.isSelected = true

            contentView.findViewById<AppCompatTextView>(R.id.title_tv).text = bean.number
            contentView.findViewById<AppCompatTextView>(R.id.man_number_tv).text = data.manNumber
            GlideApp.with(context).load(data.manImg).transform(GlideRoundTransform(Constance.rectCornerRadius))
                .into(contentView.findViewById<AppCompatImageView>(R.id.man_img_ic))
            // A blank value still shows the unit behind a dash. For example, "35" shows as "35mm"
            // and "" shows as "-mm".
            contentView.findViewById<AppCompatTextView>(R.id.man_length_tv).text =
                if (data.manLength.isNotBlank()) "${data.manLength}mm" else "-mm"
            contentView.findViewById<AppCompatTextView>(R.id.man_weight_tv).text =
                if (data.manWeight.isNotBlank()) "${data.manWeight}g" else "-g"
            // A blank channel or parentage shows a bare "-".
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

            // The click subscription goes into mRxCommon so the clear in onDismiss releases it. A
            // throttled click is meant to avoid launching the edit screen twice.
            mRxCommon.add(contentView.findViewById<AppCompatTextView>(R.id.update_btn).throttleClick().subscribe {
                val intent = Intent(activity, AddBeetleParentActivity::class.java)
                // The room id and the update flag travel with both parents' current values.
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
                // Dismissing runs onDismiss, which clears the click subscription and deselects the
                // button.
                popupWindow.dismiss()
            })

            // Returning true lets the popup go on to show.
            return true
        }

        /**
         * This undoes onBeforeShow: subscriptions are cleared and the button is deselected.
         */
        override fun onDismiss() {
            mRxCommon.clear()
            selectView.isSelected = false
        }
    }

    /**
     * The handler gets the dialog and an RxRequestCommon so it can run its request and close the
     * dialog itself.
     */
    interface RoomNoteActionListener {
        fun onAction(dialog: MaterialDialog, rxCommon: RxRequestCommon, noteInfo: RoomNoteInfo)
    }

    /**
     * 产卵室成虫幼虫情况详情
     */
    class DataOverviewCallback(
        val data: DeliveryRoom,
        private val selectView: AppCompatButton,
        private val beetlsData: Pair<Data<AdultData>?, Data<LarvaData>?>,
    ) : BasePopupWindow.OnDismissListener(),
        BasePopupWindow.OnBeforeShowCallback {

        private lateinit var adult_flip_view: EasyFlipView
        private lateinit var adult_overview_btn: AppCompatButton
        private lateinit var adult_feating_btn: AppCompatButton
        private lateinit var adult_meating_btn: AppCompatButton
        private lateinit var adult_fcrouching_btn: AppCompatButton
        private lateinit var adult_mcrouching_btn: AppCompatButton
        private lateinit var adult_alive_total_num_tv: AppCompatTextView
        private lateinit var adult_alive_switch_btn: AppCompatButton
        private lateinit var alive_adult_bar_chart: HorizontalBarChart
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
        private lateinit var larva_alive_total_num_tv: AppCompatTextView
        private lateinit var larva_alive_switch_btn: AppCompatButton
        private lateinit var alive_larva_bar_chart: HorizontalBarChart
        private lateinit var alive_larva_layout: ViewGroup
        private lateinit var larva_dead_total_num_tv: AppCompatTextView
        private lateinit var larva_dead_switch_btn: AppCompatButton
        private lateinit var dead_larva_bar_chart: HorizontalBarChart
        private lateinit var dead_larva_layout: ViewGroup
        private lateinit var mRxCommon: RxRequestCommon

        /**
         * Each Float key, spaced 10 apart from 60 down to 10, maps to one larva stage label. Keys
         * must stay unique, because a put with an existing key replaces the label.
         */
        internal var mLarvaMap: MutableMap<Float, String> = HashMap<Float, String>().apply {
            put(60f, "卵")
            put(50f, "L1")
            put(40f, "L2")
            put(30f, "L3")
            put(20f, "前蛹")
            put(10f, "蛹")
        }

        /**
         * This uses the same scheme for adults, with four labels keyed from 40 down to 10.
         */
        internal var mAdultMap: MutableMap<Float, String> = HashMap<Float, String>().apply {
            put(40f, "蛰伏公")
            put(30f, "蛰伏母")
            put(20f, "进食公")
            put(10f, "进食母")
        }

        private var mAdultCustomMap: MutableMap<Float, String> = HashMap()
        private var mLarvaCustomMap: MutableMap<Float, String> = HashMap()
        private var mAdultType = 1
        private var mLarvaType = 1
        private var mAdultBtns = emptyArray<AppCompatButton>()
        private var mLarvaBtns = emptyArray<AppCompatButton>()

        override fun onBeforeShow(
            contentView: View?,
            anchorView: View?,
            hasShowAnimate: Boolean
        ): Boolean {
            return true
        }

        override fun onDismiss() {
        }
    }

}
