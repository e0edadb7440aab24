package com.privebex.beetles.app

import com.privebex.beetles.support.Phone

/**
 * The application Robolectric creates in tests (it picks Test<Name> beside the manifest's class): it starts the
 * backend stand-in first, so that ServerUrl, first read by BeetlesApp (ALiOSSClient), points at it.
 */
class TestBeetlesApp : BeetlesApp() {
    override fun onCreate() {
        Phone.backend
        super.onCreate()
    }
}
