/*
 * Shows a pull-to-refresh list of notes for one matter, whose id must arrive as an intent extra.
 * onCreate reads that id, and if it is missing, shows a warning and calls delayBackPressed.
 * onPostCreate then builds the adapter and a DspRefreshWaiter that fetches pages from Server,
 * converts each MatterNote into a display-ready Note, and starts a refresh. Tapping a row's view
 * button previews its image, the add button opens AddNoteActivity with the same id, and any event
 * posted on RxBus under TAG refreshes the list again until onDestroy removes that registration.
 */
package com.privebex.beetles.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.AppCompatButton
import android.support.v7.widget.AppCompatTextView
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup

import com.privebex.beetles.R
import com.privebex.beetles.base.OnItemChildTouchListener
import com.privebex.beetles.base.ToneActivity
import com.privebex.beetles.base.ToneAdapter
import com.privebex.beetles.base.ToneHolder
import com.privebex.beetles.base.refresh.DspRefreshWaiter
import com.privebex.beetles.cache.Cache
import com.privebex.beetles.server.MatterNote
import com.privebex.beetles.server.Server
import com.privebex.beetles.tool.S
import com.privebex.beetles.tool.bus.RxBus
import com.privebex.beetles.tool.navigateTo
import com.privebex.beetles.tool.throttleClick
import com.privebex.beetles.tool.warningToast
import com.privebex.beetles.util.Dates
import com.privebex.beetles.util.DialogHelper

import io.reactivex.Flowable

import kotlinx.android.synthetic.main.activity_note_manager.*

class NoteManagerActivity : ToneActivity() {

    companion object {
        /**
         * Key for the RxBus registration made in onPostCreate and removed in onDestroy; every
         * event under it triggers autoRefresh.
         */
        const val TAG = "com.privebex.beetles.activity.NoteManagerActivity"
        /**
         * The same key is read here and written into the Intent for AddNoteActivity, so both
         * screens agree on it.
         */
        const val EXTRA_MATTER_ID = "extra_matter_id"
    }

    // Stays uninitialized when the extra is missing; onPostCreate checks isInitialized first,
    // since reading it unset throws UninitializedPropertyAccessException.
    private lateinit var mMatterId: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_note_manager)
        toolbar.setTitle("")
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setHomeButtonEnabled(true)
        toolbar.setNavigationOnClickListener { finish() }
        val matterIdTmp = intent.getStringExtra(EXTRA_MATTER_ID)
        // Returning here skips the assignment below, leaving mMatterId unset as the signal
        // onPostCreate relies on.
        if (matterIdTmp == null) {
            warningToast(this, "没有携带合法的参数，页面即将自动关闭")
            delayBackPressed()
            return
        }
        mMatterId = matterIdTmp
    }

    // Every field is a ready-to-show string produced by process; img is "" when the server sent no
    // image URL.
    data class Note(
            val id : String,
            val date: String,
            val state: String,
            val weight : String,
            val length : String,
            val handle: String,
            val ingredients: String,
            val ingredientsNum: String,
            val containerSize: String,
            val customize: String,
            val place: String,
            val cellphone: String,
            val img: String)

    private lateinit var mAdapter: NoteAdapter

    class NoteAdapter(context: Context) : ToneAdapter<Note, NoteHolder>(context) {
        override fun onCreateViewHolder(container: ViewGroup, viewType: Int): NoteHolder {
            return NoteHolder(inflateItemView(R.layout.item_note, container))
        }
        override fun onBindViewHolder(holder: NoteHolder, position: Int) {
            getItem(position).let { item ->
                holder.date_tv.text = item.date
                holder.state_tv.text = item.state
                holder.weight_tv.text = item.weight
                holder.length_tv.text = item.length
                holder.handle_tv.text = item.handle
                holder.ingredients_tv.text = item.ingredients
                holder.ingredients_num_tv.text = item.ingredientsNum
                holder.container_size_tv.text = item.containerSize
                holder.customize_tv.text = item.customize
                holder.place_tv.text = item.place
                holder.cellphone_tv.text = item.cellphone
                // A blank img disables the button, and the touch listener checks isEnabled again,
                // so rows without an image never open a preview.
                holder.view_btn.isEnabled = item.img.isNotBlank()
            }
        }
    }

    class NoteHolder(itemView: View) : ToneHolder(itemView) {
        val date_tv: AppCompatTextView = itemView.findViewById(R.id.date_tv)
        val state_tv: AppCompatTextView = itemView.findViewById(R.id.state_tv)
        val weight_tv: AppCompatTextView = itemView.findViewById(R.id.weight_tv)
        val length_tv: AppCompatTextView = itemView.findViewById(R.id.length_tv)
        val handle_tv: AppCompatTextView = itemView.findViewById(R.id.handle_tv)
        val ingredients_tv: AppCompatTextView = itemView.findViewById(R.id.ingredients_tv)
        val ingredients_num_tv: AppCompatTextView = itemView.findViewById(R.id.ingredients_num_tv)
        val container_size_tv: AppCompatTextView = itemView.findViewById(R.id.container_size_tv)
        val customize_tv: AppCompatTextView = itemView.findViewById(R.id.customize_tv)
        val place_tv: AppCompatTextView = itemView.findViewById(R.id.place_tv)
        val cellphone_tv: AppCompatTextView = itemView.findViewById(R.id.cellphone_tv)
        val view_btn: AppCompatButton = itemView.findViewById(R.id.view_btn)
    }

    private lateinit var mDspRefreshWaiter : DspRefreshWaiter<MatterNote, Note>

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        // Without a matter id onCreate has already scheduled the close: nothing to load.
        if (!::mMatterId.isInitialized) return
        recycler_view.layoutManager = LinearLayoutManager(this)
        mAdapter = NoteAdapter(this)
        recycler_view.adapter = mAdapter
        swipe_refresh_layout.setColorSchemeResources(R.color.colorPrimary)
        mDspRefreshWaiter = object : DspRefreshWaiter<MatterNote, Note>(swipe_refresh_layout, recycler_view) {
            // Each page response is unwrapped to its data.list before the waiter converts the
            // entries with process.
            override fun doRefresh(page: Int): Flowable<List<MatterNote>> {
                return Server.matterNotePage(mMatterId, page).map { it.data!!.list }
            }
            override fun process(e: MatterNote): Note {
                // Lengths and weights are divided by 1000 for display. For example, weight 2500
                // gives 2500/1000f = 2.5, shown as "2.5", while 0 or a negative value shows "-".
                // Missing optional text falls back to "-" through S.getStr, and a null imgUrl
                // becomes "".
                return Note(
                        e.id,
                        Dates.formatStyle3(e.createStamp),
                        getState(e.state),
                        if (e.weight / 1000f > 0f) (e.weight / 1000f).toString() else "-",
                        if (e.adultLength / 1000f > 0f) (e.adultLength / 1000f).toString() else "-",
                        e.howHandle,
                        S.getStr(e.ingredients, "-"),
                        S.getStr(e.ingredientsNum, "-"),
                        S.getStr(e.containerSize, "-"),
                        S.getStr(e.customize, "-"),
                        S.getStr(e.place, "-"),
                        S.getStr(e.cellphone, "-"),
                        e.imgUrl ?: "")
            }

            // Maps the server state code to its label. Code 15 takes its label from the cached
            // custom state ("-" while none is cached), and any code outside 1..18 shows "-".
            private fun getState(state: Int): String {
                return when (state) {
                    1 -> "卵"
                    2 -> "L1"
                    3 -> "L2"
                    4 -> "L3"
                    5 -> "前蛹"
                    6 -> "蛹"
                    7 -> "死亡"
                    8 -> "蛰伏"
                    9 -> "进食"
                    10 -> "交配"
                    11 -> "繁殖"
                    12 -> "待繁殖"
                    13 -> "冬眠"
                    14 -> "死亡(成)"
                    15 -> Cache.otherState?.name ?: "-"
                    16 -> "孵化"
                    17 -> "羽化"
                    18 -> "出蛰"
                    else -> "-"
                }
            }
        }
        // Runs only after the waiter is fully built, since refreshes go through doRefresh and
        // process.
        mDspRefreshWaiter.autoRefresh()
        recycler_view.addOnItemTouchListener(object : OnItemChildTouchListener<NoteHolder>(recycler_view) {
            override fun onClick(rv: RecyclerView?, holder: NoteHolder?, child: View?) {
                // The listener reports touches on any child view of a row; only the view button is
                // acted on, and holder is assumed non-null here.
                if (child == holder!!.view_btn) {
                    if (holder.view_btn.isEnabled) {
                        // The image is looked up by the holder's current adapter position, so it
                        // matches the row as the adapter now holds it.
                        DialogHelper.previewDialog(this@NoteManagerActivity, mAdapter.getItem(holder.adapterPosition).img).show()
                    }
                }
            }
        })
        // throttleClick limits rapid repeated taps to a single navigation, and the resulting
        // subscription is handed to add.
        add(add_btn.throttleClick().subscribe {
            navigateTo(Intent(this, AddNoteActivity::class.java).apply {
                putExtra(EXTRA_MATTER_ID, mMatterId)
            })
        })

        // The event payload is ignored; any emission simply reloads the list through the same
        // waiter.
        RxBus.get().regist<Any>(TAG) { flow ->
            flow.subscribe {
                mDspRefreshWaiter.autoRefresh()
            }
        }
    }

    override fun onDestroy() {
        // Unregistering before super.onDestroy stops later bus events from calling autoRefresh on
        // this finished activity.
        RxBus.get().unregist(TAG)
        super.onDestroy()
    }
}
