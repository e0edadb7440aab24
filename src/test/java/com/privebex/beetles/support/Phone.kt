package com.privebex.beetles.support

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.support.v7.widget.RecyclerView
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import backend.Backend
import com.privebex.beetles.R
import com.privebex.beetles.activity.LoginActivity
import com.privebex.beetles.activity.MainActivity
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
        shadowOf(Looper.getMainLooper()).idle()
        // a person reaches only what shows: no view of size 0, nor one inside a parent of size 0
        val hidden = generateSequence(view) { it.parent as? View }.firstOrNull { !it.isShown || it.width == 0 || it.height == 0 }
        assertTrue("$view is not shown ($hidden)", hidden == null)
        view.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // the app takes one click per 200 ms of real time
        Thread.sleep(210)
    }

    fun lastToast(): String? = ShadowToast.getTextOfLatestToast()

    /** Signs the owner of this phone in through the login screen with the SMS code, and opens the home screen. */
    fun signIn(phone: String): ActivityController<MainActivity> {
        val login = start(LoginActivity::class.java).get()
        tap(login.findViewById(R.id.check_box))
        type(login.findViewById(R.id.phone_edt), phone)
        ShadowToast.reset()
        tap(login.findViewById(R.id.code_btn))
        until { lastToast() == "短信发送成功，请等待查收！" && login.findViewById<View>(R.id.code_layout).height > 0 }
        type(login.findViewById(R.id.code_edt), backend.lastCode(phone)!!)
        tap(login.findViewById(R.id.phone_btn))
        return follow(login, MainActivity::class.java)
    }

    /** A finger tap on a view inside a list row (rows that take their clicks from the list's touch listener). */
    fun touch(list: RecyclerView, view: View, long: Boolean = false) {
        val at = IntArray(2).also { view.getLocationInWindow(it) }
        val origin = IntArray(2).also { list.getLocationInWindow(it) }
        val x = (at[0] - origin[0] + view.width / 2).toFloat()
        val y = (at[1] - origin[1] + view.height / 2).toFloat()
        val t = SystemClock.uptimeMillis()
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), action, x, y, 0))
            // a long press holds the finger down past the long-press timeout
            if (long && action == MotionEvent.ACTION_DOWN) ShadowLooper.idleMainLooper(800, java.util.concurrent.TimeUnit.MILLISECONDS)
        }
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(210)
    }

    /** A finger dragged by ([dx], [dy]) from the middle of [view], on the window that shows it. */
    fun drag(view: View, dx: Float, dy: Float) {
        val at = IntArray(2).also { view.getLocationInWindow(it) }
        val x = at[0] + view.width / 2f
        val y = at[1] + view.height / 2f
        val t = SystemClock.uptimeMillis()
        view.rootView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0))
        for (i in 1..10) {
            ShadowLooper.idleMainLooper(16, java.util.concurrent.TimeUnit.MILLISECONDS)
            view.rootView.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x + dx * i / 10, y + dy * i / 10, 0))
        }
        view.rootView.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x + dx, y + dy, 0))
        ShadowLooper.idleMainLooper(1000, java.util.concurrent.TimeUnit.MILLISECONDS)
    }

    /** Taps [button] of a list row, swiping the row open first when it hides the button (task buttons from the right, delete from the left). */
    fun tapInRow(row: View, button: View) {
        if (!button.isShown) drag(row, if (button.id == R.id.delete_btn) 250f else -250f, 0f)
        until { button.isShown }
        tap(button)
    }

    /** Pull to refresh: what the list's pull gesture ends in (the layout's refresh listener). */
    fun pull(layout: android.support.v4.widget.SwipeRefreshLayout) {
        val listener = android.support.v4.widget.SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (listener.get(layout) as android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener).onRefresh()
    }

    /** Has the album stand-in hand over a file that is not a picture. */
    fun unreadablePicture() {
        System.setProperty("easyphotos.file", java.io.File.createTempFile("album", ".png").apply { writeText("not a picture") }.path)
    }

    /** Runs [block] on a slow network: each request whose path holds [path] takes [ms] more. */
    fun <T> slow(ms: Long, path: String = "", block: () -> T): T {
        val client = com.privebex.beetles.tool.net.Net::class.java.getDeclaredField("client").apply { isAccessible = true }
        val fast = client.get(com.privebex.beetles.tool.net.Net.it()) as okhttp3.OkHttpClient
        client.set(com.privebex.beetles.tool.net.Net.it(), fast.newBuilder().addInterceptor {
            if (path in it.request().url().encodedPath()) Thread.sleep(ms)
            it.proceed(it.request())
        }.build())
        try {
            return block()
        } finally {
            client.set(com.privebex.beetles.tool.net.Net.it(), fast)
        }
    }

    /** The content of the popup window shown last (a BasePopup's content, or a list popup's list). */
    fun popup(): View = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).latestPopupWindow.contentView.let {
        if (it is android.view.ViewGroup && it.javaClass == android.widget.FrameLayout::class.java) it.getChildAt(0) else it
    }
}
