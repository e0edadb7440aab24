/*
 * Shows species in tabbed pages, one page per classify, and lets the user add species, add or
 * delete classifies, and scan codes. onPostCreate loads the classify list from Server into
 * mClassifies, then builds a SectionsPagerAdapter over that same list and binds it to the pager
 * and tabs. Until that first response arrives mSectionsPagerAdapter is null, so actions that need
 * it call showWaiting instead. Deleting classifies reloads the list and replaces the adapter;
 * adding one appends to the shared list and notifies the existing adapter. Two RxBus receivers
 * refresh page fragments and are unregistered in onDestroy.
 */
package com.privebex.beetles.activity

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentStatePagerAdapter
import android.support.v4.content.ContextCompat
import android.support.v7.widget.ListPopupWindow
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.widget.LinearLayout

import com.afollestad.materialdialogs.MaterialDialog
import com.privebex.beetles.R
import com.privebex.beetles.adapter.MenuPopupAdapter
import com.privebex.beetles.adapter.MenuPopupBean
import com.privebex.beetles.base.ToneActivity
import com.privebex.beetles.fragment.SpeciesFragment
import com.privebex.beetles.server.ClassifyInvite
import com.privebex.beetles.server.ClassifyInvitePage
import com.privebex.beetles.server.Data
import com.privebex.beetles.server.Server
import com.privebex.beetles.tool.dip2px
import com.privebex.beetles.tool.navigateForResult
import com.privebex.beetles.tool.navigateTo
import com.privebex.beetles.tool.throttleClick
import com.privebex.beetles.tool.toast
import com.privebex.beetles.tool.warningToast
import com.privebex.beetles.tool.bus.Receiver
import com.privebex.beetles.tool.bus.RxBus
import com.tbruyelle.rxpermissions2.RxPermissions
import com.yzq.zxinglibrary.android.CaptureActivity

import io.reactivex.Flowable
import io.reactivex.functions.Consumer

import kotlinx.android.synthetic.main.activity_species.*

class SpeciesActivity : ToneActivity() {

    // Set in onCreate through initMenuPopupWindow, before the options menu can call show on it.
    private lateinit var mPopup: ListPopupWindow

    // Null until the first classify list response; each replacement wraps the mClassifies list
    // current at that time.
    var mSectionsPagerAdapter: SectionsPagerAdapter? = null

    // The same list object is handed to the adapter, so items added here show up after
    // notifyDataSetChanged; a reload replaces it with a new list.
    var mClassifies: MutableList<ClassifyInvite> = mutableListOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_species)
        toolbar.title = ""
        setSupportActionBar(toolbar)
        toolbar.setNavigationOnClickListener { finish() }
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setHomeButtonEnabled(true)
        initMenuPopupWindow()
    }

    private fun initMenuPopupWindow() {
        mPopup = ListPopupWindow(this)
        // The row order must match MENU_ADD_SPECIES_POSITION (0) and
        // MENU_DELETE_SPECIES_CLASSIFY_POSITION (1), because the click listener dispatches on the
        // row position.
        mPopup.setAdapter(MenuPopupAdapter(this, listOf(
                MenuPopupBean(R.mipmap.ic_menu_add, "新增物种"),
                MenuPopupBean(R.mipmap.ic_menu_batch, "删除分类")
        )))
        // 160 is in dp and is converted to pixels for the current screen density.
        mPopup.width = this.dip2px(160)
        mPopup.height = ListPopupWindow.WRAP_CONTENT
        mPopup.isModal = true
        mPopup.anchorView = toolbar
        mPopup.setDropDownGravity(Gravity.END)
        mPopup.setOnItemClickListener { _, _, i, _ ->
            mPopup.dismiss()
            when (i) {
                MENU_ADD_SPECIES_POSITION -> {
                    // Pages follow the order of the classify list, so currentItem indexes the
                    // classify shown on screen. With no classify left there is none to add to.
                    mSectionsPagerAdapter?.takeIf { it.classifies.isNotEmpty() }?.let {
                        val intent = Intent(this, SpeciesModifyActivity::class.java)
                        intent.putExtra(SpeciesModifyActivity::class.java.name,
                                it.classifies[view_pager.currentItem].id)
                        navigateTo(intent)
                    } ?: showWaiting()
                }
                // Needs at least one loaded classify; an empty list, either before loading or
                // after everything was deleted, shows the waiting message instead.
                MENU_DELETE_SPECIES_CLASSIFY_POSITION -> {
                    mClassifies.takeIf {
                        it.isNotEmpty()
                    }?.let {
                        showDeleteClassifiesDialog()
                    } ?: showWaiting()
                }
            }
        }
    }

    // Multi-choice dialog over the classify names. Its callback returns true, so every selection
    // change is accepted. autoDismiss is off, so the dialog stays open after the empty-selection
    // warning and closes only after a successful delete.
    private fun showDeleteClassifiesDialog() {
        MaterialDialog.Builder(this)
                .iconRes(R.mipmap.ic_warning)
                .title("删除分类")
                .items(mClassifies.map { it.name })
                .itemsCallbackMultiChoice(arrayOf()) { _, _, _ ->
                    true
                }
                .positiveText(R.string.dialog_positive_text)
                .autoDismiss(false)
                .onPositive { dialog, _ ->
                    val selectedIndices = dialog.selectedIndices!!
                    // dialog.selectedIndices holds positions in mClassifies; for classifies [A, B,
                    // C] with {0, 2} ticked, the ids of A and C are sent in one call.
                    when {
                        selectedIndices.isEmpty() -> warningToast("至少选择一项")
                        else -> {

                            common(Server.classifyDelete(mClassifies.filterIndexed { index, _ ->
                                        selectedIndices.contains(index)
                                    }.map { it.id }), Consumer {
                                toast("删除成功")
                                dialog.dismiss()
                                // After the delete, the list is fetched again and the adapter is
                                // rebuilt in the same way as the first load in onPostCreate.
                                request(Server.classifyInvite(), Consumer<Data<ClassifyInvitePage>> {
                                    mClassifies = it.data!!.list.toMutableList()
                                    // Linking the tabs before setting the adapter lets TabLayout
                                    // follow the adapter change and create one tab per page title.
                                    tab_layout.setupWithViewPager(view_pager)
                                    mSectionsPagerAdapter = SectionsPagerAdapter(supportFragmentManager, mClassifies)
                                    view_pager.adapter = mSectionsPagerAdapter
                                })
                            })
                        }
                    }
                }.show()
    }

    // Loads the classifies, wires the add-classify button, styles the tab strip and registers the
    // bus receivers; all of this runs after onCreate has built the toolbar and popup.
    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        request(Server.classifyInvite(), Consumer<Data<ClassifyInvitePage>> {
            mClassifies = it.data!!.list.toMutableList()
            tab_layout.setupWithViewPager(view_pager)
            mSectionsPagerAdapter = SectionsPagerAdapter(supportFragmentManager, mClassifies)
            view_pager.adapter = mSectionsPagerAdapter
        })
        // Adding a classify requires the adapter, because addClassify notifies it afterwards.
        add(add_btn.throttleClick().subscribe {
            var classifiesAdapter = mSectionsPagerAdapter
            when (classifiesAdapter) {
                null -> showWaiting()
                else -> {
                    // The input's third argument disallows an empty name; the dialog stays open
                    // until addClassify dismisses it on success or the user cancels.
                    MaterialDialog.Builder(this)
                            .title("新增分类")
                            .input("输入分类名称", "", false) { dialog, input ->
                                addClassify(input.toString(), dialog)
                            }
                            .autoDismiss(false)
                            .positiveText(R.string.dialog_positive_text)
                            .negativeText(R.string.dialog_negative_text)
                            .onNegative { dialog, _ ->
                                dialog.dismiss()
                            }.show()

                }
            }

        })
        // Makes the indicator only as wide as each tab's content.
        tab_layout.isTabIndicatorFullWidth = false
        (tab_layout.getChildAt(0) as LinearLayout).apply {
            // The first child of TabLayout is the strip that holds the tab views; dividers go
            // between tabs and at both ends, inset 14dp.
            showDividers = LinearLayout.SHOW_DIVIDER_MIDDLE or LinearLayout.SHOW_DIVIDER_BEGINNING or LinearLayout.SHOW_DIVIDER_END
            dividerDrawable = ContextCompat.getDrawable(this@SpeciesActivity, R.drawable.layout_divider_vertical)
            dividerPadding = this@SpeciesActivity.dip2px(14)
        }
        // Receives a classify id and refreshes only the page showing that classify.
        // instantiateItem returns that position's existing fragment or creates one.
        RxBus.get().regist(SpeciesModifyActivity::class.java.name, object : Receiver<String> {
            override fun receive(flowable: Flowable<String>) {
                flowable.subscribe {
                    mSectionsPagerAdapter!!.apply {
                        // Page index equals the id's index in classifies; for ids [x, y, z],
                        // receiving y refreshes page 1, and an id with no page (-1) is ignored.
                        this.classifies.map { classify -> classify.id }.indexOf(it).takeIf { position ->
                            position != -1
                        }?.let {
                            (this.instantiateItem(view_pager, it) as SpeciesFragment).refresh()
                        }
                    }
                }
            }
        })
        // Unlike the receiver above, this refreshes only the page currently on screen.
        RxBus.get().regist("com.privebex.beetles.fragment.SpeciesFragment_TAG_AUTO_REFRESH", object : Receiver<Any> {
            override fun receive(flowable: Flowable<Any>) {
                flowable.subscribe {
                    mSectionsPagerAdapter!!.apply {
                        (this.instantiateItem(view_pager, view_pager.currentItem) as SpeciesFragment).refresh()
                    }
                }
            }
        })
    }

    // Both keys are unregistered here so the bus stops delivering to this destroyed activity.
    override fun onDestroy() {
        RxBus.get().unregist(SpeciesModifyActivity::class.java.name)
        RxBus.get().unregist("com.privebex.beetles.fragment.SpeciesFragment_TAG_AUTO_REFRESH")
        super.onDestroy()
    }

    // Appends the classify returned by the server to the list the adapter shares, so the page
    // count grows by one on notify; the dialog stays open if the request fails.
    internal fun addClassify(name: String, dialog: MaterialDialog) {
        request(Server.classifyAdd(name), Consumer<Data<ClassifyInvite>> {
            mClassifies.add(it.data!!)
            mSectionsPagerAdapter!!.notifyDataSetChanged()
            dialog.dismiss()
        })
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.main, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.action_scan -> {
                // The scanner opens only after the camera permission is granted; a refusal
                // explains why the permission is needed instead.
                add(RxPermissions(this)
                        .request(Manifest.permission.CAMERA)
                        .subscribe {
                            when {
                                it -> navigateForResult(CaptureActivity::class.java, SCAN_REQUEST_CODE)
                                else -> showRequestPermissionDialog(" 获取Camera权限将用于扫码识别功能")
                            }
                        })
                true
            }
            R.id.action_more -> {
                mPopup.show()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when {
            // Only a successful scan that carries result data is handled; other requests and
            // cancelled scans fall through.
            requestCode == SCAN_REQUEST_CODE && resultCode == Activity.RESULT_OK && data != null -> {
                data.getStringExtra("codedContent").apply {
                    when {
                        // "cf:" prefixed codes identify a room
                        this.startsWith("cf:") -> {
                            val intent = Intent(this@SpeciesActivity, DeliverySingleRoomManagerActivity::class.java)
                            // substring(3) drops the three-character prefix, so "cf:A12" passes
                            // "A12" as the room number.
                            intent.putExtra("extra_room_number", this.substring(3))
                            navigateTo(intent)
                        }
                        else -> {
                            // Any other scanned text is passed on unchanged as a matter number.
                            val intent = Intent(this@SpeciesActivity, MatterManagerActivity::class.java)
                            intent.putExtra("extra_matter_number_data", this)
                            navigateTo(intent)
                        }
                    }
                }
            }
            else -> Unit
        }
    }

    // Page order follows the classifies list. getItem creates a fragment for each page's classify
    // id, and the page titles become tab labels.
    class SectionsPagerAdapter(
            fm: FragmentManager,
            val classifies: List<ClassifyInvite>
    ) : FragmentStatePagerAdapter(fm) {

        override fun getItem(position: Int): SpeciesFragment {
            return SpeciesFragment.newInstance(classifies[position].id)
        }

        override fun getCount(): Int {
            return classifies.size
        }

        override fun getPageTitle(position: Int): CharSequence? {
            return classifies[position].name
        }
    }

    // The two positions index the popup rows built in initMenuPopupWindow; SCAN_REQUEST_CODE
    // matches scan results in onActivityResult.
    companion object {
        const val MENU_ADD_SPECIES_POSITION = 0
        const val MENU_DELETE_SPECIES_CLASSIFY_POSITION = 1
        const val SCAN_REQUEST_CODE = 1001
    }

}
