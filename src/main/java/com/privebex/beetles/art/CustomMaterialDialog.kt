/*
 * Base for dialogs built from a layout resource that wraps a MaterialDialog and ties RxJava
 * subscriptions to its lifetime. show inflates the layout, passes the view to onCreate, builds and
 * shows the dialog, then calls onPostCreate. The add, common and request methods and the
 * autoDispose extensions all delegate to one RxRequestCommon, which is cleared after onDestroy
 * when the dialog is dismissed. The view and dialog are lateinit, so findViewById and dismiss need
 * show to have run first.
 */
package com.privebex.beetles.art

import android.content.Context
import android.content.DialogInterface
import android.support.annotation.IdRes
import android.support.annotation.LayoutRes
import android.view.LayoutInflater
import android.view.View
import com.afollestad.materialdialogs.MaterialDialog
import com.privebex.beetles.base.RxRequestCommon
import io.reactivex.Flowable
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

abstract class CustomMaterialDialog(val context: Context, @LayoutRes val layoutId: Int) {
    private lateinit var mContentView: View
    private lateinit var mDialog: MaterialDialog
    private val mRxRequestCommon = RxRequestCommon(context)

    open fun show() {
        mContentView = LayoutInflater.from(context).inflate(layoutId, null)
        onCreate(mContentView)

        mDialog = MaterialDialog.Builder(context)
                .customView(mContentView, false)
                .dismissListener(object : DialogInterface.OnDismissListener {
                    override fun onDismiss(di: DialogInterface) {
                        // Pending requests are dropped together with the dialog
                        this@CustomMaterialDialog.onDestroy()
                        mRxRequestCommon.clear()
                    }
                })
                .show()
        // Runs only after show(), so subclasses receive a dialog that is already visible.
        onPostCreate(mDialog)
    }

    open fun dismiss() {
        mDialog.dismiss()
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
     * Called before show(), this throws UninitializedPropertyAccessException, and T is whatever
     * type the caller infers.
     */
    fun <T : View> findViewById(@IdRes id: Int): T {
        return mContentView.findViewById(id)
    }

    /**
     * Hands the subscription to this dialog, which disposes it on dismiss.
     */
    fun Disposable.autoDispose() = add(this)

    /**
     * The subscription has only an onNext handler and goes straight to autoDispose.
     */
    fun <T> Observable<T>.subscribeAutoDispose(onNext: (T) -> Unit) = subscribe { onNext(it) }.autoDispose()

    fun <T> Flowable<T>.subscribeAutoDispose(onNext: (T) -> Unit) = subscribe { onNext(it) }.autoDispose()

    open fun onCreate(view: View) {}
    open fun onPostCreate(dialog: MaterialDialog) {}
    open fun onDestroy() {}
}
