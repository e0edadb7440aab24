/*
 * Shows a paged, pull-to-refresh list of operation log entries. onCreate sets up the toolbar with
 * an up button that closes the screen, and onPostCreate attaches OperateAdapter to the
 * RecyclerView. It then builds a DspRefreshWaiter over the swipe layout and the list. The waiter
 * fetches pages of NoteLog from Server and turns each one into an OperateLog row, and the adapter
 * binds that row's values into the views held by OperateHolder.
 */
package com.privebex.beetles.activity

import android.content.Context
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.AppCompatTextView
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.ViewGroup

import com.privebex.beetles.R
import com.privebex.beetles.base.ToneActivity
import com.privebex.beetles.base.ToneAdapter
import com.privebex.beetles.base.ToneHolder
import com.privebex.beetles.base.refresh.DspRefreshWaiter
import com.privebex.beetles.server.NoteLog
import com.privebex.beetles.server.Server
import com.privebex.beetles.util.Dates

import io.reactivex.Flowable

class OperateLogActivity : ToneActivity() {

    private lateinit var mAdapter: OperateAdapter

    private lateinit var mDspRefreshWaiter: DspRefreshWaiter<NoteLog, OperateLog>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_operate_log)
        findViewById<Toolbar>(R.id.toolbar).title = ""
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setHomeButtonEnabled(true)
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { finish() }
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        findViewById<RecyclerView>(R.id.recycler_view).layoutManager = LinearLayoutManager(this)
        mAdapter = OperateAdapter(this)
        findViewById<RecyclerView>(R.id.recycler_view).adapter = mAdapter
        findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout).setColorSchemeResources(R.color.colorPrimary)
        // The anonymous subclass supplies two steps: how to fetch one page and how to convert one
        // fetched entry into a displayed row.
        mDspRefreshWaiter = object : DspRefreshWaiter<NoteLog, OperateLog>(
                findViewById(R.id.swipe_refresh_layout),
                findViewById(R.id.recycler_view)) {

            // Resolved once when the waiter is created and reused for every span that process
            // builds.
            var mColor: Int = ContextCompat.getColor(this@OperateLogActivity, R.color.colorPrimary)

            override fun doRefresh(page: Int): Flowable<List<NoteLog>> {
                // The !! throws if a response has no data, and RxJava's map sends that exception
                // downstream as an error.
                return Server.noteLogPage(page).map { it.data!!.list }
            }

            override fun process(e: NoteLog): OperateLog {
                // The type goes after one space, so the highlight can start at s.length minus the
                // type length. For example, content "Edit" and type "Add" give "Edit Add", and the
                // span covers indices 5 to 8.
                val s = "${e.content} ${e.type}"
                val content = SpannableString(s)
                // Highlight the trailing type text in the primary color
                content.setSpan(ForegroundColorSpan(mColor), s.length - e.type.length, content.length, 0)
                // Only the timestamp is reformatted; id, operator name and function are passed
                // through unchanged.
                return OperateLog(e.id, e.operatorName, Dates.formatStyle1(e.createStamp), content, e.function)
            }

        }
        // Starts the first load as soon as the screen is built, without waiting for a user swipe.
        mDspRefreshWaiter.autoRefresh()
    }

    companion object {
        const val TAG = "com.privebex.beetles.activity.OperateLogActivity"
    }

    class OperateAdapter(context: Context) : ToneAdapter<OperateLog, OperateHolder>(context) {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OperateHolder {
            return OperateHolder(inflateItemView(R.layout.item_operate_log, parent))
        }

        override fun onBindViewHolder(holder: OperateHolder, position: Int) {
            val item = getItem(position)
            holder.operatorNameTv.text = item.name
            holder.operateTimeTv.text = item.time
            // Assigned as a CharSequence, so the color span set in process shows in the row.
            holder.contentTv.text = item.content
            holder.functionTv.text = item.function
        }

    }

    class OperateHolder(itemView: View) : ToneHolder(itemView) {
        /**
         * Each row view is looked up once per holder, so binding only assigns text.
         */
        val operatorNameTv: AppCompatTextView = itemView.findViewById(R.id.operator_name_tv)
        val operateTimeTv: AppCompatTextView = itemView.findViewById(R.id.operate_time_tv)
        val contentTv: AppCompatTextView = itemView.findViewById(R.id.content_tv)
        val functionTv: AppCompatTextView = itemView.findViewById(R.id.function_tv)
    }

    /**
     * content is a CharSequence rather than a String so that it can carry the colored span.
     */
    data class OperateLog(val id: String, val name: String, val time: String, val content: CharSequence, val function: String)

}
