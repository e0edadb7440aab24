package com.privebex.beetles.activity

import android.annotation.SuppressLint
import android.support.v4.content.ContextCompat
import android.support.v7.widget.AppCompatButton
import android.support.v7.widget.AppCompatTextView
import android.view.View
import android.view.ViewGroup
import com.github.mikephil.charting.charts.HorizontalBarChart
import com.github.mikephil.charting.data.BarEntry
import com.privebex.beetles.R
import com.privebex.beetles.base.RxRequestCommon
import com.privebex.beetles.base.ToneActivity
import com.privebex.beetles.cache.Cache
import com.privebex.beetles.server.AdultData
import com.privebex.beetles.server.Data
import com.privebex.beetles.server.DeliveryRoom
import com.privebex.beetles.server.LarvaData
import com.privebex.beetles.server.Server
import com.privebex.beetles.tool.throttleClick
import com.wajahatkarim3.easyflipview.EasyFlipView
import io.reactivex.functions.Consumer
import razerdp.basepopup.BasePopupWindow

/**
 * The count labels below are built by string templates in code, so the lint warning about
 * concatenated text is suppressed for the whole class.
 */
@SuppressLint("SetTextI18n")
class DeliveryRoomManagerActivity : ToneActivity() {

    companion object

    /**
     * Binds the overview popup for one delivery room. It fills live counts from the preloaded pair
     * and fetches dead counts itself. The selected type fields belong to this instance, so they
     * survive if the same callback shows the popup again.
     */
    class DataOverviewCallback(
        val data: DeliveryRoom,
        private val selectView: AppCompatButton,
        private val beetlsData: Pair<Data<AdultData>, Data<LarvaData>>
    ) : BasePopupWindow.OnDismissListener(),
        BasePopupWindow.OnBeforeShowCallback {

        /**
         * Both label maps must be assigned before onBeforeShow reaches setData, or lateinit access
         * throws. Their keys must match the bar x positions used below (10F, 20F, ...).
         */
        internal lateinit var mLarvaMap: Map<Float, String>
        internal lateinit var mAdultMap: Map<Float, String>
        /**
         * 0 means no button chosen yet. Clicks set 1-based values, so 1 is the overview button.
         */
        private var mAdultType = 0
        private var mLarvaType = 0
        private lateinit var mAdultBtns: Array<AppCompatButton>
        private lateinit var mLarvaBtns: Array<AppCompatButton>
        private lateinit var alive_adult_layout: ViewGroup
        internal lateinit var alive_adult_bar_chart: HorizontalBarChart
        internal lateinit var adult_alive_total_num_tv: AppCompatTextView
        private lateinit var adult_alive_switch_btn: AppCompatButton
        private lateinit var adult_dead_switch_btn: AppCompatButton
        private lateinit var adult_overview_btn: AppCompatButton
        private lateinit var adult_fcrouching_btn: AppCompatButton
        private lateinit var adult_mcrouching_btn: AppCompatButton
        private lateinit var adult_feating_btn: AppCompatButton
        private lateinit var adult_meating_btn: AppCompatButton
        private lateinit var dead_adult_bar_chart: HorizontalBarChart
        private lateinit var dead_adult_layout: ViewGroup
        private lateinit var larva_flip_view: EasyFlipView
        private lateinit var adult_flip_view: EasyFlipView


        private lateinit var larva_l2_btn: AppCompatButton
        private lateinit var larva_l3_btn: AppCompatButton
        private lateinit var larva_front_btn: AppCompatButton
        private lateinit var larva_pupa_btn: AppCompatButton
        internal lateinit var larva_alive_total_num_tv: AppCompatTextView
        private lateinit var larva_alive_switch_btn: AppCompatButton
        private lateinit var larva_overview_btn: AppCompatButton
        private lateinit var dead_larva_bar_chart: HorizontalBarChart
        private lateinit var dead_larva_layout: ViewGroup
        internal lateinit var alive_larva_bar_chart: HorizontalBarChart
        private lateinit var alive_larva_layout: ViewGroup
        private lateinit var larva_dead_switch_btn: AppCompatButton
        private lateinit var adult_dead_total_num_tv: AppCompatTextView
        private lateinit var larva_dead_total_num_tv: AppCompatTextView
        internal var mRxCommon: RxRequestCommon? = null

        /**
         * A null content view throws at once. Returning true lets the popup go on to show.
         */
        override fun onBeforeShow(content: View?, anchorView: View?, hasShowAnimate: Boolean): Boolean {
            content ?: throw NullPointerException()
            mRxCommon = RxRequestCommon(content.context)
            // Marks the anchor button as selected while the popup is up.
            selectView.isSelected = true
            val title: AppCompatTextView = content.findViewById(R.id.title_tv)
            title.text = data.number
            adult_flip_view = content.findViewById(R.id.adult_flip_view)
            larva_flip_view = content.findViewById(R.id.larva_flip_view)

            alive_adult_layout = adult_flip_view.findViewById(R.id.alive_adult_layout)
            dead_adult_layout = adult_flip_view.findViewById(R.id.dead_adult_layout)
            alive_larva_layout = larva_flip_view.findViewById(R.id.alive_larva_layout)
            dead_larva_layout = larva_flip_view.findViewById(R.id.dead_larva_layout)

            // Each face layout contains its own view with the id bar_chart. Searching from the
            // face's parent is what tells the four charts apart.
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
                mRxCommon?.add(button.throttleClick().subscribe {
                    // Turns the array position into a 1-based type: overview is 1, fcrouching 2,
                    // ... meating 5.
                    mAdultType = mAdultBtns.indexOf(button) + 1
                    selectBtn(mAdultType, mAdultBtns)
                })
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
            // instance, which is 0 on a fresh one.
            selectBtn(mLarvaType, mLarvaBtns)
            mLarvaBtns.forEach { button ->
                mRxCommon?.add(button.throttleClick().subscribe {
                    // Same 1-based mapping: overview is 1, l2 2, l3 3, front 4, pupa 5.
                    mLarvaType = mLarvaBtns.indexOf(button) + 1
                    selectBtn(mLarvaType, mLarvaBtns)
                })
            }


            // Charts are configured before any data is set, including data arriving later from the
            // two requests below.
            initBar(alive_adult_bar_chart)
            initBar(dead_adult_bar_chart)
            initBar(alive_larva_bar_chart)
            initBar(dead_larva_bar_chart)

            selectBtn(mAdultType, mAdultBtns)


            // Live adult bars are drawn here only when the stored type is 1, using data already
            // loaded. A null data field throws.
            if (mAdultType == 1) {
                val adult = beetlsData.first.data!!
                adult_alive_total_num_tv.text = "现有活体总数：${adult.totalNumber}只"
                val values = ArrayList<BarEntry>()
                // X values step down by 10 so the bars keep a fixed order. Each x is a key into
                // mAdultMap for its label.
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
                val larva = beetlsData.second.data!!

                larva_alive_total_num_tv.text = "现有活体总数：${larva.totalNumber}只"

                val values = ArrayList<BarEntry>()
                // Six larva stages use x 60 down to 10, and each x is a key into mLarvaMap.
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

            // The dead charts load asynchronously. Their views were all bound above, so the
            // callbacks can write to them. A null data field in the response throws.
            mRxCommon?.request(Server.deliveryRoomAdultData(data.id, 2),
                Consumer {
                    val adult = it.data!!

                    // The shown total adds sold animals to the total, for example 12 + 3 gives 15.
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

            // Each face of a flip view has its own switch button, and both flip the same view.
            // Either one shows the other face, alive or dead.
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
    }



}
