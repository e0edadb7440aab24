package com.privebex.beetles.support

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import backend.Backend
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

    /** Signs a person in through the login screen: agreement box, SMS code, login button. */
    fun signIn(phone: String) {
        val login = start(com.privebex.beetles.activity.LoginActivity::class.java).get()
        login.findViewById<android.widget.CheckBox>(com.privebex.beetles.R.id.check_box).isChecked = true
        type(login.findViewById(com.privebex.beetles.R.id.phone_edt), phone)
        tap(login.findViewById(com.privebex.beetles.R.id.code_btn))
        until { backend.lastCode(phone) != null && login.findViewById<View>(com.privebex.beetles.R.id.code_layout).height > 0 }
        type(login.findViewById(com.privebex.beetles.R.id.code_edt), backend.lastCode(phone))
        tap(login.findViewById(com.privebex.beetles.R.id.phone_btn))
        until { shadowOf(login).peekNextStartedActivity() != null }
    }
}
