/*
 * Robolectric tests that drive the species screens of the beetle app as a user would, then check
 * both the views and the backend state read back through Server. Each test signs in a new random
 * user, seeds species, individuals and rooms directly through Server calls, opens SpeciesActivity
 * or SingleSpeciesActivity, and taps rows, popups and dialogs through the Phone helpers. Server
 * answers arrive asynchronously, so checks go through Phone.until, and helpers such as rows and
 * pages wait for laid-out views before reading holders or fragments. Server calls act for
 * whichever user Phone.signIn made current, so seeding must come after sign-in.
 */
package com.privebex.beetles.activity

import android.app.DatePickerDialog
import android.graphics.Bitmap
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.github.mikephil.charting.charts.HorizontalBarChart
import com.privebex.beetles.R
import com.privebex.beetles.fragment.SpeciesFragment
import com.privebex.beetles.server.MatterSpeciesSave
import com.privebex.beetles.server.DeliveryRoomAdd
import com.privebex.beetles.server.Server
import com.privebex.beetles.server.SpeciesAdd
import com.privebex.beetles.support.Phone
import kotlinx.android.synthetic.main.activity_species.*
import kotlinx.android.synthetic.main.fragment_species.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File

/**
 * Reflective handle on CalendarView's private mSchemeDates field, made accessible once when the
 * file loads; taskCycle reads it as a Map to count and inspect the dates the calendar marks.
 */
private val CalendarViewMarks = com.haibin.calendarview.CalendarView::class.java.getDeclaredField("mSchemeDates").apply { isAccessible = true }

/**
 * Id of the current user's first classification; for a new user the tests expect a single default
 * classification here.
 */
private fun classifyId() = Server.classifyInvite().blockingFirst().data!!.list[0].id

/**
 * Looks a species up by its Chinese name on page 1 of that classification; first throws when no
 * row matches, so the species must already be seeded and be among the newest page's rows.
 */
private fun speciesId(name: String) = Server.speciesPage(classifyId(), 1).blockingFirst().data!!.list.first { it.chineseName == name }.id

/** Seeds a species (not the job under test) through the app's own Server call. */
private fun seed(name: String, classify: String = classifyId()): String {
    // Check days 3, 5, 7, 10, 4, 6, origin 云南 and plan 100 are the values editSpecies and
    // taskCycle expect to see pre-filled, so changing them changes those assertions.
    Server.speciesSave(SpeciesAdd(null, 3, 5, 7, 10, 4, 6, classify, name, "Dynastes", "云南", "", 100, ""), false)
            .blockingFirst()
    // The save's own answer is discarded, and the new id is read back by name instead.
    return Server.speciesPage(classify, 1).blockingFirst().data!!.list.first { it.chineseName == name }.id
}

/**
 * The most recent dialog Robolectric saw shown, cast to MaterialDialog; the cast fails if the
 * latest dialog is of another kind, such as the DatePickerDialog in rowTasks.
 */
private fun dialog() = ShadowDialog.getLatestDialog() as MaterialDialog

private fun positive(d: MaterialDialog) = Phone.tap(d.getActionButton(DialogAction.POSITIVE))

/**
 * Waits for the toast and, on failure, rethrows with the expected text and the last toast actually
 * shown.
 */
private fun toastIs(text: String) = try {
    Phone.until { Phone.lastToast() == text }
} catch (e: AssertionError) {
    throw AssertionError("toast \"$text\" not shown, last: ${Phone.lastToast()}")
}

/**
 * Typed findViewById on any view; the type parameter comes from the call site, as in
 * v<TextView>(...).
 */
private fun <T : View> View.v(id: Int): T = findViewById(id)

/** Seeds individuals and a room of a species through the app's Server calls. */
private fun individuals(id: String) {
    // Each call saves one record for species id under the given prefix, with sex, insect, state
    // and count; the remaining arguments are left null or empty.
    fun add(prefix: String, sex: Int, insect: Int, state: Int, num: Int) = Server.matterSpeciesAdd(MatterSpeciesSave(null, id,
            prefix, 1, "", "云南", null, sex, insect, state, null, null, null, num)).blockingFirst()
    // The numbers asserted in dataOverview follow from these counts: 3 + 2 = 5 for the records
    // with insect 1 and states 1 and 3, bars 3, 0, 2, then 1 for the insect 2 record and 1 for the
    // state 7 record.
    add("E", 0, 1, 1, 3)
    add("L", 0, 1, 3, 2)
    add("F", 1, 2, 8, 1)
    add("D", 0, 1, 7, 1)
    // One room with count 2, which reproduction reads back as 正在繁殖：2.
    Server.deliveryRoomAdd(DeliveryRoomAdd(id, "R", 1, "云南", 2)).blockingFirst()
}


/**
 * Every test runs on a 360 by 640 dp screen, so rows and popups lay out at a fixed size.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp")
class SpeciesTest {
    /** A fresh user; opens the species screen from MainActivity's drawer button. */
    private fun openSpecies(vararg names: String): SpeciesActivity {
        // A random 11-digit number beginning 138, since 10000000 + nextInt(89999999) stays within
        // 10000000..99999998, so each test works as a new user with no earlier data.
        val main = Phone.signIn("138" + (10000000 + kotlin.random.Random.nextInt(89999999))).get()
        // Seeding follows sign-in because seed reads classifyId for the user just signed in.
        names.forEach { seed(it) }
        Phone.tap(main.findViewById(R.id.start_breed_btn))
        val species = Phone.follow(main, SpeciesActivity::class.java).get()
        // Tabs and pages are read from the pager, so the test waits for its adapter before
        // returning.
        Phone.until { species.view_pager.adapter != null }
        return species
    }

    /**
     * A ViewPager keeps neighbouring fragments alive, so the fragment on screen is picked by
     * userVisibleHint together with an attached view.
     */
    private fun page(a: SpeciesActivity): SpeciesFragment =
            a.supportFragmentManager.fragments.filterIsInstance<SpeciesFragment>()
                    .first { it.userVisibleHint && it.view != null }

    private fun rows(a: SpeciesActivity, n: Int): RecyclerView {
        val rv = page(a).recycler_view
        // Waits for n items and, unless n is 0, for the first child to be laid out with a height,
        // because findViewHolderForAdapterPosition finds nothing until holders are bound and
        // placed.
        Phone.until { rv.adapter!!.itemCount == n && (n == 0 || rv.childCount > 0 && rv.getChildAt(0).height > 0) }
        return rv
    }

    /**
     * A row that is not laid out gives null and the cast throws, so callers wait through rows
     * first.
     */
    private fun row(rv: RecyclerView, i: Int = 0) = rv.findViewHolderForAdapterPosition(i) as SpeciesFragment.SpeciesHolder

    /** J28 the classifications as tabs; J29 add one through the input dialog; J30 delete several. */
    @Test
    fun classificationsAddAndDelete() {
        // One seeded species in the default classification is what later blocks deleting it.
        val a = openSpecies("深山锹")
        assertEquals(1, a.tab_layout.tabCount)
        assertEquals("默认", a.tab_layout.getTabAt(0)!!.text)
        // Each add goes through the input dialog; the tab count grows to 2 after the first name
        // and to 3 after the second.
        for (name in listOf("甲虫", "锹甲")) {
            Phone.tap(a.add_btn)
            val d = dialog()
            Phone.type(d.inputEditText!!, name)
            positive(d)
            Phone.until { a.tab_layout.tabCount == (if (name == "甲虫") 2 else 3) }
        }
        assertEquals("锹甲", a.tab_layout.getTabAt(2)!!.text)
        // a new classification is an empty page
        (a.tab_layout.getChildAt(0) as android.view.ViewGroup).getChildAt(1).performClick()
        Phone.until { a.view_pager.currentItem == 1 }
        rows(a, 0)
        // Overflow item 1 opens the delete dialog, which lists every classification in tab order.
        shadowOf(a).clickMenuItem(R.id.action_more)
        val menu = Phone.popup() as android.widget.ListView
        menu.performItemClick(null, 1, 0)
        val d = dialog()
        assertEquals(listOf("默认", "甲虫", "锹甲"), d.items!!.map { it.toString() })
        // Confirming with nothing ticked is refused with 至少选择一项.
        positive(d)
        assertEquals("至少选择一项", Phone.lastToast())
        // Ticking only 默认 is refused while its seeded species remains.
        d.setSelectedIndices(arrayOf(0))
        positive(d)
        toastIs("分类「默认」下还有物种，无法删除")
        // an empty one ticked with one that holds a species: refused, and neither is deleted
        val stag = Server.classifyInvite().blockingFirst().data!!.list[2].id
        Server.speciesSave(SpeciesAdd(null, 7, 7, 7, 7, 7, 7, stag, "彩虹锹", "Phalacrognathus muelleri", "澳洲", "", plannedPopulation = null), false).blockingFirst()
        d.setSelectedIndices(arrayOf(1, 2))
        positive(d)
        toastIs("分类「锹甲」下还有物种，无法删除")
        // Both the server list and the tab count still show three after the refusal.
        assertEquals(listOf("默认", "甲虫", "锹甲"), Server.classifyInvite().blockingFirst().data!!.list.map { it.name })
        assertEquals(3, a.tab_layout.tabCount)
        // Once 锹甲 is emptied the same selection goes through, leaving only 默认 with its one
        // species.
        Server.speciesDelete(Server.speciesPage(stag, 1).blockingFirst().data!!.list[0].id).blockingFirst()
        d.setSelectedIndices(arrayOf(1, 2))
        positive(d)
        toastIs("删除成功")
        Phone.until { a.tab_layout.tabCount == 1 }
        assertEquals(listOf("默认"), Server.classifyInvite().blockingFirst().data!!.list.map { it.name })
        rows(a, 1)
    }

    /** The two pages of the species form. */
    private fun pages(m: SpeciesModifyActivity): List<View> {
        val pager = m.findViewById<android.support.v4.view.ViewPager>(R.id.view_pager)
        val fm = m.supportFragmentManager
        try {
            // Both form fragments must exist with views; a timeout is rethrown with the pager's
            // adapter, size, fragments, finishing state and last toast, to show why the form never
            // appeared.
            Phone.until { pager.adapter != null && fm.fragments.count { it.view != null } >= 2 }
        } catch (e: AssertionError) {
            throw AssertionError("pager ${pager.adapter} ${pager.width}x${pager.height} ${fm.fragments} finishing=${m.isFinishing} toast=${Phone.lastToast()}")
        }
        // Returned in a fixed order, info page then task page, which callers destructure as (info,
        // task).
        return listOf(com.privebex.beetles.fragment.AddBeetleInfoFragment::class.java, com.privebex.beetles.fragment.AddBeetleTaskFragment::class.java)
                .map { c -> fm.fragments.first { c.isInstance(it) }.view!! }
    }

    /**
     * Opens the overflow menu and clicks a popup row by position; the add-species tests pass 0 to
     * open the add form.
     */
    private fun pick(a: SpeciesActivity, item: Int) {
        shadowOf(a).clickMenuItem(R.id.action_more)
        (Phone.popup() as android.widget.ListView).performItemClick(null, item, 0)
    }

    /** J31 add a species on both pages: names, origin, image picked and uploaded, plan, six check days; each check. */
    @Test
    fun addSpecies() {
        val a = openSpecies()
        // An 8x8 PNG written to a temp file; its path goes into the easyphotos.file system
        // property before the form opens, ahead of the image tap further on.
        val image = File.createTempFile("beetle", ".png").apply {
            outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        System.setProperty("easyphotos.file", image.path)
        pick(a, 0)
        val mc = Phone.follow(a, SpeciesModifyActivity::class.java)
        val m = mc.get()
        val (info, task) = pages(m)
        fun next(page: View, warning: String?) {
            Phone.tap(page.v(R.id.btn))
            if (warning != null) assertEquals(warning, Phone.lastToast())
        }
        // Each tap of the info page button reports the first missing field, in order: Chinese
        // name, English name, origin, then the plan limit, then the image.
        next(info, "请输入中文名称")
        Phone.type(info.v(R.id.chinese_name_edt), "长戟大兜")
        next(info, "请输入英文名称")
        Phone.type(info.v(R.id.english_name_edt), "Dynastes hercules")
        next(info, "请输入产地")
        Phone.type(info.v(R.id.origin_place_edt), "瓜德罗普")
        // 30001 is one over the 30000 cap the toast names, so it is refused, while 120 passes.
        Phone.type(info.v(R.id.plan_breeding_edt), "30001")
        next(info, "限定最大数据30000只")
        Phone.type(info.v(R.id.plan_breeding_edt), "120")
        next(info, "请先上传图片")
        Phone.tap(info.v(R.id.img_ic))
        // The upload runs in the background: while mBeetleInfo is still null the button is tapped
        // again, with any exception from the tap swallowed, until a tap leaves mBeetleInfo set and
        // the pager moves to the task page.
        Phone.until { m.mBeetleInfo == null && runCatching { next(info, null) }.isSuccess && m.mBeetleInfo != null }
        assertEquals(1, m.view_pager.currentItem)
        val fields = listOf(R.id.egg_edt to "卵", R.id.larva_check_edt to "幼体", R.id.pupa_edt to "前蛹和蛹",
                R.id.adult_sleep_edt to "蛰伏中成虫", R.id.adult_food_edt to "进食中成虫", R.id.delivery_room_edt to "产房")
        // For field i the task page first warns about that empty field, then receives i + 2, so
        // the six check days saved are 2 through 7, as asserted below.
        for ((i, f) in fields.withIndex()) {
            next(task, "请输入${f.second}的检查天数")
            Phone.type(task.v(f.first), "${i + 2}")
        }
        next(task, null)
        toastIs("新增成功，页面即将关闭")
        // Ends the form's lifecycle after its closing toast, before the saved species is read
        // back.
        mc.pause().stop().destroy()
        val saved = Server.speciesPage(classifyId(), 1).blockingFirst().data!!.list.single()
        assertEquals("长戟大兜/Dynastes hercules/瓜德罗普/120", "${saved.chineseName}/${saved.englishName}/${saved.originPlace}/${saved.planBreeding}")
        assertEquals(listOf(2, 3, 4, 5, 6, 7), listOf(saved.egg, saved.larvaCheck, saved.pupa, saved.adultSleep, saved.adultFood, saved.deliveryRoom))
        // The stored image URL must point at the test backend and serve a non-empty body.
        assertTrue(saved.imgUrl, saved.imgUrl.startsWith(Phone.backend.url()))
        assertTrue(java.net.URL(saved.imgUrl).readBytes().isNotEmpty())
        // the classification tab hears of it and reloads
        assertEquals("长戟大兜", row(rows(a, 1)).chineseNameTv.text.toString())
    }

    /** J31 out of order: the task page saved before the info page, numbers past any count, a picture that can't be read. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // a real decoder, which refuses what is not a picture
    fun addSpeciesFormRefusals() {
        val a = openSpecies()
        pick(a, 0)
        val m = Phone.follow(a, SpeciesModifyActivity::class.java).get()
        val (info, task) = pages(m)
        // a swipe to the task page, which settles frame by frame as it is drawn
        Phone.drag(m.view_pager, -m.view_pager.width * 0.8f, 0f)
        Phone.until { m.view_pager.computeScroll(); m.supportFragmentManager.fragments.any { it.view === task && it.userVisibleHint } }
        // With all six days filled, only the egg value set next can be at fault.
        listOf(R.id.egg_edt, R.id.larva_check_edt, R.id.pupa_edt, R.id.adult_sleep_edt, R.id.adult_food_edt, R.id.delivery_room_edt)
                .forEach { Phone.type(task.v(it), "7") }
        // 3000000000 is above Int's maximum of 2147483647, and the form answers with the same
        // toast it gives an empty egg field.
        Phone.type(task.v(R.id.egg_edt), "3000000000")
        Phone.tap(task.v(R.id.btn))
        assertEquals("请输入卵的检查天数", Phone.lastToast())
        Phone.type(task.v(R.id.egg_edt), "7")
        // With valid days the task page still refuses while the info page is unsaved, and it sends
        // the pager back to page 0.
        Phone.tap(task.v(R.id.btn))
        toastIs("请先完善物种信息")
        Phone.until { m.view_pager.currentItem == 0 }
        // The plan of 3000000000 is refused with the 30000 cap message, like 30001 in addSpecies.
        listOf(R.id.chinese_name_edt to "长戟大兜", R.id.english_name_edt to "Dynastes hercules", R.id.origin_place_edt to "瓜德罗普",
                R.id.plan_breeding_edt to "3000000000").forEach { (id, text) -> Phone.type(info.v(id), text) }
        Phone.tap(info.v(R.id.btn))
        assertEquals("限定最大数据30000只", Phone.lastToast())
        // The next picture is unreadable; under the native decoder the upload ends in the generic
        // server error toast, and no species is saved.
        Phone.unreadablePicture()
        Phone.tap(info.v(R.id.img_ic))
        toastIs("服务器开小差了，请稍后重试！")
        assertEquals(0, Server.speciesPage(classifyId(), 1).blockingFirst().data!!.list.size)
    }

    /** J32 a long press on the row image opens the species pre-filled; saving changes it. */
    @Test
    fun editSpecies() {
        // The pre-filled values come from seed: 彩虹锹, Dynastes, 云南, plan 100 and days 3,5,7,10,4,6.
        val a = openSpecies("彩虹锹")
        val id = speciesId("彩虹锹")
        val rv = rows(a, 1)
        // A long press on the row image, not a tap, opens the form in edit mode.
        Phone.touch(rv, row(rv).beetleIc, long = true)
        val mc = Phone.follow(a, SpeciesModifyActivity::class.java)
        val m = mc.get()
        val (info, task) = pages(m)
        // Fields fill after the species loads, so the test waits for the Chinese name.
        Phone.until { info.v<TextView>(R.id.chinese_name_edt).text.isNotEmpty() }
        assertEquals("修改物种", m.findViewById<TextView>(R.id.title_tv).text.toString())
        assertEquals("彩虹锹/Dynastes/云南/100", listOf(R.id.chinese_name_edt, R.id.english_name_edt, R.id.origin_place_edt,
                R.id.plan_breeding_edt).joinToString("/") { info.v<TextView>(it).text })
        Phone.type(info.v(R.id.origin_place_edt), "澳洲")
        Phone.tap(info.v(R.id.btn))
        // Moving to the task page shows the stored check days.
        Phone.until { task.v<TextView>(R.id.egg_edt).text.isNotEmpty() }
        assertEquals("3,5,7,10,4,6", listOf(R.id.egg_edt, R.id.larva_check_edt, R.id.pupa_edt, R.id.adult_sleep_edt,
                R.id.adult_food_edt, R.id.delivery_room_edt).joinToString(",") { task.v<TextView>(it).text })
        Phone.type(task.v(R.id.egg_edt), "9")
        Phone.tap(task.v(R.id.btn))
        toastIs("修改成功，页面即将关闭")
        mc.pause().stop().destroy()
        val s = Server.speciesGet(id).blockingFirst().data!!
        assertEquals("澳洲 9", "${s.originPlace} ${s.egg}")
    }

    /** J33 the first page of 20 rows (newest first) with names, origin, plan and status; the next page on scrolling; a pull reloads page 1. */
    @Test
    fun browseSpecies() {
        // 22 species are seeded in order 物种1..物种22; the list shows newest first, 20 to a page.
        val a = openSpecies(*Array(22) { "物种${it + 1}" })
        val rv = rows(a, 20)
        val first = row(rv)
        assertEquals("物种22", first.chineseNameTv.text.toString())
        assertEquals("产地：云南", first.originPlaceTv.text.toString())
        assertEquals(100, first.progressBar.max)
        assertEquals("饲育中", first.statusBtn.text.toString())
        // scrolling to the end loads page 2
        rv.smoothScrollToPosition(19)
        Phone.until { rv.adapter!!.itemCount == 22 }
        assertEquals("物种1", (page(a).recycler_view.adapter as SpeciesFragment.SpeciesAdapter).getItem(21).chineseName)
        // a pull reloads page 1 and shows a species added meanwhile first
        seed("物种23")
        val layout = page(a).swipe_refresh_layout
        Phone.pull(layout)
        Phone.until { !layout.isRefreshing && rv.adapter!!.itemCount == 20 }
        assertEquals("物种23", (rv.adapter as SpeciesFragment.SpeciesAdapter).getItem(0).chineseName)
    }

    /** J34 status popup: discontinued, then breeding again. */
    @Test
    fun setStatus() {
        val a = openSpecies("独角仙")
        val id = speciesId("独角仙")
        val rv = rows(a, 1)
        // The broken layout marks the species discontinued; the server state flag then reads true
        // and the row button text follows.
        Phone.tap(row(rv).statusBtn)
        Phone.tap(Phone.popup().v(R.id.broken_layout))
        toastIs("当前物种状态：已断种")
        assertTrue(Server.speciesGet(id).blockingFirst().data!!.state)
        Phone.until { row(rv).statusBtn.text == "已断种" }
        Phone.tap(row(rv).statusBtn)
        Phone.tap(Phone.popup().v(R.id.breeding_layout))
        toastIs("当前物种状态：饲育中")
        Phone.until { row(rv).statusBtn.text == "饲育中" }
    }

    /** J35 the overview: bar charts of alive and dead adults and larvae; a stage button; flipping. */
    @Test
    fun dataOverview() {
        val a = openSpecies("大王锹")
        // Seeds records so the overview has numbers: five live larvae, one live adult and one
        // dead.
        individuals(speciesId("大王锹"))
        val rv = rows(a, 1)
        Phone.tap(row(rv).dataOverviewBtn)
        val p = Phone.popup()
        val alive = p.v<View>(R.id.alive_larva_layout)
        Phone.until { alive.v<TextView>(R.id.alive_total_num_tv).text == "现有活体总数：5只" }
        // The larva chart's first data set holds three bars, read by index.
        val larva = alive.v<HorizontalBarChart>(R.id.bar_chart).data!!.getDataSetByIndex(0)
        assertEquals(listOf(3f, 0f, 2f), (0..2).map { larva.getEntryForIndex(it).y })
        assertEquals("现有活体总数：1只", p.v<View>(R.id.alive_adult_layout).v<TextView>(R.id.alive_total_num_tv).text.toString())
        val dead = p.v<View>(R.id.dead_larva_layout)
        Phone.until { dead.v<TextView>(R.id.dead_total_num_tv).text.contains("1只") }
        // Choosing the l2 stage must also deselect the overview button.
        Phone.tap(alive.v(R.id.l2_btn))
        Phone.until { alive.v<View>(R.id.l2_btn).isSelected && !alive.v<View>(R.id.overview_btn).isSelected }
        Phone.tap(alive.v(R.id.alive_switch_btn))
    }

    /** J36 task status and the batch processing of due tasks, plain and with the synced note. */
    @Test
    fun taskStatusBatch() {
        val a = openSpecies("南洋大兜")
        val id = speciesId("南洋大兜")
        individuals(id)
        val rv = rows(a, 1)
        Phone.tap(row(rv).taskStatusBtn)
        val p = Phone.popup()
        // Egg checks start at 0% with the seeded records, and confirming with nothing ticked is
        // refused.
        Phone.until { p.v<TextView>(R.id.egg_value_tv).text == "0%" }
        Phone.tap(p.v(R.id.btn))
        assertEquals("请选择处理项", Phone.lastToast())
        Phone.tap(p.v<CheckBox>(R.id.egg_check_box))
        Phone.tap(p.v(R.id.btn))
        val d = dialog()
        // The dialog's own button runs the plain batch, after which the egg item reads 100%.
        Phone.tap(d.customView!!.v(R.id.btn))
        toastIs("批量处理成功")
        Phone.until { p.v<TextView>(R.id.egg_value_tv).text == "100%" }
        // Check boxes keep their state, so each round unticks the previous item before ticking the
        // next one.
        Phone.tap(p.v<CheckBox>(R.id.egg_check_box))
        Phone.tap(p.v<CheckBox>(R.id.larva_check_box))
        Phone.tap(p.v(R.id.btn))
        val d2 = dialog()
        // The sync-note option records the batch with a note; the server's larva check count
        // afterwards is 2.
        Phone.tap(d2.customView!!.v(R.id.sync_note_radio_btn))
        Phone.tap(d2.customView!!.v(R.id.btn))
        Phone.until { p.v<TextView>(R.id.larva_value_tv).text == "100%" }
        assertEquals(2, Server.speciesTaskStatus(id).blockingFirst().data!!.larvaCheckTimes)
        // with the note typed on the note screen
        Phone.tap(p.v<CheckBox>(R.id.larva_check_box))
        Phone.tap(p.v<CheckBox>(R.id.adult_sleep_check_box))
        Phone.tap(p.v(R.id.btn))
        val d3 = dialog()
        // The edit-note option opens AddNoteActivity, and its text 换土 is what the adult sleep
        // record ends with.
        Phone.tap(d3.customView!!.v(R.id.sync_edit_note_radio_btn))
        Phone.tap(d3.customView!!.v(R.id.btn))
        val note = Phone.follow(a, AddNoteActivity::class.java).get()
        Phone.type(note.findViewById(R.id.handle_edt), "换土")
        Phone.tap(note.findViewById(R.id.btn))
        toastIs("批量处理成功，页面即将关闭")
        Phone.until { p.v<TextView>(R.id.adult_sleep_value_tv).text == "100%" }
        assertTrue(p.v<TextView>(R.id.adult_sleep_record_tv).text.endsWith("完成换土"))
        // the room item takes the room note form
        Phone.tap(p.v<CheckBox>(R.id.adult_sleep_check_box))
        Phone.tap(p.v<CheckBox>(R.id.delivery_room_check_box))
        Phone.tap(p.v(R.id.btn))
        val d4 = dialog()
        Phone.tap(d4.customView!!.v(R.id.sync_edit_note_radio_btn))
        Phone.tap(d4.customView!!.v(R.id.btn))
        // A second dialog, the room note form, follows the choice; its operate text 挖产房 ends the
        // room record.
        val form = dialog().customView!!
        Phone.type(form.v(R.id.operate_edt), "挖产房")
        Phone.tap(form.v(R.id.btn))
        toastIs("批量处理成功")
        Phone.until { p.v<TextView>(R.id.delivery_room_value_tv).text == "100%" }
        assertTrue(p.v<TextView>(R.id.delivery_room_record_tv).text.endsWith("完成挖产房"))
    }

    /** J37 the check cycles: each check, the calendar marked every N days, and saving. */
    @Test
    fun taskCycle() {
        val a = openSpecies("巨扁")
        val id = speciesId("巨扁")
        val rv = rows(a, 1)
        Phone.tap(row(rv).taskCycleBtn)
        val p = Phone.popup()
        // The popup loads the stored cycle, and egg shows 3 from seed.
        Phone.until { p.v<TextView>(R.id.egg_edt).text.toString() == "3" }
        // The calendar needs a chosen check first (请选择), then a cycle above 0 (请输入合理的周期).
        Phone.tap(p.v(R.id.calendar_iv))
        assertEquals("请选择", Phone.lastToast())
        Phone.tap(p.v(R.id.larva_radio_btn))
        Phone.type(p.v(R.id.larva_edt), "0")
        Thread.sleep(1000)
        Phone.tap(p.v(R.id.calendar_iv))
        assertEquals("请输入合理的周期", Phone.lastToast())
        Phone.type(p.v(R.id.larva_edt), "7")
        Thread.sleep(1000)
        Phone.tap(p.v(R.id.calendar_iv))
        // With a 7-day larva cycle, the calendar dialog's marks are read through the reflective
        // field.
        val calendar = dialog().customView!!.v<com.haibin.calendarview.CalendarView>(R.id.calendar_view)
        val marks = CalendarViewMarks.get(calendar) as Map<*, *>
        // Today plus 7 days in the China locale; only its day of month is compared against the
        // marks.
        val week = java.util.Calendar.getInstance(java.util.Locale.CHINA).apply { add(java.util.Calendar.DAY_OF_MONTH, 7) }
        assertEquals(1001, marks.size)
        assertTrue(marks.values.any { (it as com.haibin.calendarview.Calendar).day == week[java.util.Calendar.DAY_OF_MONTH] })
        dialog().dismiss()
        // An empty day field blocks saving with 请输入天数; 12 then saves, and the server returns larva
        // 7 and pupa 12.
        Phone.type(p.v(R.id.pupa_edt), "")
        Phone.tap(p.v(R.id.modify_btn))
        assertEquals("请输入天数", Phone.lastToast())
        Phone.type(p.v(R.id.pupa_edt), "12")
        Thread.sleep(1000)
        Phone.tap(p.v(R.id.modify_btn))
        toastIs("修改成功")
        val c = Server.speciesTaskCycle(id).blockingFirst().data!!
        assertEquals("7 12", "${c.larvaCheck} ${c.pupa}")
    }

    /** J38 the reproduction summary counts the species' rooms. */
    @Test
    fun reproduction() {
        val a = openSpecies("金锹")
        individuals(speciesId("金锹"))
        val rv = rows(a, 1)
        Phone.tap(row(rv).reproductionBtn)
        val p = Phone.popup()
        // The count of two comes from the room of count 2 that individuals seeds, and none have
        // ended.
        Phone.until { p.v<TextView>(R.id.breeding_num_tv).text == "正在繁殖：2" }
        assertEquals("繁殖结束：0", p.v<TextView>(R.id.end_num_tv).text.toString())
    }

    /** J39 delete; J40 complete; J41 timer task (date picker, preset or own text); J42 urgent task (level and text). */
    @Test
    fun rowTasks() {
        // 待删 is seeded first and 任务 second; newest first puts 任务 at row 0 and 待删 at row 1, so the
        // status changes hit 任务 and the delete hits 待删.
        val a = openSpecies("待删", "任务")
        val gone = speciesId("待删")
        val id = speciesId("任务")
        val rv = rows(a, 2)
        row(rv).let { Phone.tapInRow(it.itemView, it.completeTypeBtn) }
        toastIs("状态更新为：已完成")
        Phone.until { row(rv).completeTypeBtn.isSelected }

        row(rv).let { Phone.tapInRow(it.itemView, it.timerTypeBtn) }
        var d = dialog()
        // Confirming with no task chosen, then with the scheduler chosen but no text, gives two
        // different refusals.
        positive(d)
        assertEquals("请选择任务", Phone.lastToast())
        val tv = d.customView!!
        Phone.tap(tv.v(R.id.scheduler_radio_btn))
        positive(d)
        assertEquals("请输入内容", Phone.lastToast())
        Phone.type(tv.v(R.id.cycle_edt), "换土")
        Phone.tap(tv.v(R.id.date_picker_tv))
        val picker = ShadowDialog.getLatestDialog() as DatePickerDialog
        // DatePicker months are zero-based, so month 4 shows as 05 in the label.
        picker.updateDate(2030, 4, 7)
        Phone.tap(picker.getButton(DatePickerDialog.BUTTON_POSITIVE))
        assertEquals("2030-05-07", tv.v<TextView>(R.id.date_picker_tv).text.toString())
        positive(d)
        toastIs("状态更新为：定时任务")
        var s = Server.speciesGet(id).blockingFirst().data!!
        // A timer task is type 2, and its content ends with the typed text.
        assertEquals(2, s.type)
        assertTrue(s.content, s.content.endsWith("换土"))

        row(rv).let { Phone.tapInRow(it.itemView, it.urgentTypeBtn) }
        d = dialog()
        val uv = d.customView!!
        // The urgent dialog checks the level first, then the task choice, then the custom text; 菌瓶
        // is saved as 急需菌瓶 with type 3 and level 3.
        positive(d)
        assertEquals("请选择紧急程度", Phone.lastToast())
        Phone.tap(uv.v(R.id.high_medium_btn))
        positive(d)
        assertEquals("请选择任务", Phone.lastToast())
        Phone.tap(uv.v(R.id.diy_radio_btn))
        positive(d)
        assertEquals("请输入急需内容", Phone.lastToast())
        Phone.type(uv.v(R.id.diy_edt), "菌瓶")
        positive(d)
        toastIs("状态更新为：紧急任务")
        s = Server.speciesGet(id).blockingFirst().data!!
        assertEquals("3 3 急需菌瓶", "${s.type} ${s.typeLevel} ${s.content}")

        row(rv, 1).let { Phone.tapInRow(it.itemView, it.deleteBtn) }
        positive(dialog())
        toastIs("删除成功")
        // Deleting leaves one item, and the server page no longer holds 待删's id.
        Phone.until { rv.adapter!!.itemCount == 1 }
        assertTrue(Server.speciesPage(classifyId(), 1).blockingFirst().data!!.list.none { it.id == gone })
    }

    /** J40 while the list scrolls on before the server answers: the species tapped is the one marked complete. */
    @Test
    fun completeWhileScrolling() {
        // Eight rows fit on one page, and row 0 is the newest, 物种8.
        val a = openSpecies(*Array(8) { "物种${it + 1}" })
        val rv = rows(a, 8)
        // Types are recorded before the tap, to check later that only the tapped species changed.
        val types = (rv.adapter as SpeciesFragment.SpeciesAdapter).data.map { it.type }
        row(rv).let { Phone.tapInRow(it.itemView, it.completeTypeBtn) }
        // Scrolls three list heights right after the tap, so rows are recycled before the answer
        // arrives; the result must still land on 物种8 as type 4, with every other type unchanged.
        rv.scrollBy(0, rv.height * 3)
        toastIs("状态更新为：已完成")
        Phone.until { true }
        assertEquals(listOf(4) + types.drop(1), (rv.adapter as SpeciesFragment.SpeciesAdapter).data.map { it.type })
        assertEquals(4, Server.speciesGet(speciesId("物种8")).blockingFirst().data!!.type)
    }

    /** The row buttons open the species' rooms and its individuals. */
    @Test
    fun roomsAndIndividuals() {
        val a = openSpecies("鬼艳锹")
        val id = speciesId("鬼艳锹")
        val rv = rows(a, 1)
        // Each row button starts the next activity; the species id travels under extra_species_id
        // for rooms and extra_species_id_data for individuals.
        Phone.touch(rv, row(rv).deliveryRoomBtn)
        var next = shadowOf(a).nextStartedActivity
        assertEquals(DeliveryRoomManagerActivity::class.java.name, next.component!!.className)
        assertEquals(id, next.getStringExtra("extra_species_id"))
        Phone.touch(rv, row(rv).matterBtn)
        next = shadowOf(a).nextStartedActivity
        assertEquals(MatterManagerActivity::class.java.name, next.component!!.className)
        assertEquals(id, next.getStringExtra("extra_species_id_data"))
    }
}

/** SingleSpeciesActivity, opened as the task list opens it (extra_species_id): the same row jobs. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp")
class SingleSpeciesTest {
    /**
     * Both are set by open, which every test calls first; reading them before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var a: SingleSpeciesActivity
    private lateinit var rv: RecyclerView

    private fun open(name: String): String {
        // A random 11-digit number beginning 139, so each test gets a new user.
        Phone.signIn("139" + (10000000 + kotlin.random.Random.nextInt(89999999)))
        val id = seed(name)
        individuals(id)
        // Started directly with the species id extra instead of through the drawer.
        a = Phone.start(SingleSpeciesActivity::class.java,
                android.content.Intent(org.robolectric.RuntimeEnvironment.getApplication(), SingleSpeciesActivity::class.java)
                        .putExtra("extra_species_id", id)).get()
        rv = a.findViewById(R.id.recycler_view)
        // Exactly one row must be laid out before row() can find its holder.
        Phone.until { rv.adapter!!.itemCount == 1 && rv.childCount > 0 && rv.getChildAt(0).height > 0 }
        return id
    }

    /**
     * This activity's holder exposes snake_case view properties, unlike SpeciesFragment's holder.
     */
    private fun row() = rv.findViewHolderForAdapterPosition(0) as SingleSpeciesActivity.SpeciesHolder

    /** J33 the row; J34 status; J35 overview; J38 reproduction; rooms and individuals buttons. */
    @Test
    fun rowAndPopups() {
        val id = open("犀金龟")
        assertEquals("犀金龟", row().chinese_name_tv.text.toString())
        Phone.tap(row().status_btn)
        Phone.tap(Phone.popup().v(R.id.broken_layout))
        toastIs("当前物种状态：已断种")
        assertTrue(Server.speciesGet(id).blockingFirst().data!!.state)
        Phone.tap(row().data_overview_btn)
        val alive = Phone.popup().v<View>(R.id.alive_larva_layout)
        Phone.until { alive.v<TextView>(R.id.alive_total_num_tv).text == "现有活体总数：5只" }
        Phone.popup().performClick()
        Phone.tap(row().reproduction_btn)
        Phone.until { Phone.popup().v<TextView>(R.id.breeding_num_tv).text == "正在繁殖：2" }
        Phone.touch(rv, row().delivery_room_btn)
        assertEquals(id, shadowOf(a).nextStartedActivity.getStringExtra("extra_species_id"))
        Phone.touch(rv, row().matter_btn)
        assertEquals(id, shadowOf(a).nextStartedActivity.getStringExtra("extra_species_id_data"))
    }

    /** J36 batch processing of due tasks; J37 check cycles saved. */
    @Test
    fun tasksAndCycles() {
        val id = open("扁锹")
        Phone.tap(row().task_status_btn)
        val p = Phone.popup()
        Phone.until { p.v<TextView>(R.id.egg_value_tv).text == "0%" }
        Phone.tap(p.v<CheckBox>(R.id.egg_check_box))
        Phone.tap(p.v(R.id.btn))
        Phone.tap(dialog().customView!!.v(R.id.btn))
        toastIs("批量处理成功")
        Phone.until { p.v<TextView>(R.id.egg_value_tv).text == "100%" }
        p.performClick()
        Phone.tap(row().task_cycle_btn)
        val c = Phone.popup()
        Phone.until { c.v<TextView>(R.id.egg_edt).text.toString() == "3" }
        // Only adult food changes, to 15, and the saved value is read back from the server.
        Phone.type(c.v(R.id.adult_food_edt), "15")
        Phone.tap(c.v(R.id.modify_btn))
        toastIs("修改成功")
        assertEquals(15, Server.speciesTaskCycle(id).blockingFirst().data!!.adultFood)
    }

    /** J40 complete; J41 timer task with the preset text; J42 urgent task about to go extinct; J39 delete. */
    @Test
    fun rowTasks() {
        val id = open("兜虫")
        row().let { Phone.tapInRow(it.itemView, it.complete_type_btn) }
        toastIs("状态更新为：已完成")
        row().let { Phone.tapInRow(it.itemView, it.timer_type_btn) }
        var d = dialog()
        // The preset option supplies the timer text, so no typing is needed.
        Phone.tap(d.customView!!.v(R.id.complete_option_btn))
        positive(d)
        toastIs("状态更新为：定时任务")
        assertEquals(2, Server.speciesGet(id).blockingFirst().data!!.type)
        row().let { Phone.tapInRow(it.itemView, it.urgent_type_btn) }
        d = dialog()
        // High warning with the 即将断种 choice saves type 3, level 2 and that text as content.
        Phone.tap(d.customView!!.v(R.id.high_warning_btn))
        Phone.tap(d.customView!!.v(R.id.broken_radio_btn))
        positive(d)
        toastIs("状态更新为：紧急任务")
        val s = Server.speciesGet(id).blockingFirst().data!!
        assertEquals("3 2 即将断种", "${s.type} ${s.typeLevel} ${s.content}")
        row().let { Phone.tapInRow(it.itemView, it.delete_btn) }
        positive(dialog())
        toastIs("删除成功")
        // Deleting the only row empties the list.
        Phone.until { rv.adapter!!.itemCount == 0 }
    }
}
