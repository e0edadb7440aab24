/*
 * Splash screen that waits at least three seconds and then opens either the main screen or login.
 * When a token is present, it sends one zipped request for the person and other-status data and
 * records the outcome in mRequestState. A timer reads that state when it fires and is rescheduled
 * while the state is still default. Without a token, the timer always leads to login.
 */
package com.privebex.beetles.activity

import android.os.Bundle

import com.privebex.beetles.R
import com.privebex.beetles.base.ToneActivity
import com.privebex.beetles.cache.Cache
import com.privebex.beetles.server.Server
import com.privebex.beetles.tool.navigateTo
import com.privebex.beetles.tool.net.token

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.zipWith

import java.util.concurrent.TimeUnit

import okhttp3.Cookie

class LoadingActivity : ToneActivity() {

    companion object {

        private const val AUTO_NAVIGATE_DELAY_MILLIS = 3000L
        private const val STATE_REQUEST_DEFAULT = 0
        private const val STATE_REQUEST_SUCCESS = 1
        private const val STATE_REQUEST_FAIL = 2
    }

    private var mTimerDisposable: Disposable? = null
    private var mNecessaryRequestDispose: Disposable? = null
    /**
     * Moves from default to success or fail once, inside the zipped request's callbacks. The timer
     * reads it to choose the next screen.
     */
    private var mRequestState: Int = STATE_REQUEST_DEFAULT

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_loading)
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        timerNavigate(token)
    }

    private fun timerNavigate(token: Cookie?) {
        // The check on mNecessaryRequestDispose stops a re-entry from the timer from sending a
        // second request.
        if (token != null && mRequestState == STATE_REQUEST_DEFAULT && mNecessaryRequestDispose == null){
            mNecessaryRequestDispose = Server.person()
                    .zipWith(Server.matterOtherStatus())
                    .subscribe({
                        Cache.person = it.first.data!!
                        Cache.otherState = it.second.data
                        mRequestState = STATE_REQUEST_SUCCESS
                    }, {
                        mRequestState = STATE_REQUEST_FAIL
                    }).also { add(it) }
        }
        // Cancels any earlier timer before a new one replaces it.
        dispose(mTimerDisposable)

        mTimerDisposable = Observable.timer(AUTO_NAVIGATE_DELAY_MILLIS, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    if (token == null){
                        navigateTo(LoginActivity::class.java)
                        finish()
                        return@subscribe
                    }
                    when(mRequestState){
                        STATE_REQUEST_DEFAULT -> {
                            // The request is still pending, so wait another 3000 ms. For example,
                            // a reply after 4 s is seen at the 6 s tick and leads to MainActivity.
                            timerNavigate(token)
                        }
                        STATE_REQUEST_SUCCESS -> {
                            navigateTo(MainActivity::class.java)
                            finish()
                        }
                        STATE_REQUEST_FAIL -> {
                            navigateTo(LoginActivity::class.java)
                            finish()
                        }
                    }
                }.also { add(it) }
    }

    private fun dispose(disposable: Disposable?) {
        if (disposable != null && !disposable.isDisposed) disposable.dispose()
    }
}
