/*
 * Drives the rooms screen of one species through Robolectric. Each test signs in a fresh number,
 * seeds a species and its rooms through Server, and opens DeliveryRoomManagerActivity with the
 * species id as an extra. It then taps rows, menus, pop-ups and dialogs, and checks both what is
 * drawn and what Server reports back. open() must run first in every test, because it sets
 * speciesId and a, which rooms(), shown(), menu() and the row helpers read. screen starts as that
 * activity and scan() swaps it for the single-room screen, so rv, row() and pull() follow
 * whichever screen is current.
 */
package com.privebex.beetles.activity

import android.app.Activity
import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.privebex.beetles.R
import com.privebex.beetles.server.DeliveryRoom
import com.privebex.beetles.server.DeliveryRoomAdd
import com.privebex.beetles.server.MatterAdd
import com.privebex.beetles.server.RoomNoteInfo
import com.privebex.beetles.server.Server
import com.privebex.beetles.server.SpeciesAdd
import com.privebex.beetles.support.Phone
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog

/** Breeding-room jobs J43..J56 on the rooms screen of one species. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp")
class DeliveryRoomTest {
    /**
     * Id of the species open() seeded; rooms() and notes() page this species' rooms, so it must be
     * set before either is called.
     */
    private lateinit var speciesId: String
    /**
     * The rooms screen open() started; shown(), menu() and selectAll() keep reading it even after
     * scan() points screen at another activity.
     */
    private lateinit var a: DeliveryRoomManagerActivity

    /** Signs a fresh person in, seeds a species with [rooms] rooms (A01..) through Server, opens its rooms. */
    private fun open(rooms: Int = 3): DeliveryRoomManagerActivity {
        // The random tail runs from 100000 to 999998, so each test signs in as its own account and
        // sees only the data it seeds.
        Phone.signIn("13811" + (100000 + (Math.random() * 899999).toInt()))
        // The classify id returned here is what speciesSave and speciesPage key on; data!! fails
        // the test at once if the server returns none.
        val classify = Server.classifyAdd("大兜虫").blockingFirst().data!!
        Server.speciesSave(SpeciesAdd(null, 7, 7, 7, 7, 7, 7, classify.id, "长戟大兜", "Dynastes hercules",
                "瓜德罗普", "", plannedPopulation = null), false).blockingFirst()
        // The species just saved is read back as the first entry on page 1 of the classify added
        // above, which gives its server id.
        speciesId = Server.speciesPage(classify.id, 1).blockingFirst().data!!.list[0].id
        // Rooms get prefix A and numbering from 1, so rooms = 3 yields A01, A02, A03; with 0 rooms
        // no add call is made.
        if (rooms > 0) Server.deliveryRoomAdd(DeliveryRoomAdd(speciesId, "A", 1, "瓜德罗普", rooms)).blockingFirst()
        // the intent the species row's rooms button builds (SpeciesFragment)
        val intent = Intent(RuntimeEnvironment.getApplication(), DeliveryRoomManagerActivity::class.java)
                .putExtra("extra_species_id", speciesId)
        a = Phone.start(DeliveryRoomManagerActivity::class.java, intent).get()
        screen = a
        // The first page holds at most 20 rows, so with 25 rooms open() waits for 20 and leaves
        // the rest to scrolling.
        Phone.until { a.mAdapter.itemCount == minOf(rooms, 20) }
        return a
    }

    /**
     * The screen whose recycler, rows and refresh layout the helpers read: open() sets it to the
     * rooms screen and scan() to the single-room screen.
     */
    private lateinit var screen: Activity
    private val rv get() = screen.findViewById<RecyclerView>(R.id.recycler_view)
    /**
     * Waits until position i has a bound view holder, since rows that are not yet laid out have
     * none, then returns its item view.
     */
    private fun row(i: Int): View {
        Phone.until { rv.findViewHolderForAdapterPosition(i) != null }
        return rv.findViewHolderForAdapterPosition(i)!!.itemView
    }
    private fun <T : View> View.v(id: Int): T = findViewById(id)
    /** Taps button [id] of row [i], swiping the row open as a person would. */
    private fun tapHidden(i: Int, id: Int) = Phone.tapInRow(row(i), row(i).v(id))
    /**
     * Reads the species' rooms straight from the server, page 1 with size 1000, so every room up
     * to the 999 cap comes back in one list to compare with the screen.
     */
    private fun rooms(): List<DeliveryRoom> = Server.deliveryRoomPage(speciesId, null, null, null, 1, 1000, null)
            .blockingFirst().data!!.list
    /**
     * Room numbers of the adapter rows whose type is 1, in adapter order; rows of any other type,
     * such as an opened notes block, are skipped.
     */
    private fun shown() = a.mAdapter.data.filter { it.type == 1 }.map { it.room!!.number }

    /**
     * Opens the toolbar's more menu and picks entry item of its drop-down; the tests use 0 to add
     * rooms, 1 for batch mode and 2 for the filter bar.
     */
    private fun menu(item: Int) {
        shadowOf(a).clickMenuItem(R.id.action_more)
        pick(item)
    }
    /** Taps item [i] of the drop-down list that shows last. */
    private fun pick(i: Int) {
        Phone.until { shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow?.isShowing == true }
        // The ListView is found depth-first inside the pop-up's content, so it is still found when
        // wrapped in other layouts.
        val list = find(shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView) { it is ListView } as ListView
        // A freshly inflated view for position i is passed, so the list's item listener fires as
        // on a tap without the list having to be laid out.
        list.performItemClick(list.adapter.getView(i, null, list), i, i.toLong())
        Phone.until { true }
    }
    private fun popup(): View {
        Phone.until { shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow?.isShowing == true }
        return shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView
    }
    /**
     * Flattens a view tree depth-first with the view itself first; singleRoomTasks uses it to
     * count the buttons and edit fields of a dialog.
     */
    private fun all(v: View): List<View> = listOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { all(g.getChildAt(it)) } } ?: listOf())
    /**
     * Returns the first view in depth-first order that matches p, or null when none does; the
     * sequence stops searching siblings once a match is found.
     */
    private fun find(v: View, p: (View) -> Boolean): View? = if (p(v)) v
            else (v as? ViewGroup)?.let { g -> (0 until g.childCount).asSequence().mapNotNull { find(g.getChildAt(it), p) }.firstOrNull() }

    /**
     * Waits until the latest dialog is a showing MaterialDialog, then returns it; a dialog of
     * another kind or one already dismissed keeps it waiting.
     */
    private fun dialog(): MaterialDialog {
        Phone.until { (ShadowDialog.getLatestDialog() as? MaterialDialog)?.isShowing == true }
        return ShadowDialog.getLatestDialog() as MaterialDialog
    }
    /**
     * Looks up a view in the dialog's custom layout; customView!! throws for a dialog built
     * without one.
     */
    private fun <T : View> MaterialDialog.v(id: Int): T = customView!!.findViewById(id)
    /**
     * Waits for the last toast to equal text exactly; if Phone.until gives up with an
     * AssertionError, it is replaced by one that names both the expected toast and the last one
     * shown.
     */
    private fun toast(text: String) = try {
        Phone.until { Phone.lastToast() == text }
    } catch (e: AssertionError) {
        throw AssertionError("toast \"$text\" not shown, last: ${Phone.lastToast()}")
    }
    private fun pull() = Phone.pull(screen.findViewById(R.id.swipe_refresh_layout))

    /** Batch mode from the menu, then select-all. */
    private fun selectAll() {
        // Batch mode is the menu's entry 1; the wait holds until the batch bar has height and row
        // 0 shows its checkbox, so the select-all tap lands on a laid-out bar.
        menu(1)
        Phone.until { a.findViewById<View>(R.id.batch_layout).height > 0 && row(0).v<TextView>(R.id.select_check_box).visibility == View.VISIBLE }
        Phone.tap(a.findViewById(R.id.select_all_btn))
    }

    /** J43: the header shows the species, the rows its rooms; a second page loads on scrolling to the end. */
    @Test
    fun browseRooms() {
        // 25 rooms is more than the 20-row first page, so a second page has to load.
        open(25)
        Phone.until { a.findViewById<TextView>(R.id.chinese_name_tv).text.toString() == "长戟大兜" }
        assertEquals("产地：瓜德罗普", a.findViewById<android.widget.TextView>(R.id.origin_place_tv).text.toString())
        assertEquals(20, a.mAdapter.itemCount)
        assertEquals("A01", row(0).v<TextView>(R.id.delivery_room_no_tv).text.toString())
        assertEquals("产地:瓜德罗普", row(0).v<TextView>(R.id.origin_place_tv).text.toString())
        // Scrolling to the last loaded row brings the next page; 25 rows, checked in order
        // A01..A25, means both pages were joined without gaps or repeats.
        rv.smoothScrollToPosition(19)
        Phone.until { a.mAdapter.itemCount == 25 }
        assertEquals((1..25).map { "A%02d".format(it) }, shown())
    }

    /** J44: the add dialog numbers on from the last room; minus and plus set the count. */
    @Test
    fun addRoomsInBulk() {
        // With A01 and A02 present, the dialog proposes 03 as the next number; a typed count of 2,
        // plus twice and minus once gives 3 new rooms, A03..A05.
        open(2)
        menu(0)
        val d = dialog()
        assertEquals("03", d.v<android.widget.TextView>(R.id.number_tv).text.toString())
        Phone.type(d.v(R.id.number_numbered_edt), "A")
        Phone.type(d.v(R.id.origin_place_edt), "厄瓜多尔")
        Phone.type(d.v(R.id.num_edt), "2")
        Phone.tap(d.v(R.id.num_add_iv))
        Phone.tap(d.v(R.id.num_add_iv))
        Phone.tap(d.v(R.id.num_minus_iv))
        Phone.tap(d.v(R.id.btn))
        toast("新增产房成功")
        // the list reloads as many rows as it shows; pulling brings the new ones
        pull()
        Phone.until { shown() == listOf("A01", "A02", "A03", "A04", "A05") }
        assertEquals(listOf("A01", "A02", "A03", "A04", "A05"), rooms().map { it.number })
        // Index 4 is A05, one of the new rooms, so it carries the origin typed in the dialog
        // rather than the seeded one.
        assertEquals("厄瓜多尔", rooms()[4].originPlace)
    }

    /** J44 rules: required fields, a count of at least 1, and at most up to room 999. */
    @Test
    fun addRoomsChecksCountAndLimit() {
        // One room exists, so the 999-room cap leaves space for 998 more.
        open(1)
        menu(0)
        val d = dialog()
        Phone.tap(d.v(R.id.btn))
        toast("编号:请输入1~10位字母、数字、符号")
        Phone.type(d.v(R.id.number_numbered_edt), "A")
        Phone.tap(d.v(R.id.btn))
        toast("产地:请输入产地")
        Phone.type(d.v(R.id.origin_place_edt), "厄瓜多尔")
        Phone.type(d.v(R.id.num_edt), "1")
        // Minus from 1 goes to 0 and a second minus keeps it at 0, never below; a count of 0 is
        // then refused.
        Phone.tap(d.v(R.id.num_minus_iv))
        Phone.tap(d.v(R.id.num_minus_iv))
        assertEquals("0", d.v<android.widget.EditText>(R.id.num_edt).text.toString())
        Phone.tap(d.v(R.id.btn))
        toast("生成个数:请输入合理的数字")
        // 999 on top of A01 would pass room 999, so the toast names 998 as the largest count
        // allowed.
        Phone.type(d.v(R.id.num_edt), "999")
        Phone.tap(d.v(R.id.btn))
        toast("最大生成个数999个,当前最值为998")
        Phone.type(d.v(R.id.num_edt), "998")
        Phone.tap(d.v(R.id.btn))
        toast("新增产房成功")
        // 1 + 998 = 999 rooms, the cap, after which the add entry only shows a toast.
        assertEquals(999, rooms().size)
        menu(0)
        toast("该物种产房已经达最大值，无法新增！")
    }

    /** J45 / J46: each task-type filter and both yield orders. */
    @Test
    fun filterByTaskAndSortByYield() {
        // Four rooms, set so that each filter leaves exactly one: A01 completed, A02 timer, A03
        // urgent, A04 untouched. A02 gets 3 individuals and A03 gets 1, so descending yield is
        // A02, A03, A01, A04 and ascending is the reverse order of the counts.
        open(4)
        val ids = rooms().map { it.id }
        Server.matterAdd(MatterAdd(ids[1], 1, 3)).blockingFirst()
        Server.matterAdd(MatterAdd(ids[2], 1, 1)).blockingFirst()
        Server.completeDeliveryRoomBatch(listOf(ids[0]), "换土", 1).blockingFirst()
        // Due one day after now, 86,400,000 ms ahead.
        Server.timerDeliveryRoomBatch(listOf(ids[1]), "换土", System.currentTimeMillis() + 86400000L).blockingFirst()
        Server.urgentDeliveryRoomBatch(listOf(ids[2]), 2, "急需换土").blockingFirst()
        menu(2)
        Phone.tap(a.findViewById(R.id.output_btn))
        pick(0)
        Phone.until { shown() == listOf("A02", "A03", "A01", "A04") }
        menu(2)
        Phone.tap(a.findViewById(R.id.output_btn))
        pick(1)
        Phone.until { shown() == listOf("A01", "A04", "A03", "A02") }
        // Task filter entries in order and the single room each should leave: 0 gives the
        // completed A01, 1 gives A04 with no task, 2 gives the timer room A02 and 3 gives the
        // urgent room A03.
        val filters = listOf(listOf("A01"), listOf("A04"), listOf("A02"), listOf("A03"))
        filters.forEachIndexed { i, expected ->
            menu(2)
            Phone.tap(a.findViewById(R.id.task_btn))
            pick(i)
            Phone.until { shown() == expected }
        }
    }

    /**
     * Notes of the i-th room as the server lists them, fetched anew on each call.
     */
    private fun notes(i: Int) = Server.deliveryRoomNotesList(rooms()[i].id).blockingFirst()

    /** J47: a row's task completed plainly and with a synced note; a batch completed through the room-note form. */
    @Test
    fun completeRoomTasks() {
        open(3)
        // Plain completion: the dialog is confirmed without the sync option, so no note is
        // written.
        tapHidden(0, R.id.complete_type_btn)
        Phone.tap(dialog().v(R.id.btn))
        toast("状态更新为：已完成")
        Phone.until { row(0).v<TextView>(R.id.complete_type_btn).isSelected }
        assertEquals(0, notes(0).size)

        // Row 1 with the note sync option and an operation typed; the server then lists exactly
        // one note carrying that operation.
        tapHidden(1, R.id.complete_type_btn)
        var d = dialog()
        Phone.tap(d.v(R.id.sync_note_radio_btn))
        Phone.type(d.v(R.id.operating_edt), "换土")
        Phone.tap(d.v(R.id.btn))
        toast("状态更新为：已完成")
        assertEquals(listOf("换土"), notes(1).map { it.operateType })

        // Batch over all three rooms with the edit-note option: confirming opens a second dialog,
        // the full note form, and the assertion checks it is not the first dialog reused.
        selectAll()
        Phone.tap(a.findViewById(R.id.task_complete_btn))
        d = dialog()
        Phone.tap(d.v(R.id.sync_edit_note_radio_btn))
        Phone.tap(d.v(R.id.btn))
        val form = dialog()
        assertTrue(form !== d)
        Phone.type(form.v(R.id.operate_edt), "分装")
        Phone.type(form.v(R.id.medium_edt), "发酵木屑")
        Phone.type(form.v(R.id.place_edt), "二号架")
        Phone.tap(form.v(R.id.btn))
        toast("批量更新完成")
        // Type 4 on every room is the completed state the batch sets; the place typed in the form
        // ends up on the room itself, not only in the note.
        assertEquals(listOf(4, 4, 4), rooms().map { it.type })
        assertEquals("分装", notes(2)[0].operateType)
        assertEquals("发酵木屑", notes(2)[0].medium)
        assertEquals("二号架", rooms()[2].place)
    }

    /** J48: a timer task on a row (needs a pick; a custom one needs text) and on a batch. */
    @Test
    fun timerTasks() {
        open(2)
        // Positive with no task picked is refused, then the custom option with an empty field is
        // refused, and only then is typed text accepted.
        tapHidden(0, R.id.timer_type_btn)
        var d = dialog()
        Phone.tap(d.getActionButton(DialogAction.POSITIVE))
        toast("请选择任务")
        Phone.tap(d.v(R.id.radio_diy_btn))
        Phone.tap(d.getActionButton(DialogAction.POSITIVE))
        toast("请输入内容")
        Phone.type(d.v(R.id.diy_edt), "检查湿度")
        Phone.tap(d.getActionButton(DialogAction.POSITIVE))
        toast("状态更新为：定时任务")
        Phone.until { row(0).v<TextView>(R.id.timer_type_btn).isSelected }
        // Type 2 is the timer type; the stored content holds the typed text behind a prefix.
        assertEquals(2, rooms()[0].type)
        assertEquals("待检查湿度", rooms()[0].content)

        selectAll()
        Phone.tap(a.findViewById(R.id.task_timer_btn))
        d = dialog()
        Phone.tap(d.v(R.id.radio_1_btn))
        Phone.tap(d.getActionButton(DialogAction.POSITIVE))
        toast("批量更新完成")
        // The batch content is compared with the radio button's own label, so the test does not
        // depend on the preset wording.
        val text = d.v<android.widget.RadioButton>(R.id.radio_1_btn).text.toString()
        assertEquals(listOf(text, text), rooms().map { it.content })
    }

    /** J49: an urgent task needs a level and a task; on a row and on a batch. */
    @Test
    fun urgentTasks() {
        open(2)
        // Only row 1 gets a task; the level is checked before the task, and the custom text after
        // the custom choice.
        tapHidden(1, R.id.urgent_type_btn)
        var d = dialog()
        Phone.tap(d.getActionButton(DialogAction.POSITIVE))
        toast("请选择紧急程度")
        Phone.tap(d.v(R.id.urgent_btn_A))
        Phone.tap(d.getActionButton(DialogAction.POSITIVE))
        toast("请选择任务")
        Phone.tap(d.v(R.id.radio_diy_btn))
        Phone.tap(d.getActionButton(DialogAction.POSITIVE))
        toast("请输入急需内容")
        Phone.type(d.v(R.id.diy_edt), "补充木屑")
        Phone.tap(d.getActionButton(DialogAction.POSITIVE))
        toast("状态更新为：紧急任务")
        Phone.until { row(1).v<TextView>(R.id.urgent_type_btn).isSelected }
        // Type 1 is the untouched A01 and 3 the urgent A02.
        assertEquals(listOf(1, 3), rooms().map { it.type })

        selectAll()
        Phone.tap(a.findViewById(R.id.task_urgent_btn))
        d = dialog()
        Phone.tap(d.v(R.id.urgent_btn_C))
        Phone.tap(d.v(R.id.radio_2_btn))
        Phone.tap(d.getActionButton(DialogAction.POSITIVE))
        toast("批量更新完成")
        // After the batch with level C both rooms are type 3 and share one level.
        assertEquals(listOf(3, 3), rooms().map { it.type })
        assertEquals(rooms()[0].typeLevel, rooms()[1].typeLevel)
    }

    /** J50: a row's state through its popup, then a batch through the state list. */
    @Test
    fun changeRoomState() {
        open(2)
        // The state button opens a pop-up titled with the room number.
        Phone.tap(row(0).v<TextView>(R.id.delivery_room_btn))
        val p = popup()
        assertEquals("A01", p.findViewById<android.widget.TextView>(R.id.title_tv).text.toString())
        Phone.tap(p.findViewById(R.id.to_be_excavated_btn))
        toast("当前产房状态：待开挖")
        Phone.until { row(0).v<TextView>(R.id.delivery_room_btn).text.toString() == "待开挖" }
        // After the pick A01 is at state 2 and A02 still at 1.
        assertEquals(listOf(2, 1), rooms().map { it.state })

        selectAll()
        Phone.tap(a.findViewById(R.id.batch_state_btn))
        // Entry 2 of the state list applies state 3 to both rooms, drawn with the same label the
        // single-room test reaches through its pop-up.
        pick(2)
        toast("批量更新完成")
        assertEquals(listOf(3, 3), rooms().map { it.state })
        Phone.until { row(0).v<TextView>(R.id.delivery_room_btn).text.toString() == "繁殖结束" }
    }

    /** J51 / J52: a room's notes open under it, take a new note, close again, page by 10; a batch note reaches every room. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // real text sizes: notes one line high
    fun roomNotes() {
        // Opening the notes inserts one block row under room 0, so 2 rooms give 3 adapter rows,
        // with the NoteHolder at position 1.
        open(2)
        Phone.tap(row(0).v<TextView>(R.id.room_note_btn))
        Phone.until { a.mAdapter.itemCount == 3 }
        val block = rv.findViewHolderForAdapterPosition(1) as DeliveryRoomManagerActivity.NoteHolder
        Phone.tap(block.addBtn)
        val d = dialog()
        // Saving with no operation is refused.
        Phone.tap(d.v(R.id.btn))
        toast("请输入操作内容")
        Phone.type(d.v(R.id.operate_edt), "喷水")
        Phone.type(d.v(R.id.container_edt), "中号盒")
        Phone.tap(d.v(R.id.btn))
        toast("记录新增成功")
        // the list reloads after the note: the room row tells of it, the block is closed
        Phone.until { a.mAdapter.itemCount == 2 && row(0).v<TextView>(R.id.task_extra_tv).text.contains("喷水") }
        assertEquals("中号盒", notes(0)[0].container)
        Phone.tap(row(0).v<TextView>(R.id.room_note_btn))
        // Reopening the block fetches the one note just added.
        Phone.until { (rv.findViewHolderForAdapterPosition(1) as? DeliveryRoomManagerActivity.NoteHolder)?.adapter?.itemCount == 1 }
        Phone.tap(row(0).v<TextView>(R.id.room_note_btn))
        Phone.until { a.mAdapter.itemCount == 2 }
        // 13 one-line notes: the block shows 10, a finger scrolling it to its end loads the other 3
        repeat(12) { Server.deliveryRoomNotesAdd(RoomNoteInfo(rooms()[0].id, null, null, null, "翻土$it", null, null)).blockingFirst() }
        Phone.tap(row(0).v<TextView>(R.id.room_note_btn))
        Phone.until { (rv.findViewHolderForAdapterPosition(1) as? DeliveryRoomManagerActivity.NoteHolder)?.adapter?.itemCount == 10 }
        val inner = (rv.findViewHolderForAdapterPosition(1) as DeliveryRoomManagerActivity.NoteHolder)
        // Each pass drags the inner list up by its own height and checks again, so the wait ends
        // only once the 3 notes of the second page have joined the first 10.
        Phone.until { Phone.drag(inner.noteRecyclerView, 0f, -inner.noteRecyclerView.height.toFloat()); inner.adapter.itemCount == 13 }
        Phone.tap(row(0).v<TextView>(R.id.room_note_btn))
        Phone.until { a.mAdapter.itemCount == 2 }

        // Batch note on both rooms: it comes first in room 0's list and is the only note of room
        // 1.
        selectAll()
        Phone.tap(a.findViewById(R.id.batch_note_btn))
        val b = dialog()
        Phone.type(b.v(R.id.operate_edt), "换土")
        Phone.tap(b.v(R.id.btn))
        toast("批量更新完成")
        assertEquals("换土", notes(0)[0].operateType)
        assertEquals(listOf("换土"), notes(1).map { it.operateType })
    }

    /** J51 while the list scrolls on before the room's notes come back: the note still reaches its own room. */
    @Test
    fun roomNoteWhileScrolling() {
        // 20 rooms, so the list can scroll far from row 0 while the notes request is slowed.
        open(20)
        Phone.tap(row(0).v<TextView>(R.id.room_note_btn))
        // The notes block under room 0 makes 21 rows.
        Phone.until { a.mAdapter.itemCount == 21 }
        Phone.tap((rv.findViewHolderForAdapterPosition(1) as DeliveryRoomManagerActivity.NoteHolder).addBtn)
        val d = dialog()
        Phone.type(d.v(R.id.operate_edt), "喷水")
        // the room's notes take a second to come back; meanwhile the person scrolls on
        Phone.slow(1000, "/room/notes/page") {
            Phone.tap(d.v(R.id.btn))
            Phone.until { !d.isShowing }
            rv.scrollBy(0, rv.height * 10)
            Phone.until { a.mAdapter.data[0].room!!.notesOperation == "喷水" }
        }
        // The note's own toast is still the last one after the delayed reload.
        assertEquals("记录新增成功", Phone.lastToast())
    }

    /** J53: the data overview shows the live counts of the room's individuals, each bar labelled with its count. */
    @Test
    fun dataOverview() {
        open(1)
        // 4 individuals in A01, then a weight note on the first two of a filtered page: 8000 and
        // 12000.
        Server.matterAdd(MatterAdd(rooms()[0].id, 1, 4)).blockingFirst()
        val l2 = Server.matterPage(rooms()[0].id, null, 2, null, null, null, null, 1, 10).blockingFirst().data!!.list.take(2)
        l2.zip(listOf(8000, 12000)).forEach { (m, w) ->
            Server.matterAddNote(com.privebex.beetles.server.NoteAdd(m.id, 3, 1, w, "称重", null, null, null, null, null, null, 0)).blockingFirst()
        }
        Phone.tap(row(0).v<TextView>(R.id.data_overview_btn))
        val p = popup()
        assertEquals("A01", p.findViewById<android.widget.TextView>(R.id.title_tv).text.toString())
        val larva = p.findViewById<View>(R.id.alive_larva_layout)
        val chart = larva.findViewById<com.github.mikephil.charting.charts.HorizontalBarChart>(R.id.bar_chart)
        assertEquals("现有活体总数：4只", larva.findViewById<android.widget.TextView>(R.id.alive_total_num_tv).text.toString())
        val set = chart.data.getDataSetByIndex(0)
        // egg, L1, L2, ... bars, labelled as drawn
        assertEquals(listOf("2只", "0只", "2只"), (0..2).map { set.valueFormatter.getFormattedValue(set.getEntryForIndex(it).y) })
        // a stage button keeps the living total and charts that stage's weights
        Phone.tap(larva.findViewById(R.id.l2_btn))
        // Two entries on the stage chart, one for each weighed individual; x values 10 and 20 are
        // labelled as the ranges holding those two weights.
        Phone.until { larva.findViewById<View>(R.id.l2_btn).isSelected && chart.data.getDataSetByIndex(0).entryCount == 2 }
        assertEquals("现有活体总数：4只", larva.findViewById<android.widget.TextView>(R.id.alive_total_num_tv).text.toString())
        assertEquals(listOf("8-9g", "12-13g"), listOf(10f, 20f).map { chart.xAxis.valueFormatter.getFormattedValue(it) })
    }

    /** J54 / J55 / J56: no parents yet opens the form; recorded ones show in the popup; delete removes the room and its notes block. */
    @Test
    fun parentsAndDelete() {
        open(2)
        // With no parents recorded, the button opens the parent form activity rather than a
        // pop-up.
        Phone.tap(row(0).v<TextView>(R.id.parent_info_btn))
        val form = Phone.follow(a, AddBeetleParentActivity::class.java).get()
        // An 8×8 PNG written to a temp file, whose path is handed over through the easyphotos.file
        // system property.
        val image = java.io.File.createTempFile("parent", ".png")
        android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888)
                .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, image.outputStream())
        System.setProperty("easyphotos.file", image.path)
        Phone.tap(form.findViewById(R.id.btn))
        toast("图片不能为空")
        val man = form.mManFragment.view!!
        Phone.tap(man.findViewById(R.id.img_ic))
        // the picked image uploads in the background; saving asks for the number once it is in
        Phone.until { Phone.tap(form.findViewById(R.id.btn)); Phone.lastToast() == "编号不能为空" }
        Phone.type(man.findViewById(R.id.number_edt), "M-01")
        Phone.type(man.findViewById(R.id.length_edt), "150")
        // With the male side complete, saving moves the pager to the female page, item 1, and asks
        // for its picture.
        Phone.tap(form.findViewById(R.id.btn))
        toast("图片不能为空")
        assertEquals(1, form.findViewById<android.support.v4.view.ViewPager>(R.id.view_pager).currentItem)
        val woman = form.mWomanFragment.view!!
        Phone.tap(woman.findViewById(R.id.img_ic))
        Phone.type(woman.findViewById(R.id.number_edt), "F-01")
        // Retried until the female picture has uploaded and saving succeeds.
        Phone.until { Phone.tap(form.findViewById(R.id.btn)); Phone.lastToast() == "亲代信息保存成功，页面即将关闭" }

        Phone.tap(row(0).v<TextView>(R.id.parent_info_btn))
        val p = popup()
        assertEquals("M-01", p.findViewById<android.widget.TextView>(R.id.man_number_tv).text.toString())
        assertEquals("150mm", p.findViewById<android.widget.TextView>(R.id.man_length_tv).text.toString())
        // No female weight was entered, so the pop-up shows a dash in its place.
        assertEquals("-g", p.findViewById<android.widget.TextView>(R.id.woman_weight_tv).text.toString())
        Phone.tap(p.findViewById(R.id.update_btn))
        val edit = Phone.follow(a, AddBeetleParentActivity::class.java).get()
        Phone.until { edit.mWomanFragment.view != null }
        // Edit reopens the form for the same room; only the female weight is added, and the server
        // check confirms the male number was kept.
        Phone.type(edit.mWomanFragment.view!!.findViewById(R.id.weight_edt), "20")
        Phone.tap(edit.findViewById(R.id.btn))
        toast("亲代信息保存成功，页面即将关闭")
        val parent = Server.deliveryRoomParent(rooms()[0].id).blockingFirst().data!!
        assertEquals("20", parent.womanWeight)
        assertEquals("M-01", parent.manNumber)

        // The notes block stays open during the delete, so removal has to take the block row too:
        // afterwards only A02's row is left.
        Phone.tap(row(0).v<TextView>(R.id.room_note_btn))
        Phone.until { a.mAdapter.itemCount == 3 }
        tapHidden(0, R.id.delete_btn)
        Phone.tap(dialog().getActionButton(DialogAction.POSITIVE))
        toast("删除成功")
        Phone.until { shown() == listOf("A02") && a.mAdapter.itemCount == 1 }
        assertEquals(listOf("A02"), rooms().map { it.number })
    }

    /** J54 with a picture that can't be read: a warning, and the form still asks for a picture. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // a real decoder, which refuses what is not a picture
    fun parentPictureUnreadable() {
        open(1)
        Phone.tap(row(0).v<TextView>(R.id.parent_info_btn))
        val form = Phone.follow(a, AddBeetleParentActivity::class.java).get()
        Phone.unreadablePicture()
        Phone.until { form.mManFragment.view != null }
        Phone.tap(form.mManFragment.view!!.findViewById(R.id.img_ic))
        // Reading the picture fails with the general error toast and no picture is kept, so saving
        // still asks for one.
        toast("服务器开小差了，请稍后重试！")
        Phone.tap(form.findViewById(R.id.btn))
        toast("图片不能为空")
    }

    /** The row button that opens the room's individuals. */
    @Test
    fun openIndividuals() {
        open(1)
        Phone.tap(row(0).v<TextView>(R.id.matter_btn))
        val next = Phone.follow(a, MatterManagerActivity::class.java).get()
        // The individuals screen receives the room id as extra_room_id_data.
        assertEquals(rooms()[0].id, next.intent.getStringExtra("extra_room_id_data"))
    }

    /** Opens a room's own screen by scanning its code "cf:<number>" from the rooms screen. */
    private fun scan(number: String): DeliverySingleRoomManagerActivity {
        // The scanner needs the camera permission; the scanned text goes through the zxing.text
        // system property with the cf: prefix that opens a room.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA)
        System.setProperty("zxing.text", "cf:$number")
        shadowOf(a).clickMenuItem(R.id.action_scan)
        // The scanner started for a result is run by hand and its result fed back to the rooms
        // screen, which then opens the single room.
        val scan = shadowOf(a).nextStartedActivityForResult
        val scanner = Phone.start(com.yzq.zxinglibrary.android.CaptureActivity::class.java, scan.intent).get()
        shadowOf(a).receiveResult(scan.intent, shadowOf(scanner).resultCode, shadowOf(scanner).resultIntent)
        val single = Phone.follow(a, DeliverySingleRoomManagerActivity::class.java).get()
        // From here rv and row() read the single-room screen, while rooms() still lists the whole
        // species.
        screen = single
        Phone.until { rv.adapter!!.itemCount == 1 }
        return single
    }

    /** The room's own screen: header and row, then J47 / J48 / J49 / J50 from its row. */
    @Test
    fun singleRoomTasks() {
        open(2)
        val single = scan("A02")
        Phone.until { single.findViewById<TextView>(R.id.chinese_name_tv).text.toString() == "长戟大兜" }
        assertEquals("A02", row(0).v<TextView>(R.id.delivery_room_no_tv).text.toString())
        // Acts on A02, so the results land at index 1 of rooms() while A01 stays type 1.
        tapHidden(0, R.id.complete_type_btn)
        var d = dialog()
        Phone.tap(d.v(R.id.sync_note_radio_btn))
        Phone.type(d.v(R.id.operating_edt), "换土")
        Phone.tap(d.v(R.id.btn))
        toast("状态更新为：已完成")
        assertEquals(listOf(1, 4), rooms().map { it.type })
        assertEquals(listOf("换土"), notes(1).map { it.operateType })

        tapHidden(0, R.id.timer_type_btn)
        d = dialog()
        Phone.tap(d.v(R.id.radio_2_btn))
        Phone.tap(d.getActionButton(DialogAction.POSITIVE))
        toast("状态更新为：定时任务")
        assertEquals(2, rooms()[1].type)

        tapHidden(0, R.id.urgent_type_btn)
        d = dialog()
        // the dialog the rooms screen shares: one row of levels and one own-text field
        assertEquals(listOf("高", "中", "低"), all(d.customView!!).filter { it is android.widget.Button && it !is android.widget.CompoundButton }.map { (it as TextView).text.toString() })
        assertEquals(1, all(d.customView!!).count { it is android.widget.EditText })
        Phone.tap(d.v(R.id.urgent_btn_B))
        Phone.tap(d.v(R.id.radio_diy_btn))
        Phone.type(d.v(R.id.diy_edt), "换食")
        Phone.tap(d.getActionButton(DialogAction.POSITIVE))
        toast("状态更新为：紧急任务")
        assertEquals(3, rooms()[1].type)
        // contains, not equals, since the stored urgent content may add to the typed text.
        assertTrue(rooms()[1].content.contains("换食"))

        Phone.tap(row(0).v<TextView>(R.id.delivery_room_btn))
        Phone.tap(popup().findViewById(R.id.end_of_breeding_btn))
        toast("当前产房状态：繁殖结束")
        Phone.until { row(0).v<TextView>(R.id.delivery_room_btn).text.toString() == "繁殖结束" }
        // A01 untouched at state 1, A02 at state 3.
        assertEquals(listOf(1, 3), rooms().map { it.state })
    }

    /** The room's own screen: J51 / J52 notes, J53 overview, J54 parents, its individuals, J56 delete. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // real text sizes: notes one line high
    fun singleRoomNotesParentsDelete() {
        open(2)
        // Two individuals in A01 for the overview check further down.
        Server.matterAdd(MatterAdd(rooms()[0].id, 1, 2)).blockingFirst()
        val single = scan("A01")
        Phone.tap(row(0).v<TextView>(R.id.room_note_btn))
        // On the single screen the notes block is row 1 of only 2 rows.
        Phone.until { rv.adapter!!.itemCount == 2 }
        Phone.tap(rv.findViewHolderForAdapterPosition(1)!!.itemView.v<TextView>(R.id.add_btn))
        val d = dialog()
        Phone.type(d.v(R.id.operate_edt), "喷水")
        Phone.tap(d.v(R.id.btn))
        toast("记录新增成功")
        assertEquals(listOf("喷水"), notes(0).map { it.operateType })
        Phone.until { rv.adapter!!.itemCount == 1 && row(0).v<TextView>(R.id.task_extra_tv).text.contains("喷水") }
        Phone.tap(row(0).v<TextView>(R.id.room_note_btn))
        Phone.until { (rv.findViewHolderForAdapterPosition(1) as? DeliverySingleRoomManagerActivity.NoteHolder)?.adapter?.itemCount == 1 }
        Phone.tap(row(0).v<TextView>(R.id.room_note_btn))
        Phone.until { rv.adapter!!.itemCount == 1 }
        // 13 notes: 10, then the other 3 on scrolling the block to its end
        repeat(12) { Server.deliveryRoomNotesAdd(RoomNoteInfo(rooms()[0].id, null, null, null, "翻土$it", null, null)).blockingFirst() }
        Phone.tap(row(0).v<TextView>(R.id.room_note_btn))
        Phone.until { (rv.findViewHolderForAdapterPosition(1) as? DeliverySingleRoomManagerActivity.NoteHolder)?.adapter?.itemCount == 10 }
        val inner = rv.findViewHolderForAdapterPosition(1) as DeliverySingleRoomManagerActivity.NoteHolder
        Phone.until { Phone.drag(inner.noteRecyclerView, 0f, -inner.noteRecyclerView.height.toFloat()); inner.adapter.itemCount == 13 }
        Phone.tap(row(0).v<TextView>(R.id.room_note_btn))
        Phone.until { rv.adapter!!.itemCount == 1 }

        Phone.tap(row(0).v<TextView>(R.id.data_overview_btn))
        val larva = popup().findViewById<View>(R.id.alive_larva_layout)
        assertEquals("现有活体总数：2只", larva.v<TextView>(R.id.alive_total_num_tv).text.toString())
        Phone.tap(popup())

        Phone.tap(row(0).v<TextView>(R.id.parent_info_btn))
        val form = Phone.follow(single, AddBeetleParentActivity::class.java).get()
        // The parent form gets the room id as extra_data_id.
        assertEquals(rooms()[0].id, form.intent.getStringExtra("extra_data_id"))

        Phone.tap(row(0).v<TextView>(R.id.matter_btn))
        val next = Phone.follow(single, MatterManagerActivity::class.java).get()
        assertEquals(rooms()[0].id, next.intent.getStringExtra("extra_room_id_data"))

        tapHidden(0, R.id.delete_btn)
        Phone.tap(dialog().getActionButton(DialogAction.POSITIVE))
        toast("删除成功")
        // The single screen empties after the delete, while A02 remains on the server.
        Phone.until { rv.adapter!!.itemCount == 0 }
        assertEquals(listOf("A02"), rooms().map { it.number })
    }
}
