/*
 * Runs the main screen: a drawer whose header shows the cached person, a toolbar with a scan
 * action and a popup that switches between personal and team data, and a two-page ViewPager whose
 * two buttons stay in sync with the current page. On start it checks the server app version and
 * can run the update download and install flow. The shared flag mIsMandatory blocks the back key
 * while a forced update is pending and is cleared when the download ends. onCreate runs initHeader
 * before onPostCreate, and onPostCreate registers two RxBus receivers that onDestroy unregisters.
 */
package com.privebex.beetles.activity

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.support.design.widget.NavigationView
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.content.FileProvider
import android.support.v4.view.GravityCompat
import android.support.v4.view.ViewPager
import android.support.v4.widget.DrawerLayout
import android.support.v7.app.ActionBarDrawerToggle
import android.support.v7.widget.AppCompatButton
import android.support.v7.widget.AppCompatImageView
import android.support.v7.widget.AppCompatTextView
import android.support.v7.widget.ListPopupWindow
import android.support.v7.widget.Toolbar
import android.text.TextUtils
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup

import com.afollestad.materialdialogs.MaterialDialog
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.privebex.beetles.GlideApp
import com.privebex.beetles.R
import com.privebex.beetles.adapter.MenuPopupAdapter
import com.privebex.beetles.adapter.MenuPopupBean
import com.privebex.beetles.art.AdultTaskBottomSheet
import com.privebex.beetles.art.DeliveryRoomTaskBottomSheet
import com.privebex.beetles.art.LarvaTaskBottomSheet
import com.privebex.beetles.art.PocketWormTaskBottomSheet
import com.privebex.beetles.base.ToneActivity
import com.privebex.beetles.cache.Cache
import com.privebex.beetles.config.Config
import com.privebex.beetles.fragment.BeetleDataFragment
import com.privebex.beetles.fragment.TaskStatusFragment
import com.privebex.beetles.server.AppVersion
import com.privebex.beetles.server.MainTaskPie
import com.privebex.beetles.server.Person
import com.privebex.beetles.server.Server
import com.privebex.beetles.tool.Constance
import com.privebex.beetles.tool.Files
import com.privebex.beetles.tool.L
import com.privebex.beetles.tool.S
import com.privebex.beetles.tool.dip2px
import com.privebex.beetles.tool.lookForwardClick
import com.privebex.beetles.tool.navigateForResult
import com.privebex.beetles.tool.navigateTo
import com.privebex.beetles.tool.throttleClick
import com.privebex.beetles.tool.toast
import com.privebex.beetles.tool.warningToast
import com.privebex.beetles.tool.bus.Receiver
import com.privebex.beetles.tool.bus.RxBus
import com.privebex.beetles.tool.net.addHeader
import com.privebex.beetles.tool.net.removeHeader
import com.privebex.beetles.tool.net.storage.Response
import com.privebex.beetles.tool.net.storage.Storage
import com.privebex.beetles.tool.net.storage.internal.CallBack
import com.privebex.beetles.tool.net.storage.internal.Progress
import com.privebex.beetles.tool.net.storage.task.Task
import com.privebex.beetles.tool.net.storage.Request
import com.tbruyelle.rxpermissions2.RxPermissions
import com.yzq.zxinglibrary.android.CaptureActivity

import io.reactivex.functions.Consumer

/**
 * 主界面
 *
 */
class MainActivity : ToneActivity(), NavigationView.OnNavigationItemSelectedListener {

    /**
     * Built in initMenuPopupWindow from onPostCreate and shown by the action_more menu item, so it
     * must exist before the options menu is used.
     */
    private lateinit var mPopup: ListPopupWindow
    /**
     * Time of the back press that last showed the exit warning; it starts at 0, so the first press
     * is measured against the epoch.
     */
    private var mPreBackTime: Long = 0

    /*header*/
    lateinit var mNavigateHeaderIc: AppCompatImageView
    /**
     * Assigned in initHeader and written again by the TAG_PERSON receiver, which is why initHeader
     * has to run first.
     */
    lateinit var mNavigateNameTv: AppCompatTextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // initHeader must come before onPostCreate, because the person receiver registered there
        // writes into the header views.
        initHeader()
        onPostCreate()
    }

    /**
     * Wires the toolbar to the drawer, replaces the hamburger indicator with a custom icon, and
     * fills the drawer header from the cached person.
     */
    private fun initHeader() {
        /*头部*/
        findViewById<Toolbar>(R.id.toolbar).title = ""
        // The title is cleared before the toolbar becomes the action bar, so no app title shows in
        // it.
        setSupportActionBar(findViewById(R.id.toolbar))
        val toggle = ActionBarDrawerToggle(
                this,
                findViewById(R.id.drawer_layout),
                findViewById(R.id.toolbar),
                R.string.navigation_drawer_open,
                R.string.navigation_drawer_close
        )
        findViewById<DrawerLayout>(R.id.drawer_layout).addDrawerListener(toggle)
        toggle.syncState()
        findViewById<NavigationView>(R.id.nav_view).setNavigationItemSelectedListener(this)
        // With the toggle's own indicator disabled, the custom icon set next does nothing by
        // itself, so the click listener below opens the drawer by hand.
        toggle.isDrawerIndicatorEnabled = false
        findViewById<Toolbar>(R.id.toolbar).setNavigationIcon(R.mipmap.ic_home_right)

        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            findViewById<DrawerLayout>(R.id.drawer_layout).openDrawer(GravityCompat.START)
        }
        // Index 0 is the single header layout inflated into the NavigationView.
        val headerLayout = findViewById<NavigationView>(R.id.nav_view).getHeaderView(0)
        headerLayout.findViewById<View>(R.id.breeding_layout).lookForwardClick()
        headerLayout.findViewById<View>(R.id.community_layout).lookForwardClick()
        headerLayout.findViewById<View>(R.id.ar_layout).lookForwardClick()
        /*我的头像*/
        mNavigateHeaderIc = headerLayout.findViewById(R.id.header_ic)
        mNavigateNameTv = headerLayout.findViewById(R.id.name_tv)
        // The click stream is throttled, and its subscription is handed to add along with the
        // activity's other subscriptions.
        mNavigateHeaderIc.throttleClick()
                .subscribe {
                    navigateTo(this, MineActivity::class.java)
                }.apply { add(this) }

        // The header starts from the cached person; later changes arrive through the TAG_PERSON
        // bus event.
        val person = Cache.cachePerson
        mNavigateNameTv.text = person.name
        GlideApp.with(this)
                .load(person.avatarUrl)
                .placeholder(R.mipmap.ic_header)
                .transform(CircleCrop())
                .into(mNavigateHeaderIc)
    }

    /**
     * Builds the toolbar popup whose row order matches the click indexes handled below: 0 is
     * personal data, 1 is team data.
     */
    private fun initMenuPopupWindow() {
        mPopup = ListPopupWindow(this)
        val data = listOf(
                MenuPopupBean(R.mipmap.ic_menu_person, MENU_PERSON_DATA),
                MenuPopupBean(R.mipmap.ic_menu_team, MENU_TEAM_DATA)
        )
        val menuPopupAdapter = MenuPopupAdapter(this, data)
        mPopup.setAdapter(menuPopupAdapter)
        // The width is 160 dp converted to pixels for this device's density.
        val width = dip2px(this, 160)
        mPopup.width = width
        mPopup.height = ViewGroup.LayoutParams.WRAP_CONTENT
        mPopup.isModal = true
        mPopup.anchorView = findViewById(R.id.toolbar)
        mPopup.setDropDownGravity(Gravity.END)
        // The popup is dismissed before either branch runs, so it closes even when the team branch
        // only shows a warning.
        mPopup.setOnItemClickListener { _, _, i, _ ->
            mPopup.dismiss()
            when (i) {
                0 -> {
                    toast("已切换成个人数据")
                    // Removing the teamId header makes later requests personal; both posts tell
                    // the data and task fragments to reload under the new scope.
                    removeHeader("teamId")
                    RxBus.get().post("com.privebex.beetles.fragment.BeetleDataFragment.TAG_ITEM_CHANGE", true)
                    RxBus.get().post("com.privebex.beetles.fragment.TaskSatusFragment.TAG_ITEM_CHANGE", true)
                }
                1 -> {
                    val teamData = Cache.cachePerson.teamDataList
                    // With no teams, nothing is posted and the teamId header stays as it was.
                    if (teamData.isEmpty()) {
                        warningToast("暂无团队")
                    } else {
                        toast("已切换成团队数据")
                        // Only the first team's id is used, whatever the number of teams.
                        addHeader("teamId", teamData.first().id)
                        RxBus.get().post("com.privebex.beetles.fragment.BeetleDataFragment.TAG_ITEM_CHANGE", true)
                        RxBus.get().post("com.privebex.beetles.fragment.TaskSatusFragment.TAG_ITEM_CHANGE", true)
                    }
                }
            }
        }
    }

    /**
     * Set from the version response, read by onBackPressed, and cleared to false when the download
     * succeeds or fails.
     */
    private var mIsMandatory = false/*是否是强制更新*/
    /**
     * Once true, progress updates stop reaching the dialog; nothing in this class sets it back to
     * false.
     */
    var mBackgroundDownload: Boolean = false/*是否后台下载*/
    /**
     * 检查版本信息
     */
    private fun checkAppVersion() {
        // Returns silently when there is no data or the server code is not newer; for example, a
        // server code of 12 against a local 11 shows the dialog, while 11 against 11 returns.
        request(Server.checkAppVersion(), Consumer {
            val data = it.data
            val compare = Constance.appVersionCode
            if (data == null || data.code <= compare) {
                return@Consumer
            }
            // The dialog body is the server content, or a fallback when that is empty, plus the
            // remark in brackets on a new line when a remark exists.
            val str = StringBuilder().run {
                append(S.getStr(data.content, "有重大更新"))
                append(if (TextUtils.isEmpty(data.remark)) "" else "\n[${data.remark}]")
                toString()
            }
            // Only the value 1 marks the update as forced.
            mIsMandatory = data.isMandatory == 1
            val dialog = MaterialDialog.Builder(this)
                    .title("发现新版本[V${data.name}]")
                    .content(str)
                    .canceledOnTouchOutside(false)
                    .positiveText("更新")
                    .onPositive { _, _ ->
                        downLoadDialog(data)
                    }
            // An optional update gets a cancel button; a forced one gets no cancel button and
            // cannot be dismissed with the back key.
            when (mIsMandatory) {
                false -> dialog.negativeText("取消")
                true -> dialog.cancelable(false)
            }
            dialog.show()
        })
    }

    /**
     * Shows a percentage dialog, downloads the APK to local storage, and on success hands the file
     * to the system installer.
     */
    internal fun downLoadDialog(appVersion: AppVersion) {
        // The progress bar is determinate over 0 to 100; the positive button only sets
        // mBackgroundDownload and leaves the download running.
        val dialog = MaterialDialog.Builder(this)
                .title("下载新版本")
                .content("下载中...")
                .canceledOnTouchOutside(false)
                .progress(false, 100, true)
                .positiveText("后台下载")
                .onPositive { _, _ -> mBackgroundDownload = true }
                .show()
        // Saves to the app's apk folder, names the file from the version name or "app" when that
        // is empty, and replaces any existing file.
        val task = Request.SingleTask.Builder().run {
            url(appVersion.downUrl)
            folder(Files.f.getScopePath("Lpzahd/file/apk"))
            name("${S.getStr(appVersion.name, "app")}.apk")
            replace(true)
            build()
        }
        val request = Request.Builder.newBuilder().run {
            task(task)
            build()
        }
        // UI work in each callback goes through runOnUiThread, because the dialog and the activity
        // are touched from the storage callbacks.
        Storage.newStorage().newTask(request).enqueue(object : CallBack {
            override fun onStart(task: Task) {
            }

            override fun onProgress(task: Task, progress: Progress) {
                L.e("onProgress ${progress.currentSize}")
                if (mBackgroundDownload) return
                // Multiplying before dividing keeps integer precision: 3,000,000 of 12,000,000
                // bytes gives 300,000,000 / 12,000,000 = 25.
                runOnUiThread { dialog.setProgress((progress.currentSize * 100 / progress.totalSize).toInt()) }
            }

            override fun onSuccess(task: Task, response: Response) {
                runOnUiThread {
                    // Clearing the forced flag lets the back key work again once the installer has
                    // been launched.
                    mIsMandatory = false
                    if (dialog != null && dialog.isShowing) dialog.dismiss()
                    val intent = Intent()
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    intent.action = Intent.ACTION_VIEW
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                        val contentUri = FileProvider.getUriForFile(this@MainActivity, "${Constance.appPackageName}.fileprovider", response.file)
                        intent.setDataAndType(contentUri, "application/vnd.android.package-archive")
                    } else {
                        intent.setDataAndType(Uri.fromFile(response.file), "application/vnd.android.package-archive")
                    }
                    startActivity(intent)
                }
            }

            // On failure, the flag is cleared and the dialog closed, so the user is no longer
            // locked out even though nothing was installed.
            override fun onFailure(task: Task, e: Exception?) {
                runOnUiThread {
                    mIsMandatory = false
                    if (dialog != null && dialog.isShowing) dialog.dismiss()
                    warningToast("下载安装包失败,请重新下载！")
                }
            }
        })
    }

    /**
     * A plain no-argument method called from onCreate, separate from the framework's
     * onPostCreate(Bundle).
     */
    fun onPostCreate() {
        initMenuPopupWindow()
        checkAppVersion()
        // The two buttons only move the pager; their selected state is updated by the page change
        // listener.
        findViewById<AppCompatButton>(R.id.data_overview_btn).throttleClick()
                .subscribe {
                    findViewById<ViewPager>(R.id.view_pager).currentItem = 0
                }.apply { add(this) }

        findViewById<AppCompatButton>(R.id.task_status_btn).throttleClick()
                .subscribe {
                    findViewById<ViewPager>(R.id.view_pager).currentItem = 1
                }.apply { add(this) }

        // Marks the left button selected to match page 0 before any swipe happens.
        leftItemSelect()
        initViewPager()
        findViewById<AppCompatButton>(R.id.start_breed_btn).throttleClick()
                .subscribe { navigateTo(this, SpeciesActivity::class.java) }.apply { add(this) }

        // Any type other than the three constants falls through to the pocket-worm sheet, which
        // also needs the pie's name.
        RxBus.get().regist("TAG_BEETLE_MORE", Receiver<MainTaskPie> {
            it.subscribe {
                when (it.type) {
                    TYPE_ADULT -> showAdultMoreTask()/*展示成虫任务更多*/
                    TYPE_LARVA -> showLarvaMoreTask()/*展示幼虫任务更多*/
                    TYPE_ROOM -> showDeliveryRoomMoreTask()
                    else -> showPocketWormMoreTask(it)/*展示虫口任务更多*/
                }
            }
        })
        // Refreshes the drawer avatar and name each time a Person is posted under TAG_PERSON.
        RxBus.get().regist(TAG_PERSON, Receiver<Person> { flow ->
            flow.subscribe { person ->
                GlideApp.with(this@MainActivity)
                        .load(person.avatarUrl)
                        .placeholder(R.mipmap.ic_header)
                        .transform(CircleCrop())
                        .into(mNavigateHeaderIc)
                mNavigateNameTv.text = person.name
            }.apply { add(this) }
        })
    }

    /**
     * A limit of 1 keeps one neighbouring page alive, so with two pages both fragments stay
     * loaded.
     */
    private fun initViewPager() {
        /* 关闭 viewPager 懒加载 */
        findViewById<ViewPager>(R.id.view_pager).offscreenPageLimit = 1
        findViewById<ViewPager>(R.id.view_pager).adapter = MainFragmentPagerAdapter(supportFragmentManager, listOf(
                BeetleDataFragment(),
                TaskStatusFragment()
        ))
        findViewById<ViewPager>(R.id.view_pager).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            // Keeps the button highlight in step with swipes as well as button taps.
            override fun onPageSelected(position: Int) {
                if (position == 0) {
                    leftItemSelect()
                } else {
                    rightItemSelect()
                }
            }
        })
    }

    private fun leftItemSelect() {
        selectLeftItem(true)
    }

    private fun rightItemSelect() {
        selectLeftItem(false)
    }

    /**
     * Exactly one of the two buttons is marked selected at any time.
     */
    private fun selectLeftItem(select: Boolean) {
        findViewById<AppCompatButton>(R.id.data_overview_btn).isSelected = select
        findViewById<AppCompatButton>(R.id.task_status_btn).isSelected = !select
    }

    /**
     * Unregisters the same two tags that onPostCreate registered.
     */
    override fun onDestroy() {
        RxBus.get().unregist(TAG_PERSON)
        RxBus.get().unregist("TAG_BEETLE_MORE")
        super.onDestroy()
    }

    /**
     * Checks run in order: a forced update blocks exit, an open drawer is closed, and otherwise
     * two presses within Config.MAX_BACK_TIME exit; a second press after that window only shows
     * the warning again.
     */
    override fun onBackPressed() {
        if (mIsMandatory) {
            warningToast("务必更新！")
            return
        }
        if (findViewById<DrawerLayout>(R.id.drawer_layout).isDrawerOpen(GravityCompat.START)) {
            findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(GravityCompat.START)
        } else {
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - mPreBackTime > Config.MAX_BACK_TIME) {
                warningToast("再按一次退出")
                mPreBackTime = currentTimeMillis
            } else {
                super.onBackPressed()
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.main, menu)
        return true
    }

    /**
     * Scan asks for camera permission first; "more" opens the scope popup built in onPostCreate.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.action_scan -> {
                cameraAction()
                true
            }
            R.id.action_more -> {
                mPopup.show()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * When the permission is granted, the scanner starts for a result under SCAN_REQUEST_CODE;
     * when it is denied, an explanation dialog is shown.
     */
    private fun cameraAction() {
        RxPermissions(this)
                .request(Manifest.permission.CAMERA)
                .subscribe { granted ->
                    when (granted) {
                        true -> navigateForResult(this@MainActivity, CaptureActivity::class.java, SCAN_REQUEST_CODE)
                        false -> showRequestPermissionDialog(" 获取Camera权限将用于扫码识别功能")
                    }
                }
                .apply { add(this) }
    }

    /**
     * Acts only on a successful scan result carrying data; other request codes are left to the
     * super call.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == SCAN_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            data ?: return
            val result = data.getStringExtra("codedContent")
            /**
             * 1、Number -->
             *    cf开头则为 房间编号
             *    非cf开头为 物料编号
             *
             * 2、跳转到对应的界面
             */
            if (result.startsWith("cf:")) {
                // A "cf:" prefix marks a room code: for "cf:A12", substring(3) yields "A12" as the
                // room number.
                val intent = Intent(this, DeliverySingleRoomManagerActivity::class.java)
                val roomNumber = result.substring(3)
                intent.putExtra("extra_room_number", roomNumber)
                navigateTo(this, intent)
            } else {
                // Any other scanned text is passed whole as a material number.
                val intent = Intent(this, MatterManagerActivity::class.java)
                intent.putExtra("extra_matter_number_data", result)
                navigateTo(this, intent)
            }
        }
    }

    /**
     * Drawer menu items only close the drawer; returning true marks the item as handled.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(GravityCompat.START)
        return true
    }

    /**
     * 展示成虫任务更多
     */
    internal fun showAdultMoreTask() {
        // Each "more" method requests the task list for its type and shows the matching bottom
        // sheet inside bottom_sheet_layout.
        val server = Server.mainTaskMore(TYPE_ADULT)
        common(server, Consumer { data ->
            AdultTaskBottomSheet(findViewById(R.id.bottom_sheet_layout), this@MainActivity, TYPE_ADULT, data.data!!).show()
        })
    }

    /**
     * 展示幼虫任务更多
     */
    internal fun showLarvaMoreTask() {
        val server = Server.mainTaskMore(TYPE_LARVA)
        common(server, Consumer { data ->
            LarvaTaskBottomSheet(findViewById(R.id.bottom_sheet_layout), this@MainActivity, TYPE_LARVA, data.data!!).show()
        })
    }

    /**
     * 展示产房任务更多
     */
    internal fun showDeliveryRoomMoreTask() {
        val server = Server.mainTaskMore(TYPE_ROOM)
        common(server, Consumer { data ->
            DeliveryRoomTaskBottomSheet(findViewById(R.id.bottom_sheet_layout), this@MainActivity, TYPE_ROOM, data.data!!).show()
        })
    }

    /**
     * 展示虫口任务更多
     */
    internal fun showPocketWormMoreTask(pie: MainTaskPie) {
        // Uses the pie's own type and name, so any type other than the three constants can be
        // shown here.
        val server = Server.mainTaskMore(pie.type)
        common(server, Consumer { data ->
            PocketWormTaskBottomSheet(findViewById(R.id.bottom_sheet_layout), this@MainActivity, pie.name, pie.type, data.data!!).show()
        })
    }

    /**
     * Serves a fixed fragment list; the instances are created once in initViewPager.
     */
    private class MainFragmentPagerAdapter(manager: FragmentManager, private var mFragments: List<Fragment>) : FragmentPagerAdapter(manager) {

        override fun getItem(position: Int): Fragment = mFragments[position]

        override fun getCount(): Int = mFragments.size
    }

    companion object {

        /**
         * Matched in onActivityResult to recognise the scanner's result.
         */
        const val SCAN_REQUEST_CODE = 1001//扫描识别

        const val MENU_PERSON_DATA = "个人数据"
        const val MENU_TEAM_DATA = "团队数据"

        /**
         * Compared with MainTaskPie.type in the bus receiver and sent to Server.mainTaskMore.
         */
        const val TYPE_ADULT = "1"
        const val TYPE_LARVA = "2"
        const val TYPE_ROOM = "3"

        /**
         * Bus tag this activity listens on for profile changes; it is unregistered in onDestroy.
         */
        const val TAG_PERSON = "com.privebex.beetles.activity.MainActivity.tag_person"
    }
}
