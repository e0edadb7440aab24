package com.privebex.beetles.support

import android.os.SystemClock
import android.support.v4.content.FileProvider
import android.support.v7.widget.RecyclerView
import android.view.MotionEvent
import android.view.View
import com.privebex.beetles.R
import com.privebex.beetles.activity.AddNoteActivity
import com.privebex.beetles.activity.MainActivity
import com.privebex.beetles.fragment.BeetleDataFragment
import com.privebex.beetles.fragment.TaskStatusFragment
import com.privebex.beetles.server.DeliveryRoomAdd
import com.privebex.beetles.server.MatterSpeciesSave
import com.privebex.beetles.server.Server
import com.privebex.beetles.server.SpeciesAdd
import com.privebex.beetles.tool.bus.RxBus
import com.privebex.beetles.tool.net.removeHeader
import org.junit.Assert.assertEquals
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/**
 * A signed-in start for the home-screen tests: a fresh user signs in through the login screen with
 * the SMS code, and the app's own Server calls store the data the home screens show.
 */
object Home {
    private var last = 0

    /** Opens the home screen's drawer as a person does, with the toolbar's navigation button; returns its header. */
    fun drawer(main: MainActivity): View {
        val toolbar = main.findViewById<android.support.v7.widget.Toolbar>(R.id.toolbar)
        Phone.tap((0 until toolbar.childCount).map { toolbar.getChildAt(it) }.first { it is android.widget.ImageButton })
        val drawer = main.findViewById<android.support.v4.widget.DrawerLayout>(R.id.drawer_layout)
        // the drawer slides open as it is drawn, frame by frame
        Phone.until { drawer.computeScroll(); drawer.isDrawerOpen(android.support.v4.view.GravityCompat.START) }
        return main.findViewById<android.support.design.widget.NavigationView>(R.id.nav_view).getHeaderView(0)
    }

    /** A phone number no other test of this JVM has used. */
    fun newPhone() = "1398008%04d".format(++last)

    /** The bus and headers as a new app process has them (other tests may leave screens registered). */
    fun freshProcess() {
        listOf(BeetleDataFragment.TAG_ITEM_CHANGE, BeetleDataFragment.TAG_PERSON, TaskStatusFragment.TAG_ITEM_CHANGE,
                TaskStatusFragment.TAG_REFRESH, TaskStatusFragment.TAG_BEETLE_MORE, MainActivity.TAG_PERSON,
                AddNoteActivity.TAG_FOR_RESULT).forEach { RxBus.get().unregist(it) }
        removeHeader("teamId")
        // FileProvider keeps the roots of the first app (its folders) in a static cache
        FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.let { (it.get(null) as MutableMap<*, *>).clear() }
    }

    /** Waits until [what] gives [expected]; on timeout shows what it gave instead, and the last toast. */
    fun until(expected: Any?, what: () -> Any?) {
        try {
            Phone.until { what() == expected }
        } catch (e: AssertionError) {
            assertEquals("last toast: ${Phone.lastToast()}", expected, what())
        }
    }

    fun signIn(phone: String = newPhone()): ActivityController<MainActivity> = Phone.signIn(phone)

    fun classifyId(name: String? = null): String {
        val list = Server.classifyInvite().blockingFirst().data!!.list
        return (if (name == null) list.first() else list.first { it.name == name }).id
    }

    /** A species with a check cycle of 7 days for every mission kind; returns its id. */
    fun species(name: String, classifyId: String = classifyId()): String {
        Server.speciesSave(SpeciesAdd(null, 7, 7, 7, 7, 7, 7, classifyId, name, "", "", "", -1, null), false).blockingFirst()
        return Server.speciesPage(classifyId, 1, 100).blockingFirst().data!!.list.first { it.chineseName == name }.id
    }

    /** [num] individuals of a species in one state and sex, numbered after [prefix]; returns their ids. */
    fun matters(speciesId: String, prefix: String, state: Int, sex: Int = 3, num: Int = 1): List<String> {
        val insect = if (state in 8..14 || state >= 17) 2 else 1
        Server.matterSpeciesAdd(MatterSpeciesSave(null, speciesId, prefix, 1, "${prefix}001", "", null, sex, insect, state, null, null, null, num)).blockingFirst()
        return Server.matterPage(speciesId, null, 1, null, null, null, null, 1, 100).blockingFirst().data!!.list
                .filter { it.numberNumbered == prefix }.map { it.id }
    }

    /** [num] delivery rooms of a species numbered after [prefix]; returns their ids. */
    fun rooms(speciesId: String, prefix: String, num: Int = 1): List<String> {
        Server.deliveryRoomAdd(DeliveryRoomAdd(speciesId, prefix, 1, "", num)).blockingFirst()
        return Server.deliveryRoomPage(speciesId, null, null, null, 1, 100, null).blockingFirst().data!!.list
                .filter { it.numberNumbered == prefix }.map { it.id }
    }

    /** The home page (pager page) holding the view [id]: both tabs carry a beetle_layout. */
    fun page(screen: android.app.Activity, id: Int): View {
        var v = screen.findViewById<View>(id)
        while (v.parent !is android.support.v4.view.ViewPager) v = v.parent as View
        return v
    }

    /** A finger tap on a view inside a RecyclerView row, as the list's touch listener sees it. */
    fun touch(view: View) {
        var rv: View = view
        var x = view.width / 2f
        var y = view.height / 2f
        while (rv !is RecyclerView) {
            x += rv.left
            y += rv.top
            rv = rv.parent as View
        }
        // a person's taps are further apart than a double tap
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS)
        val t = SystemClock.uptimeMillis()
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP))
            MotionEvent.obtain(t, t + 10, action, x, y, 0).apply { rv.dispatchTouchEvent(this); recycle() }
        Phone.until { true }
    }
}
