package com.privebex.beetles.tool

import android.content.Context
import com.privebex.beetles.config.Config

/**
 * Values the app reads everywhere; init runs once when the app starts.
 */
object Constance {
    val rectCornerRadius = Config.RECT_CORNER_RADIUS
    var appVersionCode = 0
        private set
    var appPackageName = ""
        private set

    fun init(context: Context) {
        appPackageName = context.packageName
        @Suppress("DEPRECATION")
        appVersionCode = context.packageManager.getPackageInfo(appPackageName, 0).versionCode
    }
}
