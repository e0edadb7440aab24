/*
 * Binds a RecyclerView whose adapter is a ToneAdapter to paged loading. Subclasses supply
 * doRefresh(page) as a Flowable of raw items, and process(e) to turn each raw item into an adapter
 * item. The constructor builds an anonymous SwipeRefreshProcessor that forwards those calls back
 * to the outer class. It also attaches a RecyclerViewOnScroll listener, so stopping at the list
 * end calls onLoadMore. Success hooks replace or append adapter data and keep the raw list in
 * source; callers watch each phase through a SwipeRefreshCallBack and call destroy to dispose the
 * processor.
 */
package com.privebex.beetles.base.refresh

import android.content.Context
import android.content.Intent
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
 * @DES RecyclerView 的 adapter 必须是 {@link ToneAdapter}
 */
abstract class DspRecyclerWaiter<E, D>(recyclerView: RecyclerView) {
    /** 原始数据 */
    var source: MutableList<E>? = null
        /**
         * Only the processor's success hooks write this. A pull or auto refresh replaces the list,
         * and a load-more appends to it.
         */
        private set
    /**
     * Declared nullable but assigned once in init, which is why the accessors below use the !!
     * operator.
     */
    val processor: SwipeRefreshProcessor<E, D>?


    val count: Int
        get() = processor!!.count

    /**
     * Read straight from the processor; the callbacks pass the processor's adv value as their page
     * argument.
     */
    val page: Int
        get() = processor!!.page

    /**
     * The default ignores size and requests page 0. The processor calls this with the current
     * adapter size, or 20 when the adapter is empty, so an override can reload that many items.
     */
    open fun autoRefresh(size: Int): Flowable<List<E>> {
        return doRefresh(0)
    }

    /**
     * Called by the processor for each raw item to build the adapter's display items.
     */
    abstract fun process(e: E): D

    /**
     * Only one callback is kept, and a later call replaces the earlier one.
     */
    fun setSwipeRefreshCallBack(callback: SwipeRefreshCallBack) {

        processor!!.setSwipeRefreshCallBack(callback)
    }

    /**
     * Writes straight into the processor's paging state; it takes effect on the next request.
     */
    fun setStart(start: Int) {
        processor!!.start = start
    }

    fun setCount(count: Int) {
        processor!!.count = count
    }

    /**
     * Each method receives start, the processor's adv value as page, and loadState, read after the
     * base processor has handled that phase.
     */
    interface SwipeRefreshCallBack {
        fun onStartPtr(start: Int, page: Int, loadState: Int)

        fun onPtrComplete(start: Int, page: Int, loadState: Int)

        fun onStartLoad(start: Int, page: Int, loadState: Int)

        fun onLoadComplete(start: Int, page: Int, loadState: Int)

        fun onRefresh(start: Int, page: Int, loadState: Int)
    }

    /**
     * Disposes the processor, which is expected to end its pending Flowable work.
     */
    open fun destroy() {
        if (processor != null) {
            processor.dispose()
        }
    }

    interface LoadMoreCallBack {
        fun onLoadMore()
    }

    class RecyclerViewOnScroll(
            var mRecyclerView: RecyclerView,
            var mLoadMoreCallBack: LoadMoreCallBack
    ) : RecyclerView.OnScrollListener() {

        //加载更多的条件:
        //1.最后可见项与数据集合最后一项相等
        //2.不能重复加载(两次加载间隔大于 MIN_DURATION_TIME)
        //3.RecyclerView的总内容长度大于RecyclerView的显示长度
        private var lastVisibleItem: Int = 0
        private var firstVisibleItem: Int = 0
        var orientation: Int = 0
        var loadmoreTime: Long = 0 // 上次加载更多的时间
        /**
         * Caches the positions and orientation on every scroll so that onScrollStateChanged can
         * decide when scrolling stops. Other layout managers leave the old values.
         */
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)
            val layoutManager = recyclerView.layoutManager
            if (layoutManager is LinearLayoutManager) {
                lastVisibleItem = layoutManager.findLastVisibleItemPosition()
                firstVisibleItem = layoutManager.findFirstCompletelyVisibleItemPosition()
                orientation = layoutManager.orientation
            } else if (layoutManager is StaggeredGridLayoutManager) {
                val lastPositions = IntArray(layoutManager.spanCount)
                layoutManager.findLastVisibleItemPositions(lastPositions)
                lastVisibleItem = findMax(lastPositions)
                // Reuses the array for the first visible positions and keeps only span 0.
                firstVisibleItem = layoutManager.findFirstVisibleItemPositions(lastPositions)[0]
                orientation = layoutManager.orientation
            }
        }

        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            super.onScrollStateChanged(recyclerView, newState)
            val adapter = mRecyclerView.adapter
            // Proceeds only when scrolling is idle and the last visible item is the adapter's last
            // one, e.g. itemCount 20 needs lastVisibleItem 19. It reads the adapter from
            // mRecyclerView, not from the parameter.
            if (newState != RecyclerView.SCROLL_STATE_IDLE || lastVisibleItem + 1 != adapter!!.itemCount)
                return
            // With the first item still fully visible, all data fits on screen, so no more is
            // loaded and a hint is logged instead.
            if (firstVisibleItem == 0) {
                L.e("最好检查一下是不是查询的数量太少了[SwipeRefreshWaiter.RecyclerViewOnScroll.onScrollStateChanged]")
                return
            }
            var extent = 0
            var range = 0
            if (orientation == RecyclerView.VERTICAL) {
                extent = recyclerView.computeVerticalScrollExtent()
                range = recyclerView.computeVerticalScrollRange()
            } else if (orientation == RecyclerView.HORIZONTAL) {
                extent = recyclerView.computeHorizontalScrollExtent()
                range = recyclerView.computeHorizontalScrollRange()
            }
            // Loads only when content is longer than the viewport and more than MIN_DURATION_TIME
            // (3000 ms) has passed, e.g. a second stop at the end 1 s later is ignored.
            if (range > extent && System.currentTimeMillis() - loadmoreTime > MIN_DURATION_TIME) {
                mLoadMoreCallBack.onLoadMore()
                loadmoreTime = System.currentTimeMillis()
            }
        }

        /*根据staggeredGridLayoutManager对象得到最后的位置(每个item占据的空间不一样)*/
        private fun findMax(lastPositions: IntArray): Int {
            // Needs at least one span; for positions [7, 9, 8] it returns 9.
            var max = lastPositions[0]
            for (value in lastPositions) {
                if (value > max) {
                    max = value
                }
            }
            return max
        }

        companion object {
            private var MIN_DURATION_TIME: Long = 3000
        }
    }

    abstract class SwipeRefreshProcessor<E, D>(private val recyclerView: RecyclerView)
        : DspRefreshProcessor<E, D>(), LoadMoreCallBack {
        private var callback: SwipeRefreshCallBack? = null

        fun setSwipeRefreshCallBack(callback: SwipeRefreshCallBack) {
            this.callback = callback
        }

        abstract fun autoRefresh(): Flowable<List<E>>

        abstract fun doRefresh(page: Int): Flowable<List<E>>

        /**
         * Must run once after construction; init does this, so every scroll-to-end reaches this
         * processor's onLoadMore.
         */
        fun attach() {
            recyclerView.addOnScrollListener(RecyclerViewOnScroll(recyclerView, this))
        }

        override fun onStartPtr() {
            super.onStartPtr()
            if (callback != null)
                // Each hook lets the base processor update its state first, so the callback sees
                // the new loadState.
                callback!!.onStartPtr(start, adv, loadState)

        }

        override fun onPtrComplete() {
            super.onPtrComplete()
            if (callback != null)
                callback!!.onPtrComplete(start, adv, loadState)
        }

        override fun onStartLoad() {
            super.onStartLoad()
            if (callback != null)
                callback!!.onStartLoad(start, adv, loadState)
        }

        override fun onLoadComplete() {
            super.onLoadComplete()
            if (callback != null)
                callback!!.onLoadComplete(start, adv, loadState)
        }

        /**
         * Pull-to-refresh runs these steps in order: mark start, mark running, then hand the
         * doRefresh(adv) Flowable to the base processor for subscription.
         */
        fun onRefresh() {
            onStartPtr()
            onPtring()
            onPtrRefresh(doRefresh(adv))
            if (callback != null)
                callback!!.onRefresh(start, adv, loadState)
        }

        override fun onLoadMore() {
            // Proceeds only when loadState is 2 and refreshState is 1, as set by the base
            // processor. This stops a load from starting while another request runs.
            if (loadState != 2 || refreshState != 1) {
                return
            }
            onStartLoad()
            onLoading()
            onLoadMoreRefresh(doRefresh(adv))//根据页数开始刷新
            if (callback != null)
                // A load-more also notifies listeners through onRefresh.
                callback!!.onRefresh(start, adv, loadState)
        }

        fun onAutoRefresh() {
            onStartRefresh()
            onRefreshing()
            // Calls the base class's onRefresh with the Flowable, not this class's no-argument
            // onRefresh.
            super.onRefresh(autoRefresh())
        }
    }

    abstract fun doRefresh(page: Int): Flowable<List<E>>

    class SimpleCallBack : SwipeRefreshCallBack {
        override fun onStartPtr(start: Int, page: Int, loadState: Int) {}

        override fun onPtrComplete(start: Int, page: Int, loadState: Int) {}

        override fun onStartLoad(start: Int, page: Int, loadState: Int) {}

        override fun onLoadComplete(start: Int, page: Int, loadState: Int) {}

        override fun onRefresh(start: Int, page: Int, loadState: Int) {}
    }

    init {

        processor = object : SwipeRefreshProcessor<E, D>(recyclerView) {
            override fun autoRefresh(): Flowable<List<E>> {
                // The cast fails at runtime if the adapter is not a ToneAdapter.
                val adapter = recyclerView.adapter as ToneAdapter<D, in ToneHolder>
                var count = 20
                // Reloads as many items as are shown now, e.g. 35 shown gives 35; when the adapter
                // is empty it falls back to 20.
                if (adapter.data.size > 0)
                    count = adapter.data.size
                return this@DspRecyclerWaiter.autoRefresh(count)
            }

            override fun doRefresh(page: Int): Flowable<List<E>> {
                return this@DspRecyclerWaiter.doRefresh(page)
            }


            override fun process(e: E): D {
                return this@DspRecyclerWaiter.process(e)
            }

            override fun onPtrSuccess(state: Int) {
                super.onPtrSuccess(state)
                val adapter = recyclerView.adapter as ToneAdapter<D, in ToneHolder>
                // States 1 and 2 put the processed data into the adapter and store the raw list;
                // any other state clears the adapter.
                if (state == 1 || state == 2) {
                    adapter.setData(getData()!!)
                    this@DspRecyclerWaiter.source = getSource()
                    recyclerView.startLayoutAnimation()
                } else {
                    adapter.setData(ArrayList())
                }
            }

            override fun onLoadingSuccess(state: Int) {
                super.onLoadingSuccess(state)
                if (state == 1 || state == 2) {
                    (recyclerView.adapter as ToneAdapter<D, in ToneHolder>).addAll(getData()!!)
                    // Requires source from an earlier successful refresh; if it is still null,
                    // this throws.
                    this@DspRecyclerWaiter.source!!.addAll(getSource()!!)
                }

            }

            override fun onRefreshSuccess(state: Int) {
                super.onRefreshSuccess(state)
                val adapter = recyclerView.adapter as ToneAdapter<D, in ToneHolder>
                if (state == 1 || state == 2) {
                    adapter.setData(getData()!!)
                    this@DspRecyclerWaiter.source = getSource()
                    recyclerView.startLayoutAnimation()
                } else {
                    adapter.setData(ArrayList())
                }
            }

            override fun onPtrError(errorCode: Int, errorMsg: String) {
                super.onPtrError(errorCode, errorMsg)
                // Pull-to-refresh and load-more errors share one handler.
                handler(recyclerView.context, errorCode, errorMsg)
            }

            override fun onLoadError(errorCode: Int, errorMsg: String) {
                super.onLoadError(errorCode, errorMsg)
                handler(recyclerView.context, errorCode, errorMsg)
            }

            // 错误码 5 和 128 时跳转登录页并关闭所有页面
            private fun handler(context: Context, errorCode: Int, errorMsg: String){
                // The message toast is always shown. Only the two login-related codes also open
                // LoginActivity and close the other pages after a delay.
                warningToast(context, errorMsg)
                when (errorCode) {
                    ServerError.UNLOGIN -> {
                        context.startActivity(Intent(context, LoginActivity::class.java))
                        AppActivityStack.getIt().delayFinishAll()
                    }
                    ServerError.LOSS_PERMISSION -> {
                        context.startActivity(Intent(context, LoginActivity::class.java))
                        AppActivityStack.getIt().delayFinishAll()
                    }
                }
            }

        }
        // Registers the scroll listener once the processor exists.
        processor.attach()
    }
}
