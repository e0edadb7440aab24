/*
 * Drives the task tab's per-category sheets on a signed-in main screen against the backend, and
 * checks what each sheet lists and what batch completion writes back. Each test first calls
 * start(), which stores one species with six tasks and one species with none, then waits for the
 * totals and the four cards. more() opens a sheet on top of bottom_sheet_layout, tick() and
 * batch() act on it, and closeSheet() drops it so the tab's completed counter can be read. Results
 * are checked on screen and by querying Server directly, and the controller kept in main is torn
 * down after each test.
 */
package com.privebex.beetles.art

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import com.afollestad.materialdialogs.MaterialDialog
import com.privebex.beetles.R
import com.privebex.beetles.activity.AddNoteActivity
import com.privebex.beetles.activity.MainActivity
import com.privebex.beetles.server.Server
import com.privebex.beetles.server.TaskBatch
import com.privebex.beetles.support.Home
import com.privebex.beetles.support.Phone
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class TaskSheetsTest {
    /**
     * Set by start(); it stays null if a test fails before signing in, which is why close() uses
     * safe calls.
     */
    private var main: ActivityController<MainActivity>? = null
    /**
     * Id that Home.species returned for the species carrying all the tasks; the tests query Server
     * with it.
     */
    private lateinit var species: String

    @Before
    fun fresh() = Home.freshProcess()

    @After
    fun close() {
        // Walks the activity down through pause, stop and destroy so no screen outlives its test.
        main?.pause()?.stop()?.destroy()
    }

    /** Signs in, stores a species with 1 egg, 1 dormant and 2 feeding adults and 2 rooms, and opens the task tab. */
    private fun start(): Activity {
        main = Home.signIn()
        species = Home.species("长颈鹿锯锹")
        // Six tasks in all: 1 from the E matter, 1 from D, 2 from the two F matters and 2 from the
        // rooms, which is the "6" that start() waits for below.
        Home.matters(species, "E", 1)
        Home.matters(species, "D", 8, sex = 2)
        Home.matters(species, "F", 9, sex = 1, num = 2)
        Home.rooms(species, "R", num = 2)
        // A second species with no tasks; its sheet row shows an empty percent and a box that
        // cannot be ticked.
        Home.species("空锹甲")
        val m = main!!.get()
        Phone.tap(m.findViewById(R.id.task_status_btn))
        // Waits for the server's totals before any card is touched, so the sheets open on loaded
        // data.
        Home.until("6") { m.findViewById<TextView>(R.id.task_total_num_tv).text.toString() }
        // Four cards: the adult, larva and room categories, then the default classify card, as the
        // sheets opened from them in openCategorySheets show.
        Phone.until { cards(m).childCount == 4 }
        return m
    }

    /**
     * The cards are taken from the beetle_layout inside the page that Home.page returns for the
     * task total view.
     */
    private fun cards(m: Activity) = Home.page(m, R.id.task_total_num_tv).findViewById<ViewGroup>(R.id.beetle_layout)

    /** Taps a category card's more button and returns the sheet that opens. */
    private fun more(m: Activity, card: Int): View {
        val sheets = m.findViewById<ViewGroup>(R.id.bottom_sheet_layout)
        // Sheets stack as children of bottom_sheet_layout; the current top child is remembered so
        // the wait below can tell when a new one has been added.
        val before = sheets.getChildAt(sheets.childCount - 1)
        Phone.tap(cards(m).getChildAt(card).findViewById(R.id.task_more_btn))
        // Returns only once the top child differs from the remembered one and there are at least
        // two children.
        Phone.until { sheets.getChildAt(sheets.childCount - 1) !== before && sheets.childCount > 1 }
        return sheets.getChildAt(sheets.childCount - 1)
    }

    /** The species rows of a sheet: name, percent and whether the box can be ticked. */
    private fun rows(sheet: View) = sheet.findViewById<ViewGroup>(R.id.progress_bar_layout).let { l ->
        (0 until l.childCount).map { l.getChildAt(it) }.map {
            // Each row's check box carries the species name as its text.
            val cb = it.findViewById<CheckBox>(R.id.check_box)
            Triple(cb.text.toString(), it.findViewById<TextView>(R.id.percent_tv).text.toString(), cb.isEnabled)
        }
    }

    private fun tick(sheet: View, row: Int) {
        Phone.tap(sheet.findViewById<ViewGroup>(R.id.progress_bar_layout).getChildAt(row).findViewById(R.id.check_box))
    }

    private fun closeSheet(m: Activity) {
        val sheets = m.findViewById<ViewGroup>(R.id.bottom_sheet_layout)
        // Taps the child just under the top sheet, which is how these tests close it before
        // reading the tab's counters.
        Phone.tap(sheets.getChildAt(sheets.childCount - 2))
    }

    /** Opens the batch dialog of a sheet, picks an option (or none) and confirms. */
    private fun batch(sheet: View, radio: Int?): MaterialDialog {
        Phone.tap(sheet.findViewById(R.id.batch_btn))
        // The batch button shows a MaterialDialog, and Robolectric's shadow hands back the most
        // recent one.
        val dialog = ShadowDialog.getLatestDialog() as MaterialDialog
        // With null no option is tapped and the dialog is confirmed as it opened; in
        // batchCompleteWithoutAndWithNote that path leaves the matters without notes.
        if (radio != null) Phone.tap(dialog.customView!!.findViewById<RadioButton>(radio))
        Phone.tap(dialog.customView!!.findViewById(R.id.btn))
        return dialog
    }

    /** J16: each card's more button opens the sheet of its type with the server's tasks per species. */
    @Test
    fun openCategorySheets() {
        val m = start()
        // Card 0 is the adult card; its sheet has a types row, and the first type is selected on
        // open.
        val adult = more(m, 0)
        assertNotNull(adult.findViewById<View>(R.id.types_layout))
        // Both species are listed in the order they were stored; nothing is done yet, so the
        // species with tasks shows 0%.
        assertEquals(listOf(Triple("长颈鹿锯锹", "0%", true), Triple("空锹甲", "", false)), rows(adult))
        val types = adult.findViewById<ViewGroup>(R.id.types_layout)
        assertTrue(types.getChildAt(0).isSelected)
        Phone.tap(types.getChildAt(1))
        assertTrue(types.getChildAt(1).isSelected)
        assertEquals(listOf(Triple("长颈鹿锯锹", "0%", true), Triple("空锹甲", "", false)), rows(adult))
        // After the switch to the second type, the bar's max is 2, matching the two feeding adults
        // from start().
        assertEquals(2, adult.findViewById<ViewGroup>(R.id.progress_bar_layout).getChildAt(0)
                .findViewById<android.widget.ProgressBar>(R.id.progress_bar).max)

        val larva = more(m, 1)
        // The larva sheet offers three types; the room sheet below has no types row.
        assertEquals(3, larva.findViewById<ViewGroup>(R.id.types_layout).childCount)
        assertEquals("长颈鹿锯锹", rows(larva)[0].first)
        val room = more(m, 2)
        assertNull(room.findViewById<View>(R.id.types_layout))
        // The room bar's max is 2, one for each stored room.
        assertEquals(2, room.findViewById<ViewGroup>(R.id.progress_bar_layout).getChildAt(0)
                .findViewById<android.widget.ProgressBar>(R.id.progress_bar).max)
        val pocket = more(m, 3)
        // Card 3's sheet is titled with the classify name and dated with the current month.
        assertEquals("默认", pocket.findViewById<TextView>(R.id.title_name_tv).text.toString())
        assertTrue(pocket.findViewById<TextView>(R.id.date_tv).text.startsWith("当前月："))
    }

    /** J17: batch-complete ticked species without a note, then with the synced note; the counters follow. */
    @Test
    fun batchCompleteWithoutAndWithNote() {
        val m = start()
        val adult = more(m, 0)
        Phone.tap(adult.findViewById(R.id.batch_btn))
        // With no species ticked, the batch button gives a toast asking for a species instead.
        assertEquals("请选择需要批量处理的物种", Phone.lastToast())
        // Switches to the second adult type so the batch covers the two feeding adults.
        Phone.tap(adult.findViewById<ViewGroup>(R.id.types_layout).getChildAt(1))
        tick(adult, 0)
        val dialog = batch(adult, null)
        // The row reaches 100% once both tasks of that type are done, and the dialog is closed
        // after success.
        Phone.until { Phone.lastToast() == "批量处理成功" && rows(adult)[0].second == "100%" }
        assertFalse(dialog.isShowing)
        closeSheet(m)
        // The completed counter now holds the 2 feeding adults.
        Phone.until { m.findViewById<TextView>(R.id.task_completed_num_tv).text == "2" }
        // Reads the species' matters straight from the server; the F ones must have no notes
        // because no note option was chosen.
        val feeding = Server.matterPage(species, null, 1, null, null, null, null, 1).blockingFirst().data!!.list
                .filter { it.numberNumbered == "F" }
        assertTrue(feeding.all { Server.matterNotePage(it.id, 1).blockingFirst().data!!.list.isEmpty() })

        val larva = more(m, 1)
        tick(larva, 0)
        // The sync-note option writes a note on each completed matter, so the one egg ends up with
        // exactly one note.
        batch(larva, R.id.sync_note_radio_btn)
        Phone.until { rows(larva)[0].second == "100%" }
        val egg = Server.matterPage(species, null, 1, null, null, null, null, 1).blockingFirst().data!!.list
                .first { it.numberNumbered == "E" }
        assertEquals(1, Server.matterNotePage(egg.id, 1).blockingFirst().data!!.list.size)
        closeSheet(m)
        // The 2 earlier completions plus the egg give 3.
        Phone.until { m.findViewById<TextView>(R.id.task_completed_num_tv).text == "3" }
    }

    /** J17 with an edited note: the matter sheets go through AddNoteActivity, the room sheet through its note form. */
    @Test
    fun batchCompleteWithEditedNote() {
        val m = start()
        val adult = more(m, 0)
        tick(adult, 0)
        // On the adult sheet's default type this completes the one dormant matter, as its note
        // below confirms.
        batch(adult, R.id.sync_edit_note_radio_btn)
        // The edited-note option does not finish at once: it starts AddNoteActivity with a
        // TaskBatch whose type is 4 for this sheet.
        val sent = shadowOf(m).nextStartedActivity
        assertEquals(4, sent.getParcelableExtra<TaskBatch>("extra_task_batch")!!.type)
        // Robolectric only records the started intent, so the test launches AddNoteActivity with
        // it itself.
        val note = Phone.start(AddNoteActivity::class.java, sent).get()
        Phone.type(note.findViewById<EditText>(R.id.handle_edt), "换土")
        Phone.tap(note.findViewById(R.id.btn))
        Phone.until { rows(adult)[0].second == "100%" }
        // The note screen reports success and says that it is about to close.
        assertEquals("批量处理成功，页面即将关闭", Phone.lastToast())
        val dormant = Server.matterPage(species, null, 1, null, null, null, null, 1).blockingFirst().data!!.list
                .first { it.numberNumbered == "D" }
        assertEquals("换土", Server.matterNotePage(dormant.id, 1).blockingFirst().data!!.list.single().howHandle)

        val room = more(m, 2)
        tick(room, 0)
        batch(room, R.id.sync_edit_note_radio_btn)
        // For rooms the same option opens a note form as a new dialog rather than a new activity.
        val form = ShadowDialog.getLatestDialog() as MaterialDialog
        Phone.tap(form.customView!!.findViewById(R.id.btn))
        // The form refuses to submit while the operate text is empty.
        assertEquals("请输入操作内容", Phone.lastToast())
        Phone.type(form.customView!!.findViewById<EditText>(R.id.operate_edt), "开挖")
        Phone.type(form.customView!!.findViewById<EditText>(R.id.place_edt), "架子3")
        Phone.tap(form.customView!!.findViewById(R.id.btn))
        Phone.until { rows(room)[0].second == "100%" }
        assertFalse(form.isShowing)
        val rooms = Server.deliveryRoomPage(species, null, null, null, 1, 20, null).blockingFirst().data!!.list
        // The typed place is written to every ticked room, and the operate text becomes the room
        // note's operate type.
        assertTrue(rooms.all { it.place == "架子3" })
        assertEquals("开挖", Server.deliveryRoomNotesList(rooms[0].id).blockingFirst().single().operateType)
        closeSheet(m)
        // 1 dormant matter plus 2 rooms makes 3 completed tasks.
        Phone.until { m.findViewById<TextView>(R.id.task_completed_num_tv).text == "3" }
    }
}
