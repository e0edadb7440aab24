/*
 * Runs one-time setup of the network layer, constants, files and the OSS client, each given the
 * application context. It then registers lifecycle callbacks that add each ToneActivity to
 * AppActivityStack when created and remove it when destroyed.
 */
package com.privebex.beetles.app

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.privebex.beetles.base.ToneActivity
import com.privebex.beetles.tool.ALiOSSClient
import com.privebex.beetles.tool.Constance
import com.privebex.beetles.tool.Files
import com.privebex.beetles.tool.net.Net

/**
 * Sets up what the classes need before the first screen, and keeps every open screen in
 * AppActivityStack so that an expired session can close them all.
 */
open class BeetlesApp : Application() {

    override fun onCreate() {
        super.onCreate()
        // The Application's onCreate runs before any activity is created, so screens can use these
        // helpers from their own onCreate.
        Net.it().init(this)
        Constance.init(this)
        Files.init(this)
        ALiOSSClient.init(this)
        registerActivityLifecycleCallbacks(object : ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
                // Activities that are not ToneActivity are never added, so the stack cannot reach
                // them.
                if (activity is ToneActivity) AppActivityStack.getIt().addActivity(activity)
            }

            override fun onActivityDestroyed(activity: Activity) {
                if (activity is ToneActivity) AppActivityStack.getIt().removeActivity(activity)
            }

            // The stack needs only creation and destruction, so the other events do nothing.
            override fun onActivityStarted(activity: Activity) {}
            override fun onActivityResumed(activity: Activity) {}
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivityStopped(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
        })
    }
}
