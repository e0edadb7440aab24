/*
 * Subscribes Rx Flowables on the main thread with shared error handling and tracks every
 * subscription in one CompositeDisposable. common() shows a loading dialog when subscribed and
 * dismisses it on error or completion, and dismiss keeps it visible for at least 500 ms. request()
 * uses the same error path without the dialog. For the UNLOGIN or LOSS_PERMISSION codes both paths
 * start LoginActivity and call delayFinishAll. clear() hides the dialog at once and disposes all
 * tracked subscriptions, and the container stays usable for later adds.
 */
package com.privebex.beetles.base

import android.content.Context
import android.content.Intent

import com.afollestad.materialdialogs.MaterialDialog
import com.privebex.beetles.R
import com.privebex.beetles.activity.LoginActivity
import com.privebex.beetles.app.AppActivityStack
import com.privebex.beetles.tool.L
import com.privebex.beetles.tool.warningToast
import com.privebex.beetles.tool.net.ServerError

import io.reactivex.Flowable
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer

import java.util.concurrent.TimeUnit

open class RxRequestCommon(val context: Context) {

    companion object {

        /**
         * Milliseconds, measured against System.currentTimeMillis.
         */
        const val SHOW_DIALOG_MIN_DURATION = 500L

        fun init(context: Context) = RxRequestCommon(context)
    }

    /**
     * Start time of the visible dialog, reset to 0 after each dismissal; with 0 the delta in
     * dismiss is hugely negative, so it dismisses at once.
     */
    private var mShowPreTime = 0L

    private var mDisposables: CompositeDisposable = CompositeDisposable()

    /**
     * Built lazily on first use, so nothing is created for helpers that never show or dismiss it.
     */
    private val mDialog by lazy {
        MaterialDialog.Builder(context)
                .customView(R.layout.dialog_loading, true)
                .backgroundColor(0x01000000)
                .canceledOnTouchOutside(false)
                .build()
    }

    open fun show() {
        // The guard keeps overlapping common() calls from restarting the timer while the dialog is
        // already up.
        if (!mDialog.isShowing) {
            mShowPreTime = System.currentTimeMillis()
            mDialog.show()
        }
    }

    // Keeps the loading dialog visible for at least SHOW_DIALOG_MIN_DURATION
    open fun dismiss() {
        // Example: shown at 1000 and dismissed at 1200 gives 500 - 200 = 300, so dismissal waits
        // 300 ms; dismissed at 1700 gives -200, so it dismisses now.
        val delta = SHOW_DIALOG_MIN_DURATION - (System.currentTimeMillis() - mShowPreTime)
        if (delta <= 0) {
            mShowPreTime = 0L
            mDialog.dismiss()
        } else {
            delayDismiss(delta)
        }
    }

    private fun delayDismiss(delayTime: Long) {
        val disposable = Observable.timer(delayTime, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    mShowPreTime = 0L
                    mDialog.dismiss()
                }
        // Tracking the timer lets clear() cancel a pending delayed dismissal.
        add(disposable)
    }

    private fun dismissImme() {
        mDialog.dismiss()
    }

    open fun add(dispose: Disposable) {
        mDisposables.add(dispose)
    }

    open fun <D> common(flowable: Flowable<D>, consumer: Consumer<D>): Disposable {
        // doOnSubscribe sits before observeOn, so show() runs on the thread that calls subscribe.
        val disposable = flowable.doOnSubscribe { show() }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(consumer, Consumer { throwable ->
                    dismiss()
                    val error = ServerError.handler(throwable)
                    warningToast(context, error.msg)
                    // these error codes send the user back to the login screen
                    if (error.code == ServerError.UNLOGIN || error.code == ServerError.LOSS_PERMISSION) {
                        val intent = Intent(context, LoginActivity::class.java)
                        context.startActivity(intent)
                        AppActivityStack.getIt().delayFinishAll()
                    }
                    L.e("throwable " + throwable.message)
                }, Action { dismiss() })
        // The returned Disposable is also tracked, so clear() disposes it even if the caller drops
        // it.
        mDisposables.add(disposable)
        return disposable
    }

    open fun <D> request(flowable: Flowable<D>, consumer: Consumer<D>) {
        // No dialog here, and completion does nothing.
        val disposable = flowable.observeOn(AndroidSchedulers.mainThread())
                .subscribe(consumer, Consumer { throwable ->
                    val error = ServerError.handler(throwable)
                    warningToast(context, error.msg)
                    if (error.code == ServerError.UNLOGIN || error.code == ServerError.LOSS_PERMISSION) {
                        val intent = Intent(context, LoginActivity::class.java)
                        context.startActivity(intent)
                        AppActivityStack.getIt().delayFinishAll()
                    }
                    L.e("throwable " + throwable.message)
                }, Action {})
        mDisposables.add(disposable)
    }

    open fun clear() {
        // The dialog is dismissed at once, skipping the minimum display time.
        dismissImme()
        mDisposables.clear()
    }

}
