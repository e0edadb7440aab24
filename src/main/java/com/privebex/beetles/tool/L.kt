package com.privebex.beetles.tool

import android.util.Log
import com.privebex.beetles.config.Config

/**
 * Debug log; silent unless Config.DEBUG.
 */
object L {
    fun e(msg: String) {
        if (Config.DEBUG) Log.e("beetles", msg)
    }
}
