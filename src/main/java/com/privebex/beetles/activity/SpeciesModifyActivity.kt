/*
 * Screen for adding a new beetle species or editing an existing one, using two pager pages:
 * species info first, then life-habit tasks. An intent extra holding a species id switches it to
 * edit mode. In that mode the species is fetched first and its fields are handed to both fragments
 * through RxTaxi before the pager is built. Each fragment reports completion over RxBus. The info
 * result moves the pager to the task page, and the task result triggers the save request. All bus
 * and taxi registrations are keyed by fragment class names and are removed in onDestroy.
 */
package com.privebex.beetles.activity

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.view.ViewPager
import com.privebex.beetles.R
import com.privebex.beetles.base.ToneActivity
import com.privebex.beetles.base.ToneFragment
import com.privebex.beetles.fragment.AddBeetleInfoFragment
import com.privebex.beetles.fragment.AddBeetleTaskFragment
import com.privebex.beetles.server.Data
import com.privebex.beetles.server.Server
import com.privebex.beetles.server.Species
import com.privebex.beetles.server.SpeciesAdd
import com.privebex.beetles.tool.warningToast
import com.privebex.beetles.tool.toast
import com.privebex.beetles.tool.throttleClick
import com.privebex.beetles.tool.bus.Receiver
import com.privebex.beetles.tool.bus.RxBus
import com.privebex.beetles.tool.taxi.RxTaxi
import com.privebex.beetles.tool.taxi.Transmitter
import io.reactivex.Flowable
import io.reactivex.functions.Consumer
import kotlinx.android.synthetic.main.activity_species_modify.*

class SpeciesModifyActivity : ToneActivity() {
    // Set from the extra keyed by TAG, or in edit mode from the fetched species' classifyId. It is
    // sent with the save request and posted back under TAG after a successful save.
    private lateinit var mClassifyId: String
    // A non-null value means edit mode (see isUpdate) and is sent as the id of the saved record.
    private var mSpeciesId: String? = null
    // Filled by the RxBus receiver when the info page reports completion; speciesAdd checks it
    // before saving.
    internal var mBeetleInfo: AddBeetleInfoFragment.BeetleInfo? = null
    // Filled by the task page's RxBus receiver just before speciesAdd runs.
    internal var mBeetleTask: AddBeetleTaskFragment.BeetleTask? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_species_modify)

        // toolbar设置
        toolbar.title = ""
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setHomeButtonEnabled(true)
        toolbar.setNavigationOnClickListener { finish() }

        // The classify id travels under the TAG key, the same string later used as the RxBus topic
        // for the success post.
        val classifyId = intent.getStringExtra(TAG)
        classifyId?.apply { mClassifyId = this }
        val speciesId = intent.getStringExtra(EXTRA_SPECIES_ID)
        speciesId?.apply { mSpeciesId = this }

        // Either id is enough to continue; with only a species id, the classify id is taken from
        // the fetched species.
        if (classifyId == null && speciesId == null) {
            // 都没有id参数
            warningToast(this, "没有携带合法的参数，页面即将自动关闭")
            delayBackPressed()
            return
        }

        if (isUpdate()) {
            title_tv.text = "修改物种"
        }

        onPostCreate()
    }

    private fun onPostCreate() {
        // 信息选中按钮的点击事件
        add(info_btn.throttleClick().subscribe {
            // 选中左按钮
            view_pager.currentItem = 0
        })

        // The pager opens on page 0, and the select helpers flip both buttons together, so this
        // sets the starting state they toggle from.
        info_btn.isSelected = true

        // In edit mode the pager is built only after the fetch returns, so the Transmitters are
        // already registered when the fragments are created.
        if (isUpdate()) {
            // 如果是更新物种，初始化数据
            common(
                    Server.speciesGet(mSpeciesId!!),
                    Consumer<Data<Species>> { res ->
                        res.data?.apply {
                            // 赋值classifyId
                            mClassifyId = classifyId

                            // 把数据转发给子fragment
                            RxTaxi.get().registIfAbsent(AddBeetleInfoFragment::class.qualifiedName!!, object : Transmitter<Any> {
                                // Emits one BeetleInfo built from the fetched species for the info
                                // fragment registered under this key.
                                override fun transmit(): Flowable<Any> {
                                    return Flowable.just(AddBeetleInfoFragment.BeetleInfo(
                                            chineseName,
                                            englishName,
                                            originPlace,
                                            imgUrl,
                                            planBreeding,
                                            plannedPopulation
                                    ))
                                }
                            })
                            RxTaxi.get().registIfAbsent(AddBeetleTaskFragment::class.qualifiedName!!, object : Transmitter<Any> {
                                override fun transmit(): Flowable<Any> {
                                    // Emits one BeetleTask built from the fetched task fields for
                                    // the task fragment.
                                    return Flowable.just(AddBeetleTaskFragment.BeetleTask(
                                            egg,
                                            larvaCheck,
                                            pupa,
                                            adultSleep,
                                            adultFood,
                                            deliveryRoom
                                    ))
                                }
                            })

                            // This call sits inside res.data?.apply, so a response without data
                            // leaves the pager unbuilt.
                            loadContainer()
                        }
                    }
            )
        } else {
            loadContainer()
        }

    }

    private fun isUpdate() = mSpeciesId != null

    /**
     * 加载容器
     */
    private fun loadContainer() {
        // viewpager加载内容
        val infos: List<ToneFragment> = listOf(
                AddBeetleInfoFragment(),
                AddBeetleTaskFragment()
        )
        // With two pages, a limit of 1 keeps the other fragment alive, so its entered state
        // survives switching pages.
        view_pager.offscreenPageLimit = 1
        view_pager.adapter = ClassifyFragmentPagerAdapter(supportFragmentManager, infos)

        view_pager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            // Keeps the two header buttons in step with swipes as well as button taps.
            override fun onPageSelected(position: Int) {
                when (position) {
                    0 -> leftItemSelect()
                    else -> rightItemSelect()
                }
            }

            override fun onPageScrollStateChanged(state: Int) {
            }

        })

        // 注册物种信息或生活习性填写完成事件
        RxBus.get().regist(AddBeetleInfoFragment::class.qualifiedName!!, object : Receiver<AddBeetleInfoFragment.BeetleInfo> {
            override fun receive(flowable: Flowable<AddBeetleInfoFragment.BeetleInfo>) {
                // Finishing the info page moves the user to the task page and keeps its result for
                // the later save.
                flowable.subscribe {
                    view_pager.currentItem = 1
                    mBeetleInfo = it
                }
            }
        })
        RxBus.get().regist(AddBeetleTaskFragment::class.qualifiedName!!, object : Receiver<AddBeetleTaskFragment.BeetleTask> {
            override fun receive(flowable: Flowable<AddBeetleTaskFragment.BeetleTask>) {
                // The task result is stored before speciesAdd so the save sees it; each task
                // completion sends a new save request.
                flowable.subscribe {
                    mBeetleTask = it
                    speciesAdd()
                }
            }
        })
    }

    // Both mBeetleTask and mBeetleInfo must already be set. This runs when the task page reports
    // completion; an info page not yet completed is shown again first.
    internal fun speciesAdd() {
        // If the info page has not reported yet, the user is sent back to page 0 and nothing is
        // saved.
        if (mBeetleInfo == null) {
            warningToast(this, "请先完善物种信息")
            view_pager.currentItem = 0
            return
        }
        // The nested run blocks put both results in scope, so their properties can be used
        // unqualified in the request below.
        mBeetleTask!!.run {
            mBeetleInfo!!.run {
                // id is null for a new species, and speciesSave receives isUpdate() to choose
                // between adding and updating.
                val add = SpeciesAdd(
                        id = mSpeciesId,
                        egg = egg,
                        larvaCheck = larvaCheck,
                        pupa = pupa,
                        adultSleep = adultSleep,
                        adultFood = adultFood,
                        deliveryRoom = deliveryRoom,
                        classifyId = mClassifyId,
                        chineseName = chineseName,
                        englishName = englishName,
                        originPlace = originPlace,
                        imgUrl = imgUrl,
                        planBreeding = planBreeding,
                        plannedPopulation = plannedPopulation
                )

                common(
                        Server.speciesSave(add, isUpdate()),
                        Consumer<Data<Void>> {
                            toast(this@SpeciesModifyActivity, "${if (isUpdate()) "修改" else "新增"}成功，页面即将关闭")
                            // Posts the classify id under TAG, so any receiver registered for that
                            // topic learns which classification changed.
                            RxBus.get().post(TAG, mClassifyId)
                            delayBackPressed()
                        }
                )
            }
        }
    }

    /**
     * 选中左按钮
     */
    private fun leftItemSelect() {
        // The buttons flip only when this one is not already selected, so selecting the current
        // page again changes nothing.
        if (!info_btn.isSelected) {
            info_btn.isSelected = !info_btn.isSelected
            task_btn.isSelected = !task_btn.isSelected
        }
    }

    /**
     * 选中右按钮
     */
    private fun rightItemSelect() {
        if (!task_btn.isSelected) {
            info_btn.isSelected = !info_btn.isSelected
            task_btn.isSelected = !task_btn.isSelected
        }
    }

    // Removes the receivers and transmitters under the same class-name keys used to register them,
    // so none outlive the activity.
    override fun onDestroy() {
        // 取消各种rxbus
        RxBus.get().unregist(AddBeetleInfoFragment::class.qualifiedName!!)
        RxBus.get().unregist(AddBeetleTaskFragment::class.qualifiedName!!)
        RxTaxi.get().unregist(AddBeetleInfoFragment::class.qualifiedName!!)
        RxTaxi.get().unregist(AddBeetleTaskFragment::class.qualifiedName!!)

        super.onDestroy()
    }

    // Returns the fixed fragment instances created in loadContainer instead of creating new ones
    // per position.
    private class ClassifyFragmentPagerAdapter(manager: FragmentManager, fragments: List<Fragment>) : FragmentPagerAdapter(manager) {
        private var mFragments = fragments
        override fun getItem(position: Int): Fragment {
            return mFragments[position]
        }

        override fun getCount(): Int {
            return mFragments.size
        }
    }

    companion object {
        /**
         * Serves as both the intent extra key for the classify id and the RxBus topic for the
         * success post.
         */
        const val TAG = "com.privebex.beetles.activity.SpeciesModifyActivity"
        /**
         * Intent extra key for the species id; its presence selects edit mode.
         */
        const val EXTRA_SPECIES_ID = "extra_species_id"
    }
}
