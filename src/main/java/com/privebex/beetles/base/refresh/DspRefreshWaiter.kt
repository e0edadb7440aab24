/*
 * Binds a SwipeRefreshLayout and a RecyclerView to a paging processor. Pull-to-refresh, scrolling
 * to the end of the list and a refresh started from code all fetch raw items of type E, turn them
 * into display items of type D through process, and keep the adapter's list and the raw source
 * list in step. Construction builds an anonymous SwipeRefreshProcessor that forwards fetching to
 * the subclass's doRefresh and autoRefresh, then attaches it to the views at once. A successful
 * pull or auto refresh replaces both lists, a successful load-more appends to both, and any other
 * success state clears the adapter. Errors of all three kinds show a toast, and on lost login or
 * permission they open LoginActivity and finish the activity stack.
 */
package com.privebex.beetles.base.refresh

import android.content.Context
import android.content.Intent
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.StaggeredGridLayoutManager

import com.privebex.beetles.activity.LoginActivity
import com.privebex.beetles.app.AppActivityStack
import com.privebex.beetles.base.ToneAdapter
import com.privebex.beetles.base.ToneHolder
import com.privebex.beetles.tool.L
import com.privebex.beetles.tool.net.ServerError
import com.privebex.beetles.tool.warningToast

import io.reactivex.Flowable

/**
 * Rx刷新处理类的父类
 * 对源数据与表现数据做同步
 */
abstract class DspRefreshWaiter<E, D>(
        swipeRefreshLayout: SwipeRefreshLayout,
        recyclerView: RecyclerView) {

    /**
     * Raw items behind what the adapter shows. It stays null until a pull or auto refresh succeeds
     * with state 1 or 2, and only this class assigns it.
     */
    var source: MutableList<E>? = null
        private set

    val processor: SwipeRefreshProcessor<E, D>

    /**
     * Delegates to the processor; the auto refresh below uses it as the smallest reload size.
     */
    var count: Int
        get() = processor.count
        set(count) {
            processor.count = count
        }

    val page: Int
        get() = processor.page

    init {
        processor = object: SwipeRefreshProcessor<E, D>(swipeRefreshLayout, recyclerView){
            override fun process(arg: E): D {
                return this@DspRefreshWaiter.process(arg)
            }

            override fun doRefresh(page: Int): Flowable<List<E>> {
                return this@DspRefreshWaiter.doRefresh(page)
            }

            override fun autoRefresh(): Flowable<List<E>> {
                // The adapter must be a ToneAdapter by the time any processor callback runs, or
                // this cast throws.
                val adapter: ToneAdapter<D, in ToneHolder> = recyclerView.adapter as ToneAdapter<D, in ToneHolder>
                // Reloads as many items as are shown, but never less than a page, so an auto refresh
                // keeps the list length: 35 shown asks for 35, and 3 shown or an empty list asks
                // for 20, the whole first page of a new result.
                var size = adapter.data.size
                if(size < count){
                    size = count
                }
                return this@DspRefreshWaiter.autoRefresh(size)
            }

            override fun onPtrSuccess(state: Int) {
                super.onPtrSuccess(state)
                val adapter: ToneAdapter<D, in ToneHolder> = recyclerView.adapter as ToneAdapter<D, in ToneHolder>
                when (state) {
                    1, 2 -> {
                        // States 1 and 2 count as success here. Super runs first, and getData()!!
                        // expects data to be present for these states.
                        val data = getData()!!
                        // 填充表现数据
                        adapter.setData(data)

                        // 填充数据源
                        this@DspRefreshWaiter.source = getSource()

                        // 启动渲染动画
                        recyclerView.startLayoutAnimation()
                    }
                    else -> {
                        // 如果不是正常的默认状态，应该还原界面上的表现数据
                        val data = ArrayList<D>()
                        adapter.setData(data)
                    }
                }
            }

            override fun onLoadingSuccess(state: Int) {
                super.onLoadingSuccess(state)
                when (state) {
                    1, 2 -> {
                        val adapter: ToneAdapter<D, in ToneHolder> = recyclerView.adapter as ToneAdapter<D, in ToneHolder>
                        adapter.addAll(getData()!!)
                        // Adapter and source grow by the same batch. The !! on source means a
                        // load-more success needs an earlier pull or auto refresh success, or it
                        // throws.
                        this@DspRefreshWaiter.source!!.addAll(getSource()!!)
                    }
                    else -> {

                    }
                }
            }

            // Same handling as onPtrSuccess, for refreshes started through autoRefresh().
            override fun onRefreshSuccess(state: Int) {
                super.onRefreshSuccess(state)
                val adapter: ToneAdapter<D, in ToneHolder> = recyclerView.adapter as ToneAdapter<D, in ToneHolder>
                when (state) {
                    1, 2 -> {
                        val data = getData()!!
                        // 填充表现数据
                        adapter.setData(data)

                        // 填充数据源
                        this@DspRefreshWaiter.source = getSource()

                        // 启动渲染动画
                        recyclerView.startLayoutAnimation()
                    }
                    else -> {
                        // 如果不是正常的默认状态，应该还原界面上的表现数据
                        val data = ArrayList<D>()
                        adapter.setData(data)
                    }
                }
            }

            override fun onPtrError(errorCode: Int, errorMessage: String) {
                super.onPtrError(errorCode, errorMessage)
                val context = recyclerView.context
                handler(context, errorCode, errorMessage)
            }

            override fun onLoadError(errorCode: Int, errorMessage: String) {
                super.onLoadError(errorCode, errorMessage)
                val context = recyclerView.context
                handler(context, errorCode, errorMessage)
            }

            override fun onRefreshError(errorCode: Int, errorMessage: String) {
                super.onRefreshError(errorCode, errorMessage)
                val context = recyclerView.context
                handler(context, errorCode, errorMessage)
            }

            // Shared by all three error hooks, so pull, load-more and auto refresh failures look
            // the same to the user.
            private fun handler(context: Context, errorCode: Int, errorMessage: String) {
                context.warningToast(errorMessage)
                if (errorCode == ServerError.UNLOGIN || errorCode == ServerError.LOSS_PERMISSION) {
                    val intent = Intent(context, LoginActivity::class.java)
                    context.startActivity(intent)
                    // Runs after LoginActivity is started, so the login screen is already
                    // requested when the rest of the stack is finished.
                    AppActivityStack.getIt().delayFinishAll()
                }
            }

        }
        processor.attach()
    }

    fun setSwipeRefreshCallBack(callback: SwipeRefreshCallBack) {
        processor.setSwipeRefreshCallBack(callback)
    }

    /**
     * Open so subclasses can release more of their own; the processor is disposed either way.
     */
    open fun destroy() {
        processor.dispose()
    }

    fun setStart(start:Int){
        processor.start = start
    }

    abstract fun process(e: E): D

    abstract fun doRefresh(page: Int): Flowable<List<E>>

    /**
     * The default ignores size and fetches page 0. Override it to reload exactly size items, so
     * the list keeps its length.
     */
    open fun autoRefresh(size:Int): Flowable<List<E>> {
        return doRefresh(0)
    }

    fun autoRefresh(){
        processor.onAutoRefresh()
    }

    /****************************************  辅助类  *******************************************************/
    interface LoadMoreCallBack {
        fun onLoadMore()
    }

    /**
     * Turns the processor's phase hooks into spinner state on the SwipeRefreshLayout, and reports
     * pull and load phases to an optional callback. Pull and load phases notify the callback; the
     * auto refresh start and complete hooks only toggle the spinner.
     */
    abstract class SwipeRefreshProcessor<T, D>(private val swipeRefreshLayout: SwipeRefreshLayout,
                                               private val recyclerView: RecyclerView) : DspRefreshProcessor<T, D>(), SwipeRefreshLayout.OnRefreshListener, LoadMoreCallBack {

        private var callback: SwipeRefreshCallBack? = null

        fun setSwipeRefreshCallBack(callback: SwipeRefreshCallBack) {
            this.callback = callback
        }

        fun attach() {
            swipeRefreshLayout.setOnRefreshListener(this)
            recyclerView.addOnScrollListener(RecyclerViewOnScroll(recyclerView, this))
        }

        override fun onStartPtr() {
            super.onStartPtr()
            swipeRefreshLayout.isRefreshing = true
            // 回调
            if (callback != null) {
                callback!!.onStartPtr(start, adv, loadState)
            }
        }

        override fun onPtrComplete() {
            super.onPtrComplete()
            swipeRefreshLayout.isRefreshing = false
            // 回调
            if (callback != null) {
                callback!!.onPtrComplete(start, adv, loadState)
            }
        }

        override fun onStartLoad() {
            super.onStartLoad()
            swipeRefreshLayout.isRefreshing = true
            // 回调
            if (callback != null) {
                callback!!.onStartLoad(start, adv, loadState)
            }
        }

        override fun onLoadComplete() {
            super.onLoadComplete()
            swipeRefreshLayout.isRefreshing = false
            // 回调
            if (callback != null) {
                callback!!.onLoadComplete(start, adv, loadState)
            }
        }

        override fun onStartRefresh() {
            super.onStartRefresh()
            swipeRefreshLayout.isRefreshing = true
        }

        override fun onRefreshComplete() {
            super.onRefreshComplete()
            swipeRefreshLayout.isRefreshing = false
        }

        /**
         * Runs on the swipe gesture. The start, pulling and request steps go in this order, and
         * the page passed to doRefresh is adv.
         */
        override fun onRefresh() {
            onStartPtr()
            onPtring()
            onPtrRefresh(doRefresh(adv))
            // 回调
            if (callback != null) {
                callback!!.onRefresh(start, adv, loadState)
            }
        }

        override fun onLoadMore() {
            // Loads more only in loadState 2 with refreshState 1, so a scroll to the end during
            // another request or in other states does nothing. It reports through the same
            // onRefresh hook as a pull.
            if (loadState == 2 && refreshState == 1) {
                onStartLoad()
                onLoading()
                onLoadMoreRefresh(doRefresh(adv))
                // 回调
                if (callback != null) {
                    callback!!.onRefresh(start, adv, loadState)
                }
            }
        }

        abstract fun autoRefresh(): Flowable<List<T>>

        /**
         * 启动自动加载
         */
        fun onAutoRefresh(){
            onStartRefresh()
            onRefreshing()
            // Calls the base class's onRefresh with the stream, not this class's gesture handler,
            // so no callback fires for auto refreshes.
            super.onRefresh(autoRefresh())
        }

        abstract fun doRefresh(page:Int): Flowable<List<T>>
    }

    /**
     * Watches scrolling to spot when the user stops at the last item, then asks the callback to
     * load more, at most once per MIN_DURATION_TIME milliseconds.
     */
    class RecyclerViewOnScroll(var mRecyclerView: RecyclerView, var mLoadMoreCallBack: LoadMoreCallBack) : RecyclerView.OnScrollListener() {

        private var lastVisibleItem: Int = 0
        private var firstVisibleItem: Int = 0
        var orientation: Int = 0

        /**
         * 上次触发加载更多的时间，防止短时间内重复加载
         */
        var loadmoreTime: Long = 0

        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)
            val layoutManager = recyclerView.layoutManager
            if (layoutManager is LinearLayoutManager) {
                lastVisibleItem = layoutManager.findLastVisibleItemPosition()
                // Linear layouts count only a fully visible first item, so a partly scrolled-off
                // first row is not 0.
                firstVisibleItem = layoutManager.findFirstCompletelyVisibleItemPosition()
                orientation = layoutManager.orientation
            } else if (layoutManager is StaggeredGridLayoutManager) {
                val into = IntArray(layoutManager.spanCount)
                // Max is taken before the same array is reused for first positions; span 0's first
                // position stands for the first visible item.
                layoutManager.findLastVisibleItemPositions(into)
                lastVisibleItem = findMax(into)
                firstVisibleItem = layoutManager.findFirstVisibleItemPositions(into)[0]
                orientation = layoutManager.orientation
            }
        }

        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            super.onScrollStateChanged(recyclerView, newState)
            val adapter = mRecyclerView.adapter
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                // For example, with 20 items the check passes once position 19 is visible.
                if (lastVisibleItem + 1 == adapter!!.itemCount) {
                    //最好检查一下是不是查询的数量太少了
                    if (firstVisibleItem == 0) {
                        L.e("最好检查一下是不是查询的数量太少了[SwipeRefreshWaiter.RecyclerViewOnScroll.onScrollStateChanged]")
                        return
                    }
                    var contentH = 0
                    var listViewH = 0
                    when (orientation) {
                        LinearLayoutManager.VERTICAL -> {
                            listViewH = recyclerView.computeVerticalScrollExtent()
                            contentH = recyclerView.computeVerticalScrollRange()
                        }
                        LinearLayoutManager.HORIZONTAL -> {
                            listViewH = recyclerView.computeHorizontalScrollExtent()
                            contentH = recyclerView.computeHorizontalScrollRange()
                        }
                    }
                    // Content must be longer than the viewport, so a short list that fits on
                    // screen never triggers a load.
                    if (contentH > listViewH) {
                        // For example, with a last load at 10000 ms, an idle event at 12500 is
                        // skipped (2500 is not over 3000), while one at 13001 loads.
                        if (System.currentTimeMillis() - loadmoreTime > MIN_DURATION_TIME) {
                            mLoadMoreCallBack.onLoadMore()
                            loadmoreTime = System.currentTimeMillis()
                        }
                    }
                }
            }
        }

        companion object {

            /**
             * 最小两次加载时间间隔
             */
            private var MIN_DURATION_TIME: Long = 3000


        }


        /**
         * Returns the highest last visible position across spans; the array always has spanCount
         * entries, at least one.
         */
        private fun findMax(lastPositions: IntArray): Int {
            var max = lastPositions[0]
            for (value in lastPositions) {
                if (value > max) {
                    max = value
                }
            }
            return max
        }

    }


    /**
     * 描述：为了让外界监听刷新过程而存在
     */
    interface SwipeRefreshCallBack {

        fun onStartPtr(start: Int, page: Int, loadState: Int)

        fun onPtrComplete(start: Int, page: Int, loadState: Int)

        fun onStartLoad(start: Int, page: Int, loadState: Int)

        fun onLoadComplete(start: Int, page: Int, loadState: Int)

        /**
         * Fired both when a pull starts a request and when load-more does. page receives the
         * processor's adv value.
         */
        fun onRefresh(start: Int, page: Int, loadState: Int)
    }

    /**
     * No-op implementation, so callers override only the hooks they need.
     */
    class SimpleCallBack : SwipeRefreshCallBack {

        override fun onStartPtr(start: Int, page: Int, loadState: Int) {

        }

        override fun onPtrComplete(start: Int, page: Int, loadState: Int) {

        }

        override fun onStartLoad(start: Int, page: Int, loadState: Int) {

        }

        override fun onLoadComplete(start: Int, page: Int, loadState: Int) {

        }

        override fun onRefresh(start: Int, page: Int, loadState: Int) {

        }
    }


}
