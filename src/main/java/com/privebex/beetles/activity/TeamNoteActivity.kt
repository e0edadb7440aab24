/*
 * Shows which team the user belongs to and handles pending team invitations and leaving a team.
 * onCreate sets up the toolbar. onPostCreate then loads the pending invitations and the team list
 * from Server. Invitations are kept in mInvitedList and shown one dialog at a time, starting from
 * the head of the list. Accepting refreshes the team list and the cached person. Leaving clears
 * the cached team data, removes the "teamId" header if one is set, and closes the screen after a
 * delay.
 */
package com.privebex.beetles.activity

import android.annotation.SuppressLint
import android.os.Bundle
import android.support.v7.widget.AppCompatButton
import android.support.v7.widget.AppCompatTextView
import android.support.v7.widget.Toolbar
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout

import com.afollestad.materialdialogs.MaterialDialog
import com.privebex.beetles.R
import com.privebex.beetles.base.ToneActivity
import com.privebex.beetles.cache.Cache
import com.privebex.beetles.server.Invited
import com.privebex.beetles.server.Server
import com.privebex.beetles.tool.throttleClick
import com.privebex.beetles.tool.toast
import com.privebex.beetles.tool.net.hasHeader
import com.privebex.beetles.tool.net.removeHeader

import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

@SuppressLint("SetTextI18n")
class TeamNoteActivity : ToneActivity() {


    /**
     * Holds the latest team-list request so that queryTeamList can dispose of an earlier one
     * before it starts a new one.
     */
    private var mDispose: Disposable? = null


    /**
     * Pending invitations. The head of the list is the invitation whose dialog is on screen, which
     * is why the reject path removes index 0.
     */
    private var mInvitedList = mutableListOf<Invited>()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_team_note)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        // The title text is blanked, so the toolbar shows only the back arrow.
        toolbar.title = ""

        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeButtonEnabled(true)

        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {

            finish()
        }

    }

    override fun onPostCreate(savedInstanceState: Bundle?) {

        super.onPostCreate(savedInstanceState)

        // Only the first invitation gets a dialog here. Later ones appear one by one as each is
        // rejected.
        common(Server.noteInvitedList()) {

            // toMutableList makes a mutable copy, so removeAt in the reject handler can shrink it.
            mInvitedList = it.data!!.toMutableList()

            mInvitedList.firstOrNull()?.let {

                showInvitedDialog(it)
            }
        }

        queryTeamList()
    }


    private fun showInvitedDialog(invited: Invited) {

        val view = LayoutInflater.from(this).inflate(R.layout.dialog_invite_request, null)

        view.findViewById<AppCompatTextView>(R.id.invite_info_tv).text = "来自${invited.invitePhone}的邀请"

        // With canceledOnTouchOutside(false), tapping outside the dialog does not close it, so the
        // user must press agree or disagree.
        val dialog = MaterialDialog.Builder(this)
            .customView(view, false)
            .canceledOnTouchOutside(false)
            .show()

        view.findViewById<AppCompatButton>(R.id.agree_btn).throttleClick().subscribe {

            // 操作类型 2：同意加入团队
            common(Server.noteOperateTeam(invited.id, 2)) {

                dialog.dismiss()

                toast("已成功加入${invited.invitePhone}的团队")

                // After accepting, the team list and the cached person are reloaded. Any
                // invitations still left in mInvitedList are not shown.
                queryTeamList()

                queryPerson()
            }

        }.apply { add(this) }

        view.findViewById<AppCompatButton>(R.id.disagree_btn).throttleClick().subscribe {

            // 操作类型 3：拒绝加入团队
            common(Server.noteOperateTeam(invited.id, 3)) {

                dialog.dismiss()

                toast("已拒绝加入${invited.invitePhone}的团队")

                // Drops the rejected head and shows the next invitation. For example, with three
                // pending, rejecting the first brings up the second, and rejecting the third
                // leaves the list empty, so no dialog follows.
                mInvitedList.removeAt(0)

                mInvitedList.firstOrNull()?.let {

                    showInvitedDialog(it)
                }
            }

        }.apply { add(this) }


    }

    private fun queryPerson() {

        request(Server.person(), Consumer {

            // Replaces Cache.person with the freshly fetched person.
            Cache.person = it.data!!
        })
    }


    private fun queryTeamList() {

        mDispose?.dispose()
        mDispose = common(Server.noteTeamList()) {

            // Only the first entry is shown. An empty list shows empty_layout and hides
            // team_layout as INVISIBLE, so it still takes up its space.
            val invited = it.firstOrNull()

            findViewById<LinearLayout>(R.id.empty_layout).visibility = if (invited == null) View.VISIBLE else View.GONE
            findViewById<LinearLayout>(R.id.team_layout).visibility = if (invited == null) View.INVISIBLE else View.VISIBLE

            invited?.let {

                findViewById<AppCompatTextView>(R.id.team_name_tv).text = "${invited.invitePhone}的团队"
                findViewById<AppCompatButton>(R.id.exit_team_btn).throttleClick().subscribe {

                    exitTeamDialog(invited)
                }
            }
        }
    }

    private fun exitTeamDialog(invited: Invited) {

        val view = LayoutInflater.from(this).inflate(R.layout.dialog_exit_team, null)

        view.findViewById<AppCompatTextView>(R.id.invite_info_tv).text = "${invited.invitePhone}的团队嘛？"

        val dialog = MaterialDialog.Builder(this)
            .customView(view, false)
            .show()

        view.findViewById<AppCompatButton>(R.id.agree_btn).throttleClick().subscribe {

            // 操作类型 4：退出团队
            common(Server.noteOperateTeam(invited.id, 4)) {

                dialog.dismiss()

                // Cached team data is cleared because the user no longer belongs to this team.
                Cache.cachePerson.teamDataList.clear()

                // A "teamId" header means requests currently use team data. Removing it switches
                // them back to personal data, as the toast states.
                if (hasHeader("teamId")) {
                    // 当前处于团队模式，并且要退出该团队
                    toast("已成功退出${invited.invitePhone}的团队，并自动切换成个人数据，页面即将关闭")

                    removeHeader("teamId")
                } else {

                    toast("已成功退出${invited.invitePhone}的团队，页面即将关闭")
                }

                delayBackPressed()
            }

        }.apply { add(this) }

        // Disagree only closes the dialog and sends no request.
        view.findViewById<AppCompatButton>(R.id.disagree_btn).throttleClick().subscribe {

            dialog.dismiss()


        }.apply { add(this) }

    }
}
