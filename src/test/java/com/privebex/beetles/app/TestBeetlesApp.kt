package com.privebex.beetles.app

import com.privebex.beetles.support.Phone

/**
 * The app as the tests run it (Robolectric takes Test<App> in the app's package by itself): the
 * backend stand-in is up and named in beetles.host before the app first reads its server address,
 * whichever test comes first.
 */
class TestBeetlesApp : BeetlesApp() {
    override fun onCreate() {
        Phone.backend
        super.onCreate()
    }
}
