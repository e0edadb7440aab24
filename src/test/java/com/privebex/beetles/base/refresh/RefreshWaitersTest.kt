/*
 * Runs both refresh waiters against rows(), a paged source that serves the numbers 0 to 44 and
 * logs each page and size asked for. The first test follows DspRefreshWaiter through a refresh,
 * load-mores up to the short last page, and an autoRefresh. The second checks that
 * DspRecyclerWaiter keeps its raw source in step with the adapter. It also checks that a server
 * error with code 5 toasts its message and opens the login screen.
 */
package com.privebex.beetles.base.refresh

import android.app.Activity
import android.content.Context
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import com.privebex.beetles.activity.LoginActivity
import com.privebex.beetles.base.ToneAdapter
import com.privebex.beetles.base.ToneHolder
import com.privebex.beetles.support.Phone
import com.privebex.beetles.tool.net.ServerError
import io.reactivex.Flowable
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Paging in the two refresh waiters: 20 rows a page, 45 rows on the server.
 */
@RunWith(RobolectricTestRunner::class)
class RefreshWaitersTest {
    private val context = RuntimeEnvironment.getApplication()
    /**
     * Every (page, size) pair the waiters request, in order; the tests use it to count and check
     * requests.
     */
    private val asked = ArrayList<Pair<Int, Int>>()
    private var failWith: ServerError? = null

    class Adapter : ToneAdapter<String, ToneHolder>(RuntimeEnvironment.getApplication()) {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ToneHolder(View(context))
        override fun onBindViewHolder(holder: ToneHolder, position: Int) {}
    }

    /** The server's rows for a page of the given size; page 0 counts as page 1. */
    private fun rows(page: Int, size: Int): Flowable<List<Int>> {
        asked.add(page to size)
        // While set, every request fails with this error instead of returning rows.
        failWith?.let { return Flowable.error(it) }
        // Page 3 of size 20 starts at 40 and is cut off at 45, so the last page holds only 5 rows.
        val from = (maxOf(page, 1) - 1) * size
        return Flowable.just((from until minOf(from + size, 45)).toList())
    }

    private fun recycler(context: Context = this.context) = RecyclerView(context).apply { layoutManager = LinearLayoutManager(context); adapter = Adapter() }

    @Test
    fun pullLoadMoreAndAutoRefresh() {
        val rv = recycler()
        val waiter = object : DspRefreshWaiter<Int, String>(SwipeRefreshLayout(context), rv) {
            override fun process(e: Int) = "row $e"
            override fun doRefresh(page: Int) = rows(page, 20)
            override fun autoRefresh(size: Int) = rows(1, size)
        }
        val adapter = rv.adapter as Adapter
        waiter.processor.onRefresh()
        Phone.until { adapter.itemCount == 20 }
        // A full page leaves loadState at 2; the short third page sets it to 1, after which
        // onLoadMore sends no request, as the three entries in asked show.
        assertEquals(2, waiter.processor.loadState)
        waiter.processor.onLoadMore()
        Phone.until { adapter.itemCount == 40 }
        waiter.processor.onLoadMore()
        Phone.until { adapter.itemCount == 45 }
        assertEquals(1, waiter.processor.loadState)
        waiter.processor.onLoadMore()
        assertEquals(listOf(1 to 20, 2 to 20, 3 to 20), asked)
        assertEquals("row 44", adapter.data.last())
        assertEquals((0 until 45).toList(), waiter.source)

        // autoRefresh asks for page 1 with a size equal to the 45 rows already loaded, so
        // everything reloads in one request while page stays at 3.
        waiter.autoRefresh()
        Phone.until { asked.size == 4 }
        assertEquals(1 to 45, asked.last())
        assertEquals(45, adapter.itemCount)
        assertEquals(3, waiter.page)
    }

    @Test
    fun recyclerWaiterKeepsSourceInStepAndSignsOutOnCode5() {
        val screen = Robolectric.buildActivity(Activity::class.java).setup().get()
        // The recycler is built on a real activity so that the started login screen can be read
        // from that activity's shadow.
        val rv = recycler(screen)
        val waiter = object : DspRecyclerWaiter<Int, String>(rv) {
            override fun process(e: Int) = "row $e"
            override fun doRefresh(page: Int) = rows(page, 20)
        }
        waiter.processor!!.onRefresh()
        Phone.until { rv.adapter!!.itemCount == 20 }
        waiter.processor.onLoadMore()
        Phone.until { rv.adapter!!.itemCount == 40 }
        assertEquals((0 until 40).toList(), waiter.source)

        failWith = ServerError(5, "登录已失效")
        waiter.processor.onRefresh()
        Phone.until { Phone.lastToast() == "登录已失效" }
        // Code 5 leads to LoginActivity being started after the toast.
        assertEquals(LoginActivity::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)
    }
}
