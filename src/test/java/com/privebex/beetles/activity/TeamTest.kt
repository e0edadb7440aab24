/*
 * Robolectric tests for team work: inviting by contact pick or typed number, the paged invite
 * records, removing members, the operation log, accepting or rejecting invitations, viewing one's
 * team and leaving it. Each test builds its situation through Server calls made as whichever user
 * Phone.signIn made current, then signs in again as the user who opens the screens. Screens are
 * reached from MainActivity through the mine screen. Dialogs are found by a view they hold,
 * because a loading dialog may show beside them. Checks that something is absent call settle
 * first, so late answers have arrived.
 */
package com.privebex.beetles.activity

import android.app.Activity
import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.content.Intent
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.provider.ContactsContract
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ListView
import android.widget.TextView
import com.afollestad.materialdialogs.MaterialDialog
import com.privebex.beetles.R
import com.privebex.beetles.cache.Cache
import com.privebex.beetles.server.Server
import com.privebex.beetles.support.Phone
import com.privebex.beetles.tool.net.hasHeader
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The phone's contacts app: one contact, 小王, with one number. */
class ContactsStandIn : ContentProvider() {
    override fun onCreate() = true
    /**
     * Phone-number URIs return a NUMBER column with a row only when the selection is CONTACT_ID
     * followed by =1; every other URI is treated as a contact URI whose last segment is the id,
     * with a row only for id 1.
     */
    override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sort: String?): Cursor =
        if (uri.toString().startsWith(ContactsContract.CommonDataKinds.Phone.CONTENT_URI.toString()))
            MatrixCursor(arrayOf(ContactsContract.CommonDataKinds.Phone.NUMBER)).apply {
                if (selection == "${ContactsContract.CommonDataKinds.Phone.CONTACT_ID}=1") addRow(arrayOf(NUMBER))
            }
        else MatrixCursor(arrayOf(ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME)).apply {
            if (ContentUris.parseId(uri) == 1L) addRow(arrayOf<Any>(1L, "小王"))
        }
    override fun getType(uri: Uri): String? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0

    companion object {
        /**
         * Shared across instances and tests; it must be set before the provider is registered and
         * the contact picked.
         */
        var NUMBER = ""
    }
}

@RunWith(RobolectricTestRunner::class)
class TeamTest {

    /**
     * Opens the mine screen, taps an entry and follows to the screen it starts: MineNoteActivity
     * for mine_note_layout, TeamNoteActivity for any other id.
     */
    private fun open(main: MainActivity, item: Int): Activity {
        val mine = openMine(main)
        Phone.tap(mine.findViewById(item))
        return if (item == R.id.mine_note_layout) Phone.follow(mine, MineNoteActivity::class.java).get()
        else Phone.follow(mine, TeamNoteActivity::class.java).get()
    }

    private fun openFromMineNote(main: MainActivity, item: Int, clz: Class<out Activity>): Activity {
        val note = open(main, R.id.mine_note_layout)
        Phone.tap(note.findViewById(item))
        return Phone.follow(note, clz).get()
    }

    /** The dialog on screen that holds this view (the loading dialog comes and goes beside it), or null. */
    private fun shown(id: Int) = ShadowDialog.getShownDialogs().filterIsInstance<MaterialDialog>()
        .lastOrNull { it.isShowing && it.customView?.findViewById<View>(id) != null }

    /**
     * Throws NullPointerException when no such dialog is showing.
     */
    private fun dialog(id: Int) = shown(id)!!

    private fun dialogText(id: Int) = dialog(id).customView!!.findViewById<TextView>(id).text.toString()

    private fun tapInDialog(id: Int) = Phone.tap(dialog(id).customView!!.findViewById(id))

    /** Signs the inviter in and invites the phones (seeding through the app's own calls). */
    private fun invite(inviter: String, vararg phones: String) {
        // Server calls act for the inviter signed in here, and each phone gets a separate
        // noteJoin.
        Phone.signIn(inviter)
        for (p in phones) Server.noteJoin(p).blockingFirst()
    }

    /** Signs the invitee in and answers the newest invitation (2 accept, 3 reject). */
    private fun answer(invitee: String, state: Int) {
        Phone.signIn(invitee)
        // Takes the first entry of the invitee's invited list, so with several pending invitations
        // the state goes to that one.
        Server.noteOperateTeam(Server.noteInvitedList().blockingFirst().data!!.first().id, state).blockingFirst()
    }

    /** Lets the answers still on their way arrive. */
    private fun settle() {
        // Used before asserting that a dialog is absent, since waiting for a condition could not
        // prove absence.
        Thread.sleep(300)
        Phone.until { true }
    }

    private fun list(a: Activity) = a.findViewById<RecyclerView>(R.id.recycler_view)

    /** The row the list shows at this position, scrolled into view. */
    private fun row(a: Activity, position: Int): View {
        // Scrolls first because an off-screen position has no holder until laid out; the lambda
        // keeps polling until one appears.
        list(a).scrollToPosition(position)
        var holder: RecyclerView.ViewHolder? = null
        Phone.until { holder = list(a).findViewHolderForAdapterPosition(position); holder != null }
        return holder!!.itemView
    }

    private fun text(v: View, id: Int) = v.findViewById<TextView>(id).text.toString()

    /**
     * Pairs of invited phone and state from page 1 of the signed-in user's invites; the states
     * seen here are 1 for pending and 5 after removal.
     */
    private fun invitedPhones() = Server.noteInvitePage(1).blockingFirst().data!!.list.map { it.beInvitePhone to it.state }

    /** J20: invite, picking the number from the phone's contacts. */
    @Test
    fun inviteFromContacts() {
        ContactsStandIn.NUMBER = People.next()
        Robolectric.setupContentProvider(ContactsStandIn::class.java, ContactsContract.AUTHORITY)
        val note = open(Phone.signIn(People.next()).get(), R.id.mine_note_layout)
        Phone.tap(note.findViewById(R.id.invite_layout))
        val invite = dialog(R.id.contact_btn)
        tapInDialog(R.id.contact_btn)
        // The contact button starts a pick for a result; the test answers it with contact id 1,
        // which the provider resolves to NUMBER.
        val pick = shadowOf(note).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_PICK, pick.action)
        assertEquals(ContactsContract.Contacts.CONTENT_URI, pick.data)
        shadowOf(note).receiveResult(pick, Activity.RESULT_OK,
            Intent().setData(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, 1)))
        assertEquals(ContactsStandIn.NUMBER, dialogText(R.id.phone_edt))
        tapInDialog(R.id.btn)
        Phone.until { Phone.lastToast() == "邀请已发送" }
        // A successful send closes the dialog and records the number with state 1.
        assertFalse(invite.isShowing)
        assertEquals(listOf(ContactsStandIn.NUMBER to 1), invitedPhones())
    }

    /** J20 branch: a number the phone check refuses is not sent; a typed good one is. */
    @Test
    fun inviteChecksThePhone() {
        val note = open(Phone.signIn(People.next()).get(), R.id.mine_note_layout)
        Phone.tap(note.findViewById(R.id.invite_layout))
        val invite = dialog(R.id.phone_edt)
        // A ten-digit number fails the phone check: the dialog stays open and nothing is recorded.
        Phone.type(invite.customView!!.findViewById(R.id.phone_edt), "2369000123")
        tapInDialog(R.id.btn)
        assertEquals("请输入正确的手机号", Phone.lastToast())
        assertTrue(invite.isShowing)
        assertEquals(emptyList<Any>(), invitedPhones())
        val friend = People.next()
        Phone.type(invite.customView!!.findViewById(R.id.phone_edt), friend)
        tapInDialog(R.id.btn)
        Phone.until { Phone.lastToast() == "邀请已发送" }
        assertEquals(listOf(friend to 1), invitedPhones())
    }

    /** J21: the invite records with their states, newest first, 20 a page; scrolling to the end loads the next page. */
    @Test
    fun inviteRecordsPage() {
        // joined and refused are invited first, so with newest first they sit at positions 20 and
        // 21 on page 2, while the last of the 20 others heads page 1.
        val (owner, joined, refused) = listOf(People.next(), People.next(), People.next())
        val others = List(20) { People.next() }
        invite(owner, joined, refused, *others.toTypedArray())
        // Answers switch users, so the owner signs in again before opening the manager.
        answer(joined, 2)
        answer(refused, 3)
        val manager = openFromMineNote(Phone.signIn(owner).get(), R.id.team_manager_layout, TeamManagerActivity::class.java)
        Phone.until { list(manager).adapter!!.itemCount == 20 }
        assertEquals(others.last(), text(row(manager, 0), R.id.phone_tv))
        assertEquals("已邀请", text(row(manager, 0), R.id.state_tv))
        // A pending invite shows 已邀请 and a dash for its operation; a joined one shows an operation
        // ending in 加入.
        assertEquals("——", text(row(manager, 0), R.id.operate_tv))
        list(manager).smoothScrollToPosition(19)
        Phone.until { list(manager).adapter!!.itemCount == 22 }
        assertEquals(listOf(refused, "已拒绝"), listOf(text(row(manager, 20), R.id.phone_tv), text(row(manager, 20), R.id.state_tv)))
        assertEquals(listOf(joined, "已加入"), listOf(text(row(manager, 21), R.id.phone_tv), text(row(manager, 21), R.id.state_tv)))
        assertTrue(text(row(manager, 21), R.id.operate_tv).endsWith(" 加入"))
    }

    /** J22: remove a member who joined; the branch: one who has only been invited cannot be removed. */
    @Test
    fun removeJoinedMember() {
        val (owner, member, invited) = listOf(People.next(), People.next(), People.next())
        // member is invited and joins before invited gets an invitation, so invited is the newest,
        // at row 0.
        invite(owner, member)
        answer(member, 2)
        Phone.signIn(owner)
        Server.noteJoin(invited).blockingFirst()
        val manager = openFromMineNote(Phone.signIn(owner).get(), R.id.team_manager_layout, TeamManagerActivity::class.java)
        Phone.until { list(manager).adapter!!.itemCount == 2 }
        val invitedRow = row(manager, 0)
        assertEquals(invited, text(invitedRow, R.id.phone_tv))
        // A pending invite's remove button is disabled, and touching it opens no confirm dialog,
        // checked after settle.
        assertFalse(invitedRow.findViewById<View>(R.id.remove_btn).isEnabled)
        Phone.touch(list(manager), invitedRow.findViewById(R.id.remove_btn))
        settle()
        assertEquals(null, shown(R.id.delete_info_tv))

        Phone.touch(list(manager), row(manager, 1).findViewById(R.id.remove_btn))
        assertEquals("移除用户$member", dialogText(R.id.delete_info_tv))
        tapInDialog(R.id.agree_btn)
        Phone.until { Phone.lastToast() == "已成功移除用户$member" }
        assertEquals(1, list(manager).adapter!!.itemCount)
        // After removal the list keeps only the pending invite, and the server reports the
        // member's state as 5.
        assertEquals(listOf(invited to 1, member to 5), invitedPhones())
    }

    /** J23: the team's log shows what the owner and the members did, newest first. */
    @Test
    fun operationLog() {
        val (owner, member) = listOf(People.next(), People.next())
        invite(owner, member)
        answer(member, 2)
        val log = openFromMineNote(Phone.signIn(owner).get(), R.id.operate_layout, OperateLogActivity::class.java)
        Phone.until { list(log).adapter!!.itemCount == 2 }
        val joined = row(log, 0)
        // The operator label is 用户 plus the phone after its first seven characters; the member's
        // join is newest and the owner's invite second.
        assertEquals("用户" + member.substring(7), text(joined, R.id.operator_name_tv))
        assertEquals("$member 加入", text(joined, R.id.content_tv))
        assertEquals("团队管理", text(joined, R.id.function_tv))
        assertEquals("$member 邀请", text(row(log, 1), R.id.content_tv))
        assertEquals("用户" + owner.substring(7), text(row(log, 1), R.id.operator_name_tv))
    }

    /** J24: the invitation shows on opening my teams; accepting joins the team. */
    @Test
    fun acceptInvitation() {
        val (owner, me) = listOf(People.next(), People.next())
        invite(owner, me)
        val teams = open(Phone.signIn(me).get(), R.id.team_note_layout)
        // The invitation dialog appears unprompted when the team screen opens.
        Phone.until { shown(R.id.invite_info_tv) != null }
        assertEquals("来自${owner}的邀请", dialogText(R.id.invite_info_tv))
        tapInDialog(R.id.agree_btn)
        // Waits for both the toast and a non-empty cached team list before checking the team view.
        Phone.until { Phone.lastToast() == "已成功加入${owner}的团队" && Cache.cachePerson.teamDataList.isNotEmpty() }
        Phone.until { teams.findViewById<View>(R.id.team_layout).visibility == View.VISIBLE }
        assertEquals("${owner}的团队", text(teams.window.decorView, R.id.team_name_tv))
    }

    /** J25: rejecting the newest invitation shows the next one. */
    @Test
    fun rejectInvitation() {
        val (inviter, second, me) = listOf(People.next(), People.next(), People.next())
        // second invites after inviter, so its invitation is the newest and is shown first.
        invite(inviter, me)
        invite(second, me)
        open(Phone.signIn(me).get(), R.id.team_note_layout)
        Phone.until { shown(R.id.invite_info_tv) != null }
        val first = dialog(R.id.invite_info_tv)
        assertEquals("来自${second}的邀请", dialogText(R.id.invite_info_tv))
        tapInDialog(R.id.disagree_btn)
        // Rejecting must bring a new dialog instance for the earlier inviter, and only inviter's
        // invitation stays pending on the server.
        Phone.until { Phone.lastToast() == "已拒绝加入${second}的团队" && shown(R.id.invite_info_tv).let { it != null && it !== first } }
        assertEquals("来自${inviter}的邀请", dialogText(R.id.invite_info_tv))
        assertEquals(listOf(inviter), Server.noteInvitedList().blockingFirst().data!!.map { it.invitePhone })
    }

    /** J26: a member sees the team on opening; the branch: with no invitation and no team, no dialog and the empty view. */
    @Test
    fun myTeamOrEmpty() {
        val (owner, member) = listOf(People.next(), People.next())
        invite(owner, member)
        answer(member, 2)
        val teams = open(Phone.signIn(member).get(), R.id.team_note_layout)
        Phone.until { teams.findViewById<View>(R.id.team_layout).visibility == View.VISIBLE }
        assertEquals("${owner}的团队", text(teams.window.decorView, R.id.team_name_tv))
        // A member's team view hides the empty layout, and after settle no invitation dialog
        // shows.
        assertEquals(View.GONE, teams.findViewById<View>(R.id.empty_layout).visibility)
        settle()
        assertEquals(null, shown(R.id.invite_info_tv))

        val alone = open(Phone.signIn(People.next()).get(), R.id.team_note_layout)
        Phone.until { alone.findViewById<View>(R.id.empty_layout).visibility == View.VISIBLE }
        // With no team, the team layout is INVISIBLE rather than GONE.
        assertEquals(View.INVISIBLE, alone.findViewById<View>(R.id.team_layout).visibility)
        settle()
        assertEquals(null, shown(R.id.invite_info_tv))
    }

    /** J27: a member working on the team's data leaves the team: back to personal data, the screen closes. */
    @Test
    fun exitTeam() {
        val (owner, me) = listOf(People.next(), People.next())
        invite(owner, me)
        answer(me, 2)
        val main = Phone.signIn(me).get()
        shadowOf(main).clickMenuItem(R.id.action_more)
        val menu = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView as ListView
        // The overflow popup fills in asynchronously; row 1 switches to team data, after which
        // hasHeader reports a teamId header.
        Phone.until { menu.childCount == 2 }
        menu.performItemClick(menu.getChildAt(1), 1, 1)
        assertEquals("已切换成团队数据", Phone.lastToast())
        assertTrue(hasHeader("teamId"))

        val teams = open(main, R.id.team_note_layout)
        Phone.until { teams.findViewById<View>(R.id.team_layout).visibility == View.VISIBLE }
        Phone.tap(teams.findViewById(R.id.exit_team_btn))
        // The exit confirmation uses the same invite_info_tv view, so its text is read from there.
        assertEquals("${owner}的团队嘛？", dialogText(R.id.invite_info_tv))
        tapInDialog(R.id.agree_btn)
        Phone.until { teams.isFinishing }
        assertEquals("已成功退出${owner}的团队，并自动切换成个人数据，页面即将关闭", Phone.lastToast())
        // Leaving removes the teamId header, empties the cached team list and leaves the member in
        // no team on the server.
        assertFalse(hasHeader("teamId"))
        assertTrue(Cache.cachePerson.teamDataList.isEmpty())
        assertTrue(Server.noteTeamList().blockingFirst().isEmpty())
    }
}
