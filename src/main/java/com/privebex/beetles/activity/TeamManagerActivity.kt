/*
 * Shows a paged, pull-to-refresh list of team invitation records and lets the user remove members
 * who have joined. onCreate sets up the toolbar. onPostCreate wires the RecyclerView and adapter,
 * then builds a DspRefreshWaiter that fetches pages from Server.noteInvitePage and turns each
 * NoteInvite into a display-ready TeamOperate, and starts the first load. A touch listener sends
 * remove-button taps to a confirmation dialog, which calls Server.noteDelete and drops the row
 * from the adapter.
 */
package com.privebex.beetles.activity

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.AppCompatButton
import android.support.v7.widget.AppCompatTextView
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.afollestad.materialdialogs.MaterialDialog
import com.privebex.beetles.R
import com.privebex.beetles.base.OnItemChildTouchListener
import com.privebex.beetles.base.ToneActivity
import com.privebex.beetles.base.ToneAdapter
import com.privebex.beetles.base.ToneHolder
import com.privebex.beetles.base.refresh.DspRefreshWaiter
import com.privebex.beetles.server.NoteInvite
import com.privebex.beetles.server.Server
import com.privebex.beetles.tool.throttleClick
import com.privebex.beetles.tool.toast
import com.privebex.beetles.util.Dates

import io.reactivex.Flowable

import kotlinx.android.synthetic.main.activity_team_manager.*

@SuppressLint("SetTextI18n")
class TeamManagerActivity: ToneActivity() {


    // Assigned in onPostCreate, so reading it before then throws
    // UninitializedPropertyAccessException.
    private lateinit var mAdapter: TeamOperateAdapter
    private lateinit var mDspRefreshWaiter: DspRefreshWaiter<NoteInvite, TeamOperate>



    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_team_manager)
        // A blank title keeps the toolbar from showing the default activity label.
        toolbar.title = ""
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setHomeButtonEnabled(true)
        // The up arrow closes this screen instead of navigating to a parent activity.
        toolbar.setNavigationOnClickListener {
            finish()
        }
    }

    // Relies on onCreate having already called setContentView, since the synthetic view references
    // below resolve against that layout.
    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)

        recycler_view.layoutManager = LinearLayoutManager(this)
        mAdapter = TeamOperateAdapter(this)
        recycler_view.adapter = mAdapter
        swipe_refresh_layout.setColorSchemeResources(R.color.colorPrimary)

        // doRefresh supplies the raw records for each page, and process maps every record into the
        // row model the adapter binds.
        mDspRefreshWaiter = object: DspRefreshWaiter<NoteInvite, TeamOperate> (swipe_refresh_layout,
            recycler_view) {
            // 操作状态文字的着色
            var mColor = ContextCompat.getColor(this@TeamManagerActivity, R.color.colorPrimary)
            override fun doRefresh(page: Int): Flowable<List<NoteInvite>> {
                // Each page response is reduced to its inner list of invitation records.
                return Server.noteInvitePage(page)
                    .map {e->
                        e.data!!.list
                    }
            }

            /*
            *   将邀请记录转换为列表项：
            *          beInvitePhone ：用户的电话
            *          state ：状态 1、已邀请 2、已加入 3、已拒绝 其他、已移除
            * */
            override fun process(e: NoteInvite): TeamOperate {

                val operateStr: CharSequence
                // An operatingTime of 0 marks a record with no operation yet, so a dash is shown
                // instead of a formatted date.
                if (e.operatingTime == 0L) {
                    operateStr = "——"
                } else {
                    var operate = Dates.formatStyle1(e.operatingTime)
                    // 操作字符串为操作时间加上对应的状态标识
                    operate += when (e.state) {
                        1 -> " 邀请"
                        2 -> " 加入"
                        3 -> " 拒绝"
                        else -> " 移除"
                    }
                    // 为末尾的两个字的状态标识着色
                    operateStr = SpannableString(operate).apply {
                        // The span covers length-2 to length because every suffix is a space plus
                        // two characters, e.g. " 加入" colours just "加入". A longer or shorter suffix
                        // would need these offsets changed.
                        this.setSpan(ForegroundColorSpan(mColor), this.length - 2, this.length, 0)
                    }
                }

                // The state text uses the same 1/2/3/other split as the suffix above, so any
                // unknown state shows as removed.
                return TeamOperate(
                    e.id,
                    e.beInvitePhone,
                    e.state,
                    when (e.state) {
                        1 -> "已邀请"
                        2 -> "已加入"
                        3 -> "已拒绝"
                        else -> "已移除"
                    },
                    Dates.formatStyle1(e.createStamp),
                    operateStr
                )

            }
        }


        // Triggers the initial page load without the user pulling to refresh.
        mDspRefreshWaiter.autoRefresh()

        recycler_view.addOnItemTouchListener(object : OnItemChildTouchListener<TeamOperateHolder>(recycler_view)  {
            override fun onClick(rv: RecyclerView, holder: TeamOperateHolder, child: View) {
                //  点击的是移除键且为可用状态
                if (child == holder.removeBtn && holder.removeBtn.isEnabled) {
                    // The row position is taken at tap time and later reused to remove that row
                    // once the delete succeeds.
                    deleteFromTeamDialog(mAdapter.getItem(holder.adapterPosition), holder.adapterPosition)
                }
            }
        })
    }

    /*
    *   确认将用户移出团队的对话框
    *            id 用于后台删除该记录
    * */
    private fun deleteFromTeamDialog(operate: TeamOperate, position: Int) {
        // Inflated with a null parent because the dialog, not an activity view, will host it.
        val view = LayoutInflater.from(this).inflate(R.layout.dialog_delete_from_team, null)
        val deleteInfoTv = view.findViewById<AppCompatTextView>(R.id.delete_info_tv)
        deleteInfoTv.text = "移除用户${operate.phone}"
        // The false argument tells MaterialDialog not to wrap the custom view in a scroll view.
        val dialog = MaterialDialog.Builder(this).customView(view, false).show()

        val agreeBtn = view.findViewById<AppCompatButton>(R.id.agree_btn)
        add(agreeBtn.throttleClick().subscribe {
            // The dialog is dismissed and the row removed only inside the block handed to common
            // together with the delete request.
            common(Server.noteDelete(operate.id)) {
                dialog.dismiss()
                toast("已成功移除用户${operate.phone}")
                mAdapter.remove(position)
            }
        })

        val disagreeBtn = view.findViewById<AppCompatButton>(R.id.disagree_btn)
        // Cancelling only closes the dialog; no request is sent.
        add(disagreeBtn.throttleClick().subscribe {
            dialog.dismiss()
        })

    }

    // Row model produced by process; operateStr is a CharSequence so it can carry the coloured
    // span.
    data class TeamOperate(
        val id: String,                    // 记录id
        val phone:String,                  // 用户电话
        val state:Int,                     // 用户状态 : 1、已邀请 2、已加入 3、已拒绝 其他、已移除
        val stateStr:String,               // 状态对应的文字
        val createTime:String,             // 创建时间
        val operateStr: CharSequence      // 操作时间与操作
    )


    // Looks up each child view once per holder so binding does not search the tree again.
    class TeamOperateHolder(itemView: View) : ToneHolder(itemView) {
        val phoneTv: AppCompatTextView = itemView.findViewById(R.id.phone_tv)
        val stateTv: AppCompatTextView = itemView.findViewById(R.id.state_tv)
        val createStampTv: AppCompatTextView = itemView.findViewById(R.id.create_stamp_tv)
        val operateTv: AppCompatTextView = itemView.findViewById(R.id.operate_tv)
        val removeBtn: AppCompatButton = itemView.findViewById(R.id.remove_btn)
    }

    class TeamOperateAdapter(context: Context) : ToneAdapter<TeamOperate, TeamOperateHolder>(context) {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TeamOperateHolder = TeamOperateHolder(inflateItemView(
            R.layout.item_team_manager_note, parent))

        override fun onBindViewHolder(holder: TeamOperateHolder, position: Int) {
            val item = getItem(position)
            holder.phoneTv.text = item.phone
            holder.stateTv.text = item.stateStr
            holder.createStampTv.text = item.createTime
            holder.operateTv.text = item.operateStr
            // Only joined users (state 2) get an enabled remove button, and the click listener
            // also checks isEnabled, so taps on other rows do nothing.
            holder.removeBtn.isEnabled = item.state == 2

        }
    }




    companion object {
        /**
         * Holds the fully qualified class name as a string.
         */
        const val TAG = "com.privebex.beetles.activity.TeamManagerActivity"
    }

}
