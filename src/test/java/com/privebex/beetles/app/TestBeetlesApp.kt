package com.privebex.beetles.app

import com.privebex.beetles.support.Phone

/**
 * The app's BeetlesApp on the test phone (Robolectric takes a Test-prefixed application class in
 * its stead): starts the backend stand-in first, so that ServerUrl, first read in BeetlesApp,
 * points at it.
 */
class TestBeetlesApp : BeetlesApp() {
    override fun onCreate() {
        Phone.backend
        super.onCreate()
    }
}
