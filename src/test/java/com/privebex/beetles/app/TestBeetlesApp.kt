package com.privebex.beetles.app

import com.privebex.beetles.support.Phone

/** BeetlesApp as the tests start it: the backend stand-in runs, and beetles.host names it, before the app reads its host. */
class TestBeetlesApp : BeetlesApp() {
    override fun onCreate() {
        Phone.backend
        super.onCreate()
    }
}
