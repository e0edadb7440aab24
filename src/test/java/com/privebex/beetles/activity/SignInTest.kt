package com.privebex.beetles.activity

import com.privebex.beetles.support.Phone
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SignInTest {
    /** J01: with no stored token the splash goes on to the login screen. */
    @Test
    fun startWithoutTokenOpensLogin() {
        val loading = Phone.start(LoadingActivity::class.java).get()
        Phone.follow(loading, LoginActivity::class.java)
    }
}
