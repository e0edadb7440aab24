/*
 * Exercises the home screen with Robolectric: switching between personal and team figures, version
 * checks with download and install, QR scanning, and the navigation drawer. Each test starts from
 * Home.freshProcess. Every MainActivity controller opened through open() is recorded, so close()
 * can tear it down. close() also drops the teamId header and republishes version 1, so a later
 * test inherits neither a team nor a pending update. Tests seed data through Server and Home, then
 * compare what the screen draws with what was seeded.
 */
package com.privebex.beetles.activity

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.support.v4.view.GravityCompat
import android.support.v4.widget.DrawerLayout
import android.view.View
import android.widget.ListView
import android.widget.TextView
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.privebex.beetles.R
import com.privebex.beetles.server.Server
import com.privebex.beetles.support.Home
import com.privebex.beetles.support.Phone
import com.privebex.beetles.tool.Files
import com.privebex.beetles.tool.net.removeHeader
import com.yzq.zxinglibrary.android.CaptureActivity
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    /**
     * Controllers of every home screen opened in a test, torn down in close(); leave() removes one
     * early so it is not destroyed twice.
     */
    private val opened = ArrayList<ActivityController<*>>()

    @Before
    fun fresh() = Home.freshProcess()

    @After
    fun close() {
        // Each controller goes through pause, stop and destroy in lifecycle order.
        opened.forEach { it.pause().stop().destroy() }
        // A switch to team data may have added this header; removing it keeps it out of later
        // requests.
        removeHeader("teamId")
        // Resets the published version to 1, so the newer versions of updateTheApp and
        // versionBranches are not offered in later tests.
        Phone.backend.publishVersion(1, "1.0", false)
    }

    private fun open(main: ActivityController<MainActivity>) = main.also { opened.add(it) }.get()

    /** The user leaves the app: the screen goes away with its fragments. */
    private fun leave(main: Activity) {
        // Finds the controller of that exact activity; first() throws if the activity was not
        // opened through open().
        opened.first { it.get() === main }.also { opened.remove(it) }.pause().stop().destroy()
    }

    /** The last shown MaterialDialog whose title starts with [title], if any. */
    private fun dialog(title: String) = ShadowDialog.getShownDialogs().filterIsInstance<MaterialDialog>()
            .lastOrNull { it.titleView.text.startsWith(title) }

    private fun totals(main: Activity) = main.findViewById<TextView>(R.id.breeding_total_tv).text.toString()

    /** Picks a row of the personal/team popup that the toolbar's more button opens. */
    private fun pickData(main: Activity, row: Int) {
        shadowOf(main).clickMenuItem(R.id.action_more)
        val popup = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow
        // The ListView is either the pop-up's content itself or its first child.
        val list = popup.contentView as? ListView ?: (popup.contentView as android.view.ViewGroup).getChildAt(0) as ListView
        list.performItemClick(list.adapter.getView(row, null, list), row, row.toLong())
        Phone.until { true }
    }

    /** J10: a team member switches the home tabs to the team's figures and back to their own. */
    @Test
    fun switchPersonalAndTeamData() {
        // The owner seeds a species with 3 individuals and sends the member a join; the member
        // then answers the first invitation in its list with operation 2.
        val owner = Home.newPhone()
        val member = Home.newPhone()
        val ownerMain = open(Home.signIn(owner))
        val sp = Home.species("团队锹甲")
        Home.matters(sp, "T", 1, num = 3)
        Server.noteJoin(member).blockingFirst()
        leave(ownerMain)

        val first = open(Home.signIn(member))
        Server.noteOperateTeam(Server.noteInvitedList().blockingFirst().data!!.first().id, 2).blockingFirst()
        leave(first)
        // the member starts the app again: the splash loads the person with the team
        val loading = Phone.start(LoadingActivity::class.java).get()
        val main = open(Phone.follow(loading, MainActivity::class.java))
        // Personal figures come first: the member owns nothing, so both totals read 0.
        Phone.until { totals(main) == "饲育总数：0" }
        Phone.tap(main.findViewById(R.id.task_status_btn))
        Phone.until { main.findViewById<TextView>(R.id.task_total_num_tv).text == "0" }

        pickData(main, 1)
        assertEquals("已切换成团队数据", Phone.lastToast())
        // Team figures count the owner's 3 individuals in both places.
        Phone.until { totals(main) == "饲育总数：3" && main.findViewById<TextView>(R.id.task_total_num_tv).text == "3" }

        pickData(main, 0)
        assertEquals("已切换成个人数据", Phone.lastToast())
        Phone.until { totals(main) == "饲育总数：0" && main.findViewById<TextView>(R.id.task_total_num_tv).text == "0" }
    }

    /** J10 without a team: the team row only says so, and the figures stay the user's own. */
    @Test
    fun teamDataWithoutTeam() {
        val main = open(Home.signIn())
        Phone.until { totals(main) == "饲育总数：0" }
        pickData(main, 1)
        assertEquals("暂无团队", Phone.lastToast())
        // No teamId header was added, so requests stay personal.
        assertFalse(com.privebex.beetles.tool.net.hasHeader("teamId"))
    }

    private fun downloadAndInstall(main: Activity, dialog: MaterialDialog, code: Int) {
        // Confirming the offer starts the download; the wait ends once the installer intent
        // starts, and by then the progress dialog is at 100 and closed.
        Phone.tap(dialog.getActionButton(DialogAction.POSITIVE))
        val progress = dialog("下载新版本")!!
        var install: Intent? = null
        Phone.until { install = shadowOf(main).nextStartedActivity; install != null }
        assertEquals(Intent.ACTION_VIEW, install!!.action)
        assertEquals("application/vnd.android.package-archive", install!!.type)
        // The APK is shared through the app's FileProvider with read permission granted, since the
        // installer cannot otherwise open the app's private file.
        assertEquals("com.privebex.beetles.fileprovider", install!!.data!!.authority)
        assertTrue(install!!.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
        assertEquals(100, progress.currentProgress)
        assertFalse(progress.isShowing)
        // The file is named after the version code, for example 2.0.apk for code 2.
        assertTrue(install!!.data!!.lastPathSegment!!.endsWith("$code.0.apk"))
        // the APK the server published, whole
        val apk = Files.f.getFile("Lpzahd/file/apk", "$code.0.apk")
        // Opening it as a zip and finding the manifest checks that the whole package arrived.
        assertTrue(java.util.zip.ZipFile(apk).use { it.getEntry("AndroidManifest.xml") != null })
    }

    /** J11: a newer version is offered on start, downloaded from the server and handed to the installer. */
    @Test
    fun updateTheApp() {
        // Version 2 is not mandatory, so the offer has a cancel button.
        Phone.backend.publishVersion(2, "2.0", false)
        val main = open(Home.signIn())
        Phone.until { dialog("发现新版本")?.isShowing == true }
        assertEquals("发现新版本[V2.0]", dialog("发现新版本")!!.titleView.text.toString())
        assertEquals("取消", dialog("发现新版本")!!.getActionButton(DialogAction.NEGATIVE).text.toString())
        downloadAndInstall(main, dialog("发现新版本")!!, 2)
    }

    /** J11 branches: no newer version shows nothing; a mandatory update blocks Back until it is installed. */
    @Test
    fun versionBranches() {
        // With only version 1 published no offer appears; the totals are waited on first so the
        // screen has finished loading.
        val same = open(Home.signIn())
        Phone.until { totals(same) == "饲育总数：0" }
        assertNull(dialog("发现新版本"))
        leave(same)

        // Mandatory version 3: the cancel button is gone, and Back only toasts while the update is
        // pending.
        Phone.backend.publishVersion(3, "3.0", true)
        val main = open(Home.signIn())
        Phone.until { dialog("发现新版本")?.isShowing == true }
        val offer = dialog("发现新版本")!!
        assertEquals(View.GONE, offer.getActionButton(DialogAction.NEGATIVE).visibility)
        main.onBackPressed()
        assertEquals("务必更新！", Phone.lastToast())
        assertFalse(main.isFinishing)
        // Once the installer has started, Back works as usual: the first press toasts and the
        // second finishes.
        downloadAndInstall(main, offer, 3)
        main.onBackPressed()
        assertEquals("再按一次退出", Phone.lastToast())
        main.onBackPressed()
        assertTrue(main.isFinishing)
    }

    /** Runs the scanner that MainActivity started and hands its result back, as the system would. */
    private fun scan(main: Activity, text: String?) {
        // null clears the property, the case in which the test expects no screen to be opened.
        if (text == null) System.clearProperty("zxing.text") else System.setProperty("zxing.text", text)
        shadowOf(main).clickMenuItem(R.id.action_scan)
        Phone.until { true }
        val sent = shadowOf(main).nextStartedActivityForResult
        // The same start is also queued as a plain started activity; reading it here keeps it from
        // being taken for the room or individual screen the test checks next.
        shadowOf(main).nextStartedActivity
        assertEquals(CaptureActivity::class.java.name, sent.intent.component!!.className)
        val capture = Robolectric.buildActivity(CaptureActivity::class.java, sent.intent).setup().get()
        // The scanner finishes right after setup, with its result already set.
        assertTrue(capture.isFinishing)
        shadowOf(main).receiveResult(sent.intent, shadowOf(capture).resultCode, shadowOf(capture).resultIntent)
        Phone.until { true }
    }

    /** J12: a room code opens that room, any other code opens the individual by number; no camera, no scan. */
    @Test
    fun scanQrCode() {
        val main = open(Home.signIn())
        val sp = Home.species("扫码锹甲")
        Home.rooms(sp, "QR")
        Home.matters(sp, "QM", 1)

        shadowOf(main).clickMenuItem(R.id.action_scan)
        // Without the camera permission a permission dialog appears and nothing is started.
        assertTrue(dialog("权限")!!.contentView!!.text.contains("Camera权限"))
        assertNull(shadowOf(main).nextStartedActivity)

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        // The cf: prefix opens the single-room screen with the number after it.
        scan(main, "cf:QR01")
        val room = shadowOf(main).nextStartedActivity
        assertEquals(DeliverySingleRoomManagerActivity::class.java.name, room.component!!.className)
        assertEquals("QR01", room.getStringExtra("extra_room_number"))

        // Any other text opens the individual screen, looked up by that number.
        scan(main, "QM001")
        val matter = shadowOf(main).nextStartedActivity
        assertEquals(MatterManagerActivity::class.java.name, matter.component!!.className)
        assertEquals("QM001", matter.getStringExtra("extra_matter_number_data"))

        scan(main, null)
        assertNull(shadowOf(main).nextStartedActivity)
        System.clearProperty("zxing.text")
    }

    /** The drawer: the profile opens from the header, the other entries are "coming soon"; Back twice exits. */
    @Test
    fun drawerAndExit() {
        val phone = Home.newPhone()
        val main = open(Home.signIn(phone))
        val drawer = main.findViewById<DrawerLayout>(R.id.drawer_layout)
        val header = Home.drawer(main)
        // The default name is a fixed prefix plus the phone number's last 4 digits.
        assertEquals("用户" + phone.takeLast(4), header.findViewById<TextView>(R.id.name_tv).text.toString())
        for (id in listOf(R.id.breeding_layout, R.id.community_layout, R.id.ar_layout)) {
            Phone.tap(header.findViewById(id))
            assertEquals("敬请期待", Phone.lastToast())
        }
        Phone.tap(header.findViewById(R.id.header_ic))
        assertEquals(MineActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        Phone.tap(main.findViewById(R.id.start_breed_btn))
        assertEquals(SpeciesActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)

        // Back first closes an open drawer instead of counting toward exit.
        drawer.openDrawer(GravityCompat.START, false)
        main.onBackPressed()
        // the drawer slides shut as it is drawn, frame by frame
        Phone.until { drawer.computeScroll(); !drawer.isDrawerOpen(GravityCompat.START) }
        assertFalse(main.isFinishing)
        // Two Back presses are needed to exit: the first only toasts.
        main.onBackPressed()
        assertEquals("再按一次退出", Phone.lastToast())
        assertFalse(main.isFinishing)
        main.onBackPressed()
        assertTrue(main.isFinishing)
    }
}
