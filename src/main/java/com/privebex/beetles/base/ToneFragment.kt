/*
 * A base fragment that loads its data lazily. loadData runs at most once, and only after
 * onActivityCreated has set isViewCreated and setUserVisibleHint has reported the fragment
 * visible, in either order. Progress display and Rx subscriptions go through an RxRequestCommon
 * that is built in onViewCreated from the fragment's context and cleared in onDestroy.
 */
package com.privebex.beetles.base

import android.content.Context
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.View
import com.privebex.beetles.tool.L
import io.reactivex.Flowable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

abstract class ToneFragment : Fragment() {

    private var isViewCreated: Boolean = false

    /**
     * Subclasses can reset this to false so that the next tryLoadData call loads again.
     */
    protected var isDataLoaded: Boolean = false

    private var isVisibleToUser: Boolean = false

    protected lateinit var mContext: Context

    /**
     * Throws if there is no host activity or if it is not a ToneActivity.
     */
    protected val toneActivity: ToneActivity
        get() = activity as ToneActivity

    private lateinit var mRxCommon: RxRequestCommon
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        L.e("setUserVisibleHint:$isVisibleToUser")
        super.setUserVisibleHint(isVisibleToUser)
        this.isVisibleToUser = isVisibleToUser
        tryLoadData()
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Throws if the fragment is not attached to a context.
        mContext = context!!

        mRxCommon = RxRequestCommon(mContext)
        super.onViewCreated(view, savedInstanceState)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        isViewCreated = true
        tryLoadData()
    }

    override fun onResume() {
        super.onResume()
    }

    fun tryLoadData() {
        // If the visible hint arrives first, nothing loads until onActivityCreated calls this
        // again. The flag is set only after loadData returns, so an exception leaves it false.
        if (isViewCreated && isVisibleToUser && !isDataLoaded) {
            loadData()
            isDataLoaded = true
        }
    }

    protected abstract fun loadData()

    /**
     * The fragment's view; throws IllegalStateException before onCreateView or after it is gone.
     */
    fun requireView(): View = view ?: throw IllegalStateException("Fragment $this has no view")

    protected fun show() {
        mRxCommon.show()
    }

    protected fun dismiss() {
        mRxCommon.dismiss()
    }

    open fun add(dispose: Disposable) {
        mRxCommon.add(dispose)
    }

    open fun addDisposable(disposable: Disposable?) {
        // A null disposable is silently ignored.
        disposable?.apply { add(disposable) }
    }

    /**
     * Unlike the activity's version, the Disposable from RxRequestCommon.common is not passed
     * back.
     */
    open fun <D> common(flowable: Flowable<D>, consumer: Consumer<D>) {
        mRxCommon.common(flowable, consumer)
    }

    open fun <D> request(flowable: Flowable<D>, consumer: Consumer<D>) {
        mRxCommon.request(flowable, consumer)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Here the clear runs after the framework's teardown, which is the reverse order of
        // ToneActivity.
        mRxCommon.clear()
    }

}
