package com.privebex.beetles.activity

import android.animation.Animator
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.AppCompatButton
import android.support.v7.widget.AppCompatImageView
import android.support.v7.widget.AppCompatTextView
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.widget.LinearLayout

import com.afollestad.materialdialogs.MaterialDialog
import com.jakewharton.rxbinding3.view.clicks
import com.privebex.beetles.GlideApp
import com.privebex.beetles.R
import com.privebex.beetles.base.ToneActivity
import com.privebex.beetles.base.refresh.DspRefreshWaiter
import com.privebex.beetles.server.DeliveryRoom
import com.privebex.beetles.server.DeliveryRoomAdd
import com.privebex.beetles.server.Server
import com.privebex.beetles.tool.Constance
import com.privebex.beetles.tool.dip2px
import com.privebex.beetles.tool.warningToast
import com.privebex.beetles.tool.bus.Receiver
import com.privebex.beetles.tool.bus.RxBus
import com.privebex.beetles.util.Dates
import com.privebex.beetles.util.GlideRoundTransform
import com.privebex.beetles.view.PrivebexRecyclerView

import io.reactivex.Flowable
import io.reactivex.functions.Consumer

import java.text.DecimalFormat
import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.dialog_delivery_room_add.view.*

@SuppressLint("SetTextI18n")
class DeliveryRoomManagerActivity : ToneActivity() {

    private lateinit var mSpeciesId: String

    private var mRoomId: String? = null

    private var mType: Int? = null

    private var mOutput: Boolean? = null

    private lateinit var mDspRefreshWaiter: DspRefreshWaiter<DeliveryRoom, DeliveryRoomBean>

    private lateinit var mAdapter: SpeciesDetailAdapter

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)

        // mSpeciesId must be assigned before this runs, or the lateinit access throws.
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

        findViewById<PrivebexRecyclerView>(R.id.recycler_view).setEmptyView(R.layout.layout_empty)
        findViewById<PrivebexRecyclerView>(R.id.recycler_view).layoutManager = LinearLayoutManager(this)
        mAdapter = SpeciesDetailAdapter(this)
        findViewById<PrivebexRecyclerView>(R.id.recycler_view).adapter = mAdapter
        findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout).setColorSchemeResources(R.color.colorPrimary)

        mDspRefreshWaiter =
                object : DspRefreshWaiter<DeliveryRoom, DeliveryRoomBean>(
                    findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout),
                    findViewById<PrivebexRecyclerView>(R.id.recycler_view)
                ) {

                    override fun doRefresh(page: Int): Flowable<List<DeliveryRoom>> {

                        // Pages hold 20 rows; a response without data throws on the !! unwrap.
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

                        return DeliveryRoomBean(1, e)

                    }

                    // Reloads from page 1 in a single request of size rows instead of page by
                    // page.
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

        // This tag must match the one in onDestroy exactly, or the receiver stays registered after
        // the activity is gone.
        RxBus.get().regist(
            "com.privebex.beetles.activity.DeliveryRoomManagerActivity_TAG_AUTO_REFRESH",
            Receiver<Any> {
                mDspRefreshWaiter.autoRefresh()
            }
        )

    }

    override fun onDestroy() {

        // Unregistered before super.onDestroy so no auto-refresh reaches this activity during
        // teardown.
        RxBus.get().unregist("com.privebex.beetles.activity.DeliveryRoomManagerActivity_TAG_AUTO_REFRESH")

        super.onDestroy()
    }

    private fun batchMatter() {

        showBatch()

    }

    interface AnimationEndListener {
        fun onAnimationEnd()
    }

    private class SimpleAnimationEndListener : AnimationEndListener {
        override fun onAnimationEnd() {
        }
    }

    private fun showConditionFilter(listener: AnimationEndListener= SimpleAnimationEndListener()) {

        if (findViewById<LinearLayout>(R.id.batch_layout).height == 0) {

            showBottomLayout(findViewById<LinearLayout>(R.id.condition_filter_layout), listener)

        } else {

            // The batch and filter panels never show together; the filter opens only once the
            // batch panel has finished hiding.
            hideBatch(object : AnimationEndListener {

                override fun onAnimationEnd() {

                    showBottomLayout(findViewById<LinearLayout>(R.id.condition_filter_layout), listener)

                }

            })

        }

    }

    private fun hideConditionFilter(listener: AnimationEndListener= SimpleAnimationEndListener()) {

        hideBottomLayout(findViewById<LinearLayout>(R.id.condition_filter_layout), listener)

    }

    private fun showBatch(listener: AnimationEndListener= SimpleAnimationEndListener()) {

        if (findViewById<LinearLayout>(R.id.condition_filter_layout).height == 0) {

            showBottomLayout(findViewById<LinearLayout>(R.id.batch_layout), object : AnimationEndListener {

                override fun onAnimationEnd() {

                    mAdapter.showCheckBox(true)

                    listener.onAnimationEnd()
                }

            })

        } else {

            // Checkboxes appear only after the filter panel has hidden and the batch panel has
            // finished sliding in.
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

    private fun hideBatch(listener: AnimationEndListener= SimpleAnimationEndListener()) {

        hideBottomLayout(findViewById<LinearLayout>(R.id.batch_layout), object : AnimationEndListener {

            override fun onAnimationEnd() {

                // Clears the selection and the select-all button before the checkboxes go, so no
                // hidden rows stay selected.
                mAdapter.selectAllOrNot(false, false)

                findViewById<AppCompatButton>(R.id.select_all_btn).isSelected = false

                mAdapter.showCheckBox(false)

                listener.onAnimationEnd()

            }

        })

    }

    fun showBottomLayout(view: View, listener: AnimationEndListener= SimpleAnimationEndListener()) {

        // A non-zero height means the panel is already shown, so this returns and the listener is
        // never called.
        if (view.height != 0) {
            return
        }

        val startHeight = dip2px(220)

        val animator = ObjectAnimator.ofFloat(view, "translationY", startHeight.toFloat(), 0f).setDuration(400)
        animator.interpolator = DecelerateInterpolator()

        animator.addListener(object : Animator.AnimatorListener {

            override fun onAnimationStart(animation: Animator) {

                // The parent must hand out MarginLayoutParams, or this cast throws.
                val layoutParams = view.layoutParams as ViewGroup.MarginLayoutParams

                layoutParams.apply {

                    height = startHeight
                    // Height plus a negative margin of the same size nets to zero space at the
                    // start, so the list is not pushed up before the panel slides in.
                    bottomMargin = -startHeight

                }

                (view as LinearLayout).layoutParams = layoutParams

            }

            override fun onAnimationEnd(animation: Animator) {

                val layoutParams = view.layoutParams as ViewGroup.MarginLayoutParams

                layoutParams.apply {

                    // Dropping the margin only at the end lets the full 220dp panel take its space
                    // once it has slid into place.
                    bottomMargin = 0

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

    private fun hideBottomLayout(view: View, listener: AnimationEndListener= SimpleAnimationEndListener()) {

        val startHeight = dip2px(220)

        // Only a panel laid out at exactly 220dp counts as shown; any other height returns without
        // calling the listener, so chained callbacks do not run.
        if (view.height != startHeight) {
            return
        }

        val animator = ObjectAnimator.ofFloat(view, "translationY", 0f, startHeight.toFloat()).setDuration(400)
        animator.interpolator = DecelerateInterpolator()

        animator.addListener(object : Animator.AnimatorListener {

            override fun onAnimationStart(animation: Animator) {

            }

            override fun onAnimationEnd(animation: Animator) {

                val layoutParams = view.layoutParams as ViewGroup.MarginLayoutParams

                layoutParams.apply {

                    // Height 0 is the hidden marker that showBottomLayout and the show methods
                    // test; translationY stays at 220dp, which is where the next show starts from
                    // anyway.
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

        // Pads to at least two digits, so 7 shows as "07" and 123 stays "123".
        contentView.number_tv.setText(DecimalFormat("00").format(number))

        val dialog = MaterialDialog.Builder(this).customView(contentView, false).show()

        add(contentView.num_minus_iv.clicks().subscribe(Consumer {

            // Blank or non-numeric text counts as 0.
            val num = contentView.num_edt.editableText.toString().toIntOrNull() ?: 0

            // Never steps below 0.
            if (num > 0) {
                contentView.num_edt.setText((num - 1).toString())
            }

        }))

        add(contentView.num_add_iv.clicks().subscribe(Consumer {

            val num = contentView.num_edt.editableText.toString().toIntOrNull() ?: 0

            contentView.num_edt.setText((num + 1).toString())

        }))

        // Taps within 200ms of the last accepted one are dropped, so one press does not send the
        // request twice.
        add(contentView.btn.clicks().throttleFirst(200, TimeUnit.MILLISECONDS).subscribe(Consumer {

            // The toInt calls below throw on non-numeric text, so they run only once this check
            // has passed.
            if (!checkAddDeliveryRoomArgus(contentView)) {
                return@Consumer
            }

            // room numbers go up to 999, starting from the next free number
            if (contentView.num_edt.editableText.toString().toInt() > 1000 - number) {

                // For example, with number 990 at most 10 rooms may be added.
                warningToast("最大生成个数999个,当前最值为${1000 - number}")

                return@Consumer
            }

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

}
