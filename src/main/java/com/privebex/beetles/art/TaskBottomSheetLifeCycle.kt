/*
 * Ties the lifetime of a bottom-sheet content view to subclass hooks and to a per-sheet
 * RxRequestCommon. show() inflates layoutId, registers this object as the view's attach listener
 * and hands the view to the BottomSheetLayout. Attaching stores the view and its context, builds
 * the request helper, then runs onCreate followed by onPostCreate. Detaching runs onDestroy,
 * clears the helper and unregisters the listener. The helper methods and findViewById need the
 * view to have attached first, because the lateinit fields they read are only set there.
 */
package com.privebex.beetles.art

import android.content.Context
import android.support.annotation.IdRes
import android.support.annotation.LayoutRes
import android.view.LayoutInflater
import android.view.View

import com.flipboard.bottomsheet.BottomSheetLayout
import com.privebex.beetles.base.RxRequestCommon

import io.reactivex.Flowable
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

abstract class TaskBottomSheetLifeCycle(@LayoutRes val layoutId: Int, private val bottomSheetLayout: BottomSheetLayout) : View.OnAttachStateChangeListener {

    private lateinit var mContentView: View

    private lateinit var mRxRequestCommon: RxRequestCommon

    protected lateinit var mContext: Context

    override fun onViewDetachedFromWindow(v: View) {
        onDestroy()
        // onDestroy runs before clear, so subclass teardown can still reach live subscriptions;
        // clear then disposes them all and dismisses any loading dialog.
        mRxRequestCommon.clear()
        // Unregistering means a later re-attach of the same view will not rerun onCreate or build
        // a second helper.
        v.removeOnAttachStateChangeListener(this)
    }

    override fun onViewAttachedToWindow(v: View) {
        mContentView = v
        mContext = v.context
        // A fresh helper is built on each attach from the view's context, and its loading dialog
        // uses that context.
        mRxRequestCommon = RxRequestCommon(mContext)
        onCreate(v)
        onPostCreate()
    }

    open fun show() {
        // Passing false returns the inflated view itself rather than the parent, so
        // showWithSheetView can add it.
        val view = LayoutInflater.from(bottomSheetLayout.context).inflate(layoutId, bottomSheetLayout, false)
        view.addOnAttachStateChangeListener(this)
        // If the layout has not been measured yet, height is 0 and the peek translation becomes 0.
        bottomSheetLayout.setPeekSheetTranslation(bottomSheetLayout.height.toFloat())
        bottomSheetLayout.showWithSheetView(view)
    }

    open fun onCreate(view: View) {

    }

    open fun onPostCreate() {

    }

    open fun onDestroy() {

    }

    fun add(disposable: Disposable) {
        mRxRequestCommon.add(disposable)
    }

    fun <D> common(flowable: Flowable<D>, consumer: Consumer<D>): Disposable {
        return mRxRequestCommon.common(flowable, consumer)
    }

    fun <D> request(flowable: Flowable<D>, consumer: Consumer<D>) {
        mRxRequestCommon.request(flowable, consumer)
    }

    /**
     * T is not checked here, so a wrong T fails where the result is used.
     */
    fun <T : View> findViewById(@IdRes id: Int): T {
        return mContentView.findViewById(id)
    }

    /**
     * Hands the subscription to this sheet, which disposes it when the sheet view detaches.
     */
    fun Disposable.autoDispose() = add(this)

    /**
     * Only onNext is supplied, so an error reaching this subscriber goes to RxJava's global error
     * handler instead of a callback here.
     */
    fun <T> Observable<T>.subscribeAutoDispose(onNext: (T) -> Unit) = subscribe { onNext(it) }.autoDispose()

    fun <T> Flowable<T>.subscribeAutoDispose(onNext: (T) -> Unit) = subscribe { onNext(it) }.autoDispose()

}
