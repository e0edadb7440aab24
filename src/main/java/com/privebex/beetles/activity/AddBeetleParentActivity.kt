/*
 * Collects a beetle's male and female parent details on two pager pages, then sends them on in one
 * of three ways. onCreate reads the intent extras and closes the screen when it gets no single id,
 * no id list and no for-result flag. Otherwise onPostCreate builds two AddBeetleParentFragment
 * pages and wires the tab buttons, the pager and the submit button. The tab buttons follow the
 * pager through their selected states, and other screens can switch pages by posting on the bus
 * under TAG. On submit both fragments are checked, then the pair is posted back, sent as one batch
 * for the id list, or saved for the single id.
 */
package com.privebex.beetles.activity

import android.os.Bundle
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.view.ViewPager
import com.jakewharton.rxbinding3.view.clicks
import com.privebex.beetles.R
import com.privebex.beetles.base.ToneActivity
import com.privebex.beetles.config.Config
import com.privebex.beetles.fragment.AddBeetleParentFragment
import com.privebex.beetles.server.MatterBatchOperate
import com.privebex.beetles.server.ParentSave
import com.privebex.beetles.server.ParentalForm
import com.privebex.beetles.server.Server
import com.privebex.beetles.tool.throttleClick
import com.privebex.beetles.tool.toast
import com.privebex.beetles.tool.warningToast
import com.privebex.beetles.tool.bus.Receiver
import com.privebex.beetles.tool.bus.RxBus
import io.reactivex.Flowable
import io.reactivex.functions.Consumer
import java.util.concurrent.TimeUnit
import kotlinx.android.synthetic.main.activity_add_beetle_parent.*

class AddBeetleParentActivity : ToneActivity() {
    companion object {
        /**
         * Bus key of the page-switch receiver, registered in onPostCreate and removed in
         * onDestroy.
         */
        const val TAG = "com.privebex.beetles.activity.SpeciesModifyActivity"
        const val EXTRA_DATA_ID = "extra_data_id"
        const val EXTRA_DATA_IDS = "extra_data_ids"
        const val EXTRA_DATA_IS_MATTER = "extra_data_is_matter"
        const val EXTRA_DATA_MAN = "extra_data_man"
        const val EXTRA_DATA_UPDATE = "extra_data_update"
        const val EXTRA_DATA_WOMAN = "extra_data_woman"
        const val EXTRA_DATA_FOR_RESULT = "extra_data_for_result"
        /**
         * Bus key on which results go out: a ParentInfo in for-result mode, or true after a batch
         * save succeeds.
         */
        const val TAG_FOR_RESULT = "com.privebex.beetles.activity.AddBeetleParentActivity.tag_for_result"
    }

    internal var mId: String? = null
    internal var mIds: ArrayList<String>? = null
    private var mIsUpdate: Boolean = false
    private var mIsMatter: Boolean = false
    internal var mForResult: Boolean = false
    internal lateinit var mManFragment: AddBeetleParentFragment
    internal lateinit var mWomanFragment: AddBeetleParentFragment

    private lateinit var mAdapter: ParentFragmentPagerAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_beetle_parent)
        toolbar.title = ""
        setSupportActionBar(toolbar)
        toolbar.setNavigationOnClickListener {
            finish()
        }
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setHomeButtonEnabled(true)
        mIsUpdate = intent.getBooleanExtra(EXTRA_DATA_UPDATE, false)
        mForResult = intent.getBooleanExtra(EXTRA_DATA_FOR_RESULT, false)
        mIds = intent.getStringArrayListExtra(EXTRA_DATA_IDS)
        val id = intent.getStringExtra(EXTRA_DATA_ID)
        // With none of the three inputs there is nothing to submit to. Returning here skips
        // onPostCreate, so no views or bus receiver are wired.
        if (id == null && !mForResult && mIds == null) {
            warningToast(this, "没有携带合法的参数，页面即将自动关闭")
            delayBackPressed()
            return
        }
        mId = id
        mIsMatter = intent.getBooleanExtra(EXTRA_DATA_IS_MATTER, false)
        onPostCreate()
    }

    override fun onDestroy() {
        // The page switch receiver holds this screen: it goes with it.
        RxBus.get().unregist(TAG)
        super.onDestroy()
    }

    private fun onPostCreate() {
        // Both tab buttons are throttled, so repeated taps within Config.CLICK_INTERVAL_TIME only
        // switch the page once. Each subscription is handed to add.
        left_btn.clicks().throttleFirst(Config.CLICK_INTERVAL_TIME, TimeUnit.MILLISECONDS).subscribe { view_pager.currentItem = 0 }
                .run { add(this) }
        right_btn.clicks().throttleFirst(Config.CLICK_INTERVAL_TIME, TimeUnit.MILLISECONDS).subscribe { view_pager.currentItem = 1 }
                .run { add(this) }

        // Page 0 shows first, so the left tab starts selected to match it.
        left_btn.isSelected = true

        mManFragment = AddBeetleParentFragment.newInstance(intent.getParcelableExtra(EXTRA_DATA_MAN))
        mWomanFragment = AddBeetleParentFragment.newInstance(intent.getParcelableExtra(EXTRA_DATA_WOMAN))
        val fragments: List<AddBeetleParentFragment> = arrayListOf(mManFragment, mWomanFragment)
        // With only two pages, a limit of 1 keeps both fragments alive, so entered data survives
        // page switches and both can be checked on submit.
        view_pager.offscreenPageLimit = 1
        mAdapter = ParentFragmentPagerAdapter(supportFragmentManager, fragments)
        view_pager.adapter = mAdapter

        view_pager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) = Unit

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) = Unit

            override fun onPageSelected(position: Int) = if (position == 0) {
                leftItemSelect()
            } else {
                rightItemSelect()
            }
        })

        // Another screen can ask this one to switch to the page it needs
        RxBus.get().regist(TAG, object : Receiver<String> {
            override fun receive(flowable: Flowable<String>) {
                flowable.subscribe {
                    // Only this exact string selects the female page. Any other string, empty
                    // included, goes back to the male page.
                    if (it == "com.privebex.beetles.fragment.AddBeetleInfoFragment") {
                        view_pager.currentItem = 1
                    } else {
                        view_pager.currentItem = 0
                    }
                }
            }

        })

        btn.throttleClick().subscribe {
            // The male page is checked first. On failure the pager jumps to the page that failed
            // and nothing is sent.
            if (!mManFragment.checkBeetleParentArgu()) {
                view_pager.currentItem = 0
                return@subscribe
            }
            if (!mWomanFragment.checkBeetleParentArgu()) {
                view_pager.currentItem = 1
                return@subscribe
            }

            with(mManFragment.getBeetleParent()) {
                val manParent = this
                with(mWomanFragment.getBeetleParent()) {
                    val womanParent = this
                    // The branches are taken in priority order: for-result mode wins over an id
                    // list, and the single id is only used when neither applies.
                    if (mForResult) {
                        RxBus.get().post(TAG_FOR_RESULT, ParentInfo(manParent, womanParent))
                        finish()
                    } else if (mIds != null) {
                        // Both parents' fields go in the same order, man first then woman: img,
                        // number, length, weight, channel, parentage, special.
                        common(Server.matterBatchOperating(
                                MatterBatchOperate(4, mIds!!, null,
                                        ParentalForm(manParent.img, manParent.number, manParent.length, manParent.weight, manParent.channel, manParent.parentage, manParent.special,
                                                womanParent.img, womanParent.number, womanParent.length, womanParent.weight, womanParent.channel, womanParent.parentage, womanParent.special)
                                        , null, null)), Consumer {
                            toast(this@AddBeetleParentActivity, "批量处理成功，页面即将关闭")
                            // Tells the listener on TAG_FOR_RESULT that the batch is done. It gets
                            // true here rather than a ParentInfo.
                            RxBus.get().post(TAG_FOR_RESULT, true)
                            delayBackPressed()
                        })
                    } else {
                        // The onCreate guard makes this safe to unwrap: reaching here means
                        // mForResult is false and mIds is null, so an id must have been given.
                        with(mId!!) {
                            addParent(ParentSave(this, manParent.img, manParent.number, manParent.length, manParent.weight, manParent.channel, manParent.parentage, manParent.special,
                                    womanParent.img, womanParent.number, womanParent.length, womanParent.weight, womanParent.channel, womanParent.parentage, womanParent.special))
                        }
                    }
                }
            }
        }.run { add(this) }
    }

    // Saves one parent pair to the server through common. Only on success does it show a message
    // and close the screen after a delay.
    internal fun addParent(parent: ParentSave) {
        common(Server.deliveryRoomParentSave(parent), Consumer {
            toast(this@AddBeetleParentActivity, "亲代信息保存成功，页面即将关闭")
            delayBackPressed()
        })
    }

    private fun leftItemSelect() {
        // Flips both tabs only when the left one is not yet selected, so exactly one stays
        // selected. For example, if left is false and right is true, both flip to left true and
        // right false, and a second call changes nothing.
        if (!left_btn.isSelected) {
            left_btn.isSelected = !left_btn.isSelected
            right_btn.isSelected = !right_btn.isSelected
        }
    }

    private fun rightItemSelect() {
        if (!right_btn.isSelected) {
            left_btn.isSelected = !left_btn.isSelected
            right_btn.isSelected = !right_btn.isSelected
        }
    }

    private class ParentFragmentPagerAdapter(manager: FragmentManager, fragments: List<AddBeetleParentFragment>) : FragmentPagerAdapter(manager) {
        private var mFragments: List<AddBeetleParentFragment> = fragments
        /**
         * The position is an index into the list, 0 for the male page and 1 for the female page.
         */
        override fun getItem(position: Int): AddBeetleParentFragment {
            return mFragments[position]
        }

        override fun getCount(): Int {
            return mFragments.size
        }
    }

    // The pair posted on TAG_FOR_RESULT in for-result mode, built from both fragments' checked
    // data.
    open class ParentInfo(val manParent: AddBeetleParentFragment.BeetleParent, val womanParent: AddBeetleParentFragment.BeetleParent)
}
