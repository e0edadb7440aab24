/*
 * A single Robolectric test walks the app from its launch screen onward. The current activity is
 * polled through its shadow for the next started intent, that activity is built and set up from
 * the intent, and each screen's decor view is drawn into a PNG numbered in visit order. The walk
 * ends when a screen opens nothing within the wait. main runs the test through JUnitCore and turns
 * the result into the process exit code.
 */
package com.privebex.beetles.support

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import com.privebex.beetles.activity.LoadingActivity
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * Starts the app as the launcher would, on Robolectric (the phone here) against the backend
 * stand-in: opens LoadingActivity, lets its timer run, follows each screen it opens, and saves a
 * screenshot of every screen that shows. `mvn -B -Pstart process-test-classes` runs it.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class StartApp {
    /**
     * Taken from the screenshot.dir system property, else target/screenshots relative to the
     * working directory.
     */
    private val dir = File(System.getProperty("screenshot.dir", "target/screenshots"))

    private fun shoot(activity: Activity, name: String) {
        // The condition already holds, so this only idles the main looper once, letting pending
        // layout and posted work run before drawing.
        Phone.until { true }
        val view = activity.window.decorView
        // Sized to the decor view; a view not yet laid out (width or height 0) makes createBitmap
        // throw.
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        dir.mkdirs()
        val file = File(dir, "$name.png")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screen ${activity.javaClass.simpleName}: $file")
    }

    @Test
    fun start() {
        // Touching the lazy backend starts it and sets beetles.host before LoadingActivity can
        // read the host.
        Phone.backend
        var activity: Activity = Robolectric.buildActivity(LoadingActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        var n = 1
        // The first file is named 01-LoadingActivity; each later screen gets the next number.
        shoot(activity, "%02d-%s".format(n, activity.javaClass.simpleName))
        while (true) {
            var next: android.content.Intent? = null
            try {
                // The AssertionError thrown by Phone.until on timeout is the normal end of the
                // walk: a screen that starts nothing within 8 s is the last one.
                Phone.until(8000) { next = shadowOf(activity).nextStartedActivity; next != null }
            } catch (e: AssertionError) {
                break
            }
            // asSubclass throws if the started component is not an Activity.
            val clz = Class.forName(next!!.component!!.className).asSubclass(Activity::class.java)
            activity = Robolectric.buildActivity(clz, next).setup().get()
            shoot(activity, "%02d-%s".format(++n, activity.javaClass.simpleName))
        }
    }

    companion object {
        @JvmStatic
        fun main(args: Array<String>) {
            System.setProperty("robolectric.usePreinstrumentedJars", "false")
            val result = JUnitCore.runClasses(StartApp::class.java)
            result.failures.forEach { println(it.trace) }
            // Exit status 0 only when every test passed, 1 otherwise.
            System.exit(if (result.wasSuccessful()) 0 else 1)
        }
    }
}
