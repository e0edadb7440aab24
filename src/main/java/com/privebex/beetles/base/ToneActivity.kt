/*
 * A base activity that locks the screen to portrait and forwards progress display and Rx
 * subscriptions to one RxRequestCommon. That RxRequestCommon is created in onCreate and cleared in
 * onDestroy. Because mRxCommon is lateinit, calling show, dismiss, add, common, request or
 * delayBackPressed before onCreate throws UninitializedPropertyAccessException. The activity also
 * has helpers to finish after a delay, to show a permission dialog that leads to the system
 * settings, and to show a toast.
 */
package com.privebex.beetles.base

import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.ActivityInfo
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.support.v7.app.AppCompatActivity
import com.afollestad.materialdialogs.MaterialDialog
import com.privebex.beetles.R
import com.privebex.beetles.tool.toast
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import java.util.concurrent.TimeUnit

@SuppressLint("Registered")
open class ToneActivity : AppCompatActivity() {

    private lateinit var mRxCommon: RxRequestCommon

    private val PACKAGE_SCHEME: String = "package"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        mRxCommon = RxRequestCommon(this)
    }

    fun show() {
        mRxCommon.show()
    }

    fun dismiss() {
        mRxCommon.dismiss()
    }

    open fun add(dispose: Disposable) {
        mRxCommon.add(dispose)
    }

    /**
     * Returns the Disposable given back by RxRequestCommon.common, so the caller can keep it;
     * request returns nothing.
     */
    open fun <D> common(flowable: Flowable<D>, consumer: Consumer<D>): Disposable =
            mRxCommon.common(flowable, consumer)

    open fun <D> request(flowable: Flowable<D>, consumer: Consumer<D>) {
        mRxCommon.request(flowable, consumer)
    }

    override fun onDestroy() {
        // The shared RxRequestCommon is cleared before the framework's own teardown runs.
        mRxCommon.clear()
        super.onDestroy()
    }

    /**
     * Flowable.timer emits once after delayTime milliseconds (500 by default) on RxJava's
     * computation scheduler. observeOn moves finish() onto the main thread. The subscription is
     * added to mRxCommon like the others.
     */
    fun delayBackPressed(delayTime: Long = 500) {
        mRxCommon.add(
            Flowable.timer(delayTime, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    finish()
                }
        )

    }

    fun showRequestPermissionDialog(content: String) {

        // Touching outside does not cancel the dialog, so the user must pick a button; only the
        // positive button opens the settings screen.
        MaterialDialog.Builder(this).title("权限").content(content)
            .negativeText(R.string.dialog_negative_text)
            .positiveText(R.string.dialog_positive_text)
            .onPositive { _, _ ->
                go2Setting()
            }
            .canceledOnTouchOutside(false)
            .show()
    }


    private fun go2Setting() {
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        // The "package" scheme with this app's package name tells the app-details settings screen
        // which app to show.
        val uri = Uri.fromParts(PACKAGE_SCHEME, applicationContext.packageName, null)
        intent.data = uri
        startActivity(intent)
    }

    fun showWaiting(content: String = "请耐心等待") {
        toast(this, content)
    }
}
