package com.privebex.beetles.support

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.widget.EditText
import backend.Backend
import com.privebex.beetles.cache.Cache
import com.privebex.beetles.server.Server
import com.privebex.beetles.tool.net.setToken
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

/**
 * The phone and the server of the tests: the backend stand-in on a free port (started once, before
 * the app reads its host), and what a person does: wait, type, tap, follow the next screen.
 */
object Phone {
    val backend: Backend by lazy {
        Backend.start(0).also { System.setProperty("beetles.host", it.url()) }
    }

    /** Runs the main thread and lets the background requests answer until the condition holds. */
    fun until(timeoutMs: Long = 15000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            assertTrue("timed out waiting", System.currentTimeMillis() < end)
            Thread.sleep(20)
            ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS)
        }
    }

    fun <T : Activity> start(clz: Class<T>, intent: Intent? = null): ActivityController<T> {
        backend
        val controller = Robolectric.buildActivity(clz, intent).setup()
        shadowOf(Looper.getMainLooper()).idle()
        return controller
    }

    /** Opens the screen the activity started last, as the system would. */
    fun <T : Activity> follow(from: Activity, clz: Class<T>): ActivityController<T> {
        var next: Intent? = null
        until { next = shadowOf(from).nextStartedActivity; next != null }
        assertTrue("expected ${clz.simpleName}, got ${next!!.component}", next!!.component!!.className == clz.name)
        return start(clz, next)
    }

    fun type(view: View, text: String) {
        (view as EditText).setText(text)
    }

    fun tap(view: View) {
        assertTrue("$view is not clickable", view.isEnabled)
        view.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // the app takes one click per 200 ms of real time
        Thread.sleep(210)
    }

    fun lastToast(): String? = ShadowToast.getTextOfLatestToast()

    /** Signs a new user in through the app's own Server calls, keeping the token as the login screen does. */
    fun signIn(phone: String) {
        backend
        Server.loginMessage(phone).blockingFirst()
        setToken(Server.login(phone, backend.lastCode(phone)).blockingFirst().data!!.token)
        Cache.person = Server.person().blockingFirst().data
        Cache.otherState = Server.matterOtherStatus().blockingFirst().data
    }

    /** A finger's tap (or long press) on a child at its place on screen, dispatched to the parent. */
    fun touch(parent: View, child: View, long: Boolean = false) {
        val p = IntArray(2).also { parent.getLocationInWindow(it) }
        val c = IntArray(2).also { child.getLocationInWindow(it) }
        val x = (c[0] - p[0] + child.width / 2).toFloat()
        val y = (c[1] - p[1] + child.height / 2).toFloat()
        val t = SystemClock.uptimeMillis()
        parent.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0))
        if (long) ShadowLooper.idleMainLooper(ViewConfiguration.getLongPressTimeout() + 300L, java.util.concurrent.TimeUnit.MILLISECONDS)
        parent.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0))
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The content of the popup window shown last (a BasePopup's content, or a list popup's list). */
    fun popup(): View = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).latestPopupWindow.contentView.let {
        if (it is ViewGroup && it.javaClass == android.widget.FrameLayout::class.java) it.getChildAt(0) else it
    }
}
