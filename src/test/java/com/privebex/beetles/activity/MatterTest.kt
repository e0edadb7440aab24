package com.privebex.beetles.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.os.Looper
import android.os.SystemClock
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.RecyclerView
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ListView
import android.widget.TextView
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.privebex.beetles.R
import com.privebex.beetles.server.DeliveryRoomAdd
import com.privebex.beetles.server.Matter
import com.privebex.beetles.server.MatterAdd
import com.privebex.beetles.server.Server
import com.privebex.beetles.server.SpeciesAdd
import com.privebex.beetles.support.Phone
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import java.io.File
import java.util.concurrent.TimeUnit

/**
 * What a keeper does on the individuals screens: signs in through the login screen (SIM number), seeds a species
 * and a room through the app's own Server calls, then works the screens by taps, typing and row touches.
 */
abstract class MatterScreens {
    companion object {
        private var phones = (System.nanoTime() % 9000).toInt()
    }

    lateinit var speciesId: String
    lateinit var roomId: String
    lateinit var roomNumber: String

    /** Signs a fresh user in through LoginActivity and seeds one species with one room. */
    fun signInAndSeed() {
        val phone = "1377" + String.format("%07d", ++phones)
        System.setProperty("alicom.phone", phone)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_PHONE_STATE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val login = Phone.start(LoginActivity::class.java).get()
        login.findViewById<CheckBox>(R.id.check_box).isChecked = true
        Phone.type(login.findViewById(R.id.phone_edt), phone)
        try { Phone.until { generateSequence { shadowOf(login).nextStartedActivity }.any { it.component?.className == MainActivity::class.java.name } } }
        catch (e: Throwable) { println("DEBUG toasts=" + org.robolectric.shadows.ShadowToast.shownToastCount() + " " + Phone.lastToast() + " phone=" + login.findViewById<TextView>(R.id.phone_edt).text); throw e }
        System.clearProperty("alicom.phone")
        val classify = Server.classifyAdd("兜虫").blockingFirst().data!!.id
        Server.speciesSave(SpeciesAdd(null, 10, 10, 10, 10, 10, 10, classify, "长戟大兜", "Dynastes hercules", "瓜德罗普", "", plannedPopulation = null), false).blockingFirst()
        speciesId = Server.speciesPage(classify, 1).blockingFirst().data!!.list[0].id
        Server.deliveryRoomAdd(DeliveryRoomAdd(speciesId, "R", 1, "云南", 1)).blockingFirst()
        val room = Server.deliveryRoomPage(speciesId, null, null, null, 1, number = null).blockingFirst().data!!.list[0]
        roomId = room.id
        roomNumber = room.number
    }

    /** The matters the backend holds for the room, by number. */
    fun roomMatters(): List<Matter> = Server.matterPage(roomId, null, 2, null, null, null, null, 1, 100).blockingFirst().data!!.list

    /** Opens the individuals of the room as the room row's button does (RoomOpenConsumer). */
    fun openRoom(): MatterManagerActivity = open(Intent(RuntimeEnvironment.getApplication(), MatterManagerActivity::class.java).putExtra("extra_room_id_data", roomId))

    /** Opens the individuals of the species as the species row's button does (SpeciesFragment). */
    fun openSpecies(rows: Int = 1): MatterManagerActivity = open(Intent(RuntimeEnvironment.getApplication(), MatterManagerActivity::class.java).putExtra("extra_species_id_data", speciesId), rows)

    fun speciesMatters(): List<Matter> = Server.matterPage(speciesId, null, 1, null, null, null, null, 1, 100).blockingFirst().data!!.list

    fun matter(id: String): Matter = Server.matterGet(id).blockingFirst().data!!

    fun notes(id: String) = Server.matterNotePage(id, 1).blockingFirst().data!!.list

    fun open(intent: Intent, rows: Int = 1): MatterManagerActivity {
        val a = Phone.start(MatterManagerActivity::class.java, intent).get()
        Phone.until { a.findViewById<RecyclerView>(R.id.recycler_view).adapter!!.itemCount >= rows && !a.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout).isRefreshing }
        settle(a)
        return a
    }

    fun rv(a: Activity): RecyclerView = a.findViewById(R.id.recycler_view)

    /** Lays the screen out and runs pending work (and animations) for a while. */
    fun settle(a: Activity, ms: Long = 100) {
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS)
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The row (its swipe layout) showing the individual numbered [no], scrolled into view. */
    fun row(a: Activity, no: String): ViewGroup {
        val rv = rv(a)
        val i = numbers(a).indexOf(no)
        if (rv.findViewHolderForAdapterPosition(i) == null) {
            rv.scrollToPosition(i)
            settle(a)
        }
        return rv.findViewHolderForAdapterPosition(i)!!.itemView as ViewGroup
    }

    /** The numbers the list holds, in order. */
    fun numbers(a: Activity): List<String> = (a as MatterManagerActivity).mAdapter.data.map { it.no }

    private fun at(rv: ViewGroup, child: View): FloatArray {
        val r = android.graphics.Rect(0, 0, child.width, child.height)
        rv.offsetDescendantRectToMyCoords(child, r)
        return floatArrayOf(r.exactCenterX(), r.exactCenterY())
    }

    private fun event(down: Long, action: Int, x: Float, y: Float) = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0)

    /** A finger on [child] inside a list row: down and up (after the long-press time when [long]). */
    fun touch(rv: RecyclerView, child: View, long: Boolean = false) {
        val (x, y) = at(rv, child)
        val down = SystemClock.uptimeMillis()
        rv.dispatchTouchEvent(event(down, MotionEvent.ACTION_DOWN, x, y))
        ShadowLooper.idleMainLooper(if (long) ViewConfiguration.getLongPressTimeout() + 100L else 50L, TimeUnit.MILLISECONDS)
        rv.dispatchTouchEvent(event(down, MotionEvent.ACTION_UP, x, y))
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(210)
    }

    /** Opens the toolbar's "more" menu and picks [label]. */
    fun menu(a: Activity, label: String) {
        shadowOf(a).clickMenuItem(R.id.action_more)
        pick(label)
    }

    /** Picks [label] from the drop-down list shown last. */
    fun pick(label: String) {
        shadowOf(Looper.getMainLooper()).idle()
        val content = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView
        val list = (if (content is ListView) content else (content as ViewGroup).getChildAt(0)) as ListView
        val pos = (0 until list.adapter.count).first { label(list.adapter.getItem(it)) == label }
        list.performItemClick(list.adapter.getView(pos, null, list), pos, pos.toLong())
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun label(item: Any?): String = item as? String
            ?: item!!.javaClass.declaredFields.first { it.type == String::class.java }.let { it.isAccessible = true; it.get(item) as String }

    fun dialog(): MaterialDialog = ShadowDialog.getLatestDialog() as MaterialDialog

    fun positive(d: MaterialDialog = dialog()) = Phone.tap(d.getActionButton(DialogAction.POSITIVE))

    /** Taps the state labelled [text] in the state grid dialog shown last. */
    fun pickState(text: String) {
        val grid = dialog().customView!!
        Phone.tap(all(grid).first { it is TextView && it.text.toString() == text })
    }

    /** J73 in the state grid shown last: a long press on the custom state, [name] typed, a tap beside it; the server has it. */
    fun renameOther(name: String): android.widget.EditText {
        val grid = dialog().customView!!
        val other = grid.findViewById<android.widget.EditText>(R.id.other_type_edt)
        assertHas("long press", other.performLongClick())
        Phone.type(other, name)
        Phone.tap(grid)
        Phone.until { Server.matterOtherStatus().blockingFirst().data!!.name == name }
        return other
    }

    fun all(v: View): List<View> = listOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { all(g.getChildAt(it)) } } ?: listOf())

    /** A small real PNG that the album stand-in hands over as the picked photo. */
    fun photo() {
        val f = File.createTempFile("beetle", ".png")
        f.outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).apply { eraseColor(0xFF336633.toInt()) }.compress(Bitmap.CompressFormat.PNG, 100, it) }
        System.setProperty("easyphotos.file", f.path)
    }

    fun toastIs(text: String) = try {
        Phone.until { Phone.lastToast() == text }
    } catch (e: AssertionError) {
        throw AssertionError("expected toast $text, saw ${Phone.lastToast()}")
    }

    fun addToRoom(count: Int) {
        Server.matterAdd(MatterAdd(roomId, Server.matterLastNumber(roomId).blockingFirst().data!!, count)).blockingFirst()
    }

    /** Batch mode from the menu, then ticks the rows numbered [nos]. */
    fun batch(a: Activity, vararg nos: String) {
        menu(a, "批量处理")
        // the panel shows before anything in it is tapped
        Phone.until { a.findViewById<View>(R.id.batch_layout).height > 0 }
        settle(a, 500)
        nos.forEach { Phone.tap(row(a, it).findViewById(R.id.select_check_box)) }
    }

    /** Swipes the row of [no] from right to left, showing its task buttons (or left to right, its delete button). */
    fun swipe(a: Activity, no: String, toLeft: Boolean = true) {
        Phone.drag(row(a, no), if (toLeft) -250f else 250f, 0f)
        settle(a)
    }

    fun assertHas(msg: String, cond: Boolean) = assertTrue(msg, cond)
    fun <T> same(expected: T, actual: T) = assertEquals(expected, actual)
}

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp")
class MatterTest : MatterScreens() {

    /** J57: the room's individuals show with their labels, a dead one grey-marked, and the next page on scroll. */
    @org.junit.Test
    fun browseIndividuals() {
        signInAndSeed()
        addToRoom(25)
        val first = roomMatters()[0]
        Server.updateMatterStatus(first.id, 1, 7).blockingFirst()
        val a = openRoom()
        val rv = rv(a)
        same(20, rv.adapter!!.itemCount)
        val row = row(a, first.allNumber)
        same("云南", row.findViewById<TextView>(R.id.label_1_tv).text.toString())
        same("死亡(幼)", row.findViewById<TextView>(R.id.matter_state_btn).text.toString())
        Phone.drag(rv, 0f, -3000f)
        Phone.until { rv.adapter!!.itemCount == 25 }
    }

    /** J58: "新增个体" in a room offers the number after the last one and adds the count typed. */
    @org.junit.Test
    fun addIndividualsToRoom() {
        signInAndSeed()
        addToRoom(2)
        val a = openRoom()
        menu(a, "新增个体")
        // the add dialog, not the loading one that may show before it
        Phone.until { (ShadowDialog.getLatestDialog() as? MaterialDialog)?.customView?.findViewById<View>(R.id.number_tv) != null }
        val v = dialog().customView!!
        same("003", v.findViewById<TextView>(R.id.number_tv).text.toString())
        Phone.tap(v.findViewById(R.id.num_add_iv))
        Phone.type(v.findViewById(R.id.num_edt), "2")
        Phone.tap(v.findViewById(R.id.btn))
        toastIs("新增个体成功")
        same(listOf("${roomNumber}003", "${roomNumber}004"), roomMatters().drop(2).map { it.allNumber })
        // the reload shows the whole first page, the new ones with it
        Phone.until { rv(a).adapter!!.itemCount == 4 }
    }

    /** J57/J58 with no custom state cached (the process restarted on this screen): no row loads, and adding, filtering, scanning and pulling don't crash. */
    @org.junit.Test
    fun roomWithoutCachedOtherState() {
        signInAndSeed()
        addToRoom(1)
        com.privebex.beetles.cache.Cache.otherState = null
        val a = open(Intent(RuntimeEnvironment.getApplication(), MatterManagerActivity::class.java).putExtra("extra_room_id_data", roomId), 0)
        menu(a, "新增个体")
        Phone.until { (ShadowDialog.getLatestDialog() as? MaterialDialog)?.customView?.findViewById<View>(R.id.number_tv) != null }
        Phone.type(dialog().customView!!.findViewById(R.id.num_edt), "1")
        Phone.tap(dialog().customView!!.findViewById(R.id.btn))
        toastIs("新增个体成功")
        same(2, roomMatters().size)
        menu(a, "条件筛选")
        Phone.until { a.findViewById<View>(R.id.condition_filter_layout).height > 0 }
        Phone.tap(a.findViewById(R.id.sex_btn))
        pick("公")
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA)
        System.setProperty("zxing.text", roomMatters()[0].allNumber)
        shadowOf(a).clickMenuItem(R.id.action_scan)
        val scan = shadowOf(a).nextStartedActivityForResult
        val scanner = Phone.start(com.yzq.zxinglibrary.android.CaptureActivity::class.java, scan.intent).get()
        shadowOf(a).receiveResult(scan.intent, shadowOf(scanner).resultCode, shadowOf(scanner).resultIntent)
        System.clearProperty("zxing.text")
        // a pull on the list refreshes only where the layout takes it
        val swipe = a.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout)
        if (swipe.isEnabled) Phone.pull(swipe)
        settle(a, 1000)
        same(0, rv(a).adapter!!.itemCount)
    }
}

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp")
class MatterFormTest : MatterScreens() {

    /** J59: outside a room "新增个体" opens the form; sex, state, photo, count and parents (mixed lineage) are saved. */
    @org.junit.Test
    fun addIndividualsOfSpecies() {
        signInAndSeed()
        val a = openSpecies(0)
        menu(a, "新增个体")
        val add = Phone.follow(a, AddMatterActivity::class.java).get()
        Phone.until { add.findViewById<TextView>(R.id.number_tv).text.toString() == "001" }
        Phone.type(add.findViewById(R.id.number_numbered_edt), "DH")
        Phone.type(add.findViewById(R.id.origin_place_edt), "瓜德罗普")
        Phone.type(add.findViewById(R.id.other_edt), "一号")
        Phone.tap(add.findViewById(R.id.gender_btn))
        same("公", add.findViewById<TextView>(R.id.gender_btn).text.toString())
        Phone.tap(add.findViewById(R.id.state_btn))
        pickState("L2")
        same("L2", add.findViewById<TextView>(R.id.state_btn).text.toString())
        photo()
        Phone.tap(add.findViewById(R.id.img_ic))
        Phone.until { add.mImgUrl != null }
        Phone.tap(add.findViewById(R.id.num_add_iv))
        same("2", add.findViewById<TextView>(R.id.num_edt).text.toString())
        Phone.tap(add.findViewById(R.id.parent_btn))
        val parents = Phone.follow(add, AddBeetleParentActivity::class.java).get()
        listOf("M1" to "A系", "F1" to "B系").forEachIndexed { i, (no, line) ->
            Phone.tap(parents.findViewById(if (i == 0) R.id.left_btn else R.id.right_btn))
            settle(parents)
            val f = parents.supportFragmentManager.fragments[i].view!!
            Phone.tap(f.findViewById(R.id.img_ic))
            Phone.type(f.findViewById(R.id.number_edt), no)
            Phone.type(f.findViewById(R.id.parentage_edt), line)
        }
        // the photos upload in the background: the form says "图片不能为空" until both are in
        Phone.until { Phone.tap(parents.findViewById(R.id.btn)); parents.isFinishing }
        Phone.until { add.findViewById<TextView>(R.id.lineage_edt).text.toString() == "混合血统" }
        Phone.tap(add.findViewById(R.id.btn))
        toastIs("新增成功，页面即将关闭")
        val saved = speciesMatters()
        same(listOf("DH001", "DH002"), saved.map { it.allNumber })
        saved.forEach {
            same(1, it.sex); same(3, it.state); same("混合血统", it.lineage); same("一号", it.other)
            assertHas("image uploaded", it.imgUrl.startsWith(Phone.backend.url()))
        }
        same("M1", Server.matterParent(saved[1].id).blockingFirst().data!!.manNumber)
        Phone.until { rv(a).adapter!!.itemCount == 2 }
    }

    /** J60: a long press on a row's picture opens the form filled in; the change is saved and shows in the row. */
    @org.junit.Test
    fun editIndividual() {
        signInAndSeed()
        addToRoom(1)
        val m = roomMatters()[0]
        val a = openRoom()
        touch(rv(a), row(a, m.allNumber).findViewById(R.id.beetle_ic), long = true)
        val edit = Phone.follow(a, AddMatterActivity::class.java).get()
        Phone.until { edit.findViewById<TextView>(R.id.origin_place_edt).text.toString() == "云南" }
        same(roomNumber, edit.findViewById<TextView>(R.id.number_numbered_edt).text.toString())
        same(false, edit.findViewById<View>(R.id.number_numbered_edt).isEnabled)
        same("001", edit.findViewById<TextView>(R.id.number_tv).text.toString())
        same("卵", edit.findViewById<TextView>(R.id.state_btn).text.toString())
        Phone.type(edit.findViewById(R.id.origin_place_edt), "四川")
        Phone.tap(edit.findViewById(R.id.btn))
        toastIs("修改成功，页面即将关闭")
        same("四川", matter(m.id).originPlace)
        Phone.until { row(a, m.allNumber).findViewById<TextView>(R.id.label_1_tv).text.toString() == "四川" }
    }

    /** J60 with no custom state cached: the form still fills in; a picture that can't be read is refused with a warning. */
    @org.junit.Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE) // a real decoder, which refuses what is not a picture
    fun editWithoutCachedOtherStateAndUnreadablePicture() {
        signInAndSeed()
        addToRoom(1)
        val m = roomMatters()[0]
        com.privebex.beetles.cache.Cache.otherState = null
        val edit = Phone.start(AddMatterActivity::class.java, Intent(RuntimeEnvironment.getApplication(), AddMatterActivity::class.java)
                .putExtra("extra_matter_id", m.id)).get()
        Phone.until { edit.findViewById<TextView>(R.id.origin_place_edt).text.toString() == "云南" }
        same("卵", edit.findViewById<TextView>(R.id.state_btn).text.toString())
        Phone.tap(edit.findViewById(R.id.state_btn))
        same("请耐心等待", Phone.lastToast())
        Phone.unreadablePicture()
        Phone.tap(edit.findViewById(R.id.img_ic))
        toastIs("服务器开小差了，请稍后重试！")
        same(m.imgUrl, edit.mImgUrl)
    }

    /** The form's required fields stop the save with their warning, one at a time. */
    @org.junit.Test
    fun addFormRequiredFields() {
        signInAndSeed()
        val add = Phone.start(AddMatterActivity::class.java, Intent(RuntimeEnvironment.getApplication(), AddMatterActivity::class.java).putExtra("extra_specie_id", speciesId)).get()
        Phone.until { add.findViewById<TextView>(R.id.number_tv).text.toString() == "001" }
        Phone.tap(add.findViewById(R.id.btn))
        same("编号:请输入1~13位字母、数字、符号", Phone.lastToast())
        Phone.type(add.findViewById(R.id.number_numbered_edt), "cf:1")
        Phone.tap(add.findViewById(R.id.btn))
        same("编号:请输入合理的编号", Phone.lastToast())
        Phone.type(add.findViewById(R.id.number_numbered_edt), "DH")
        Phone.type(add.findViewById(R.id.num_edt), "0")
        Phone.tap(add.findViewById(R.id.btn))
        same("请输入合理的数值", Phone.lastToast())
        Phone.tap(add.findViewById(R.id.num_add_iv))
        Phone.tap(add.findViewById(R.id.btn))
        same("产地:请输入产地", Phone.lastToast())
        same(0, speciesMatters().size)
    }
}

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp")
class MatterFilterTest : MatterScreens() {
    lateinit var m: List<Matter>
    lateinit var a: MatterManagerActivity

    /** Four individuals in a room, then the filter panel open. */
    private fun seedAndFilter(prepare: () -> Unit) {
        signInAndSeed()
        addToRoom(4)
        m = roomMatters()
        prepare()
        a = openRoom()
        menu(a, "条件筛选")
        Phone.until { a.findViewById<View>(R.id.condition_filter_layout).height > 0 }
    }

    private fun shown(button: Int, option: String): List<String> {
        Phone.tap(a.findViewById(button))
        pick(option)
        Phone.until { !a.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout).isRefreshing }
        settle(a)
        return numbers(a)
    }

    /** J61: done / undone / timer / urgent each narrow the list to the individuals with that task state. */
    @org.junit.Test
    fun filterByTaskStatus() {
        seedAndFilter {
            Server.completeMatterBatch(listOf(m[0].id), 1).blockingFirst()
            Server.timerMatterBatch(listOf(m[1].id), "换土", System.currentTimeMillis() + 86400000).blockingFirst()
            Server.urgentMatterBatch(listOf(m[2].id), 2, "换食").blockingFirst()
        }
        same(listOf(m[0].allNumber), shown(R.id.task_btn, "已完成"))
        same(listOf(m[3].allNumber), shown(R.id.task_btn, "未完成"))
        same(listOf(m[1].allNumber), shown(R.id.task_btn, "定时任务"))
        same(listOf(m[2].allNumber), shown(R.id.task_btn, "紧急任务"))
    }

    /** J62: heaviest first, then longest first. */
    @org.junit.Test
    fun sortByWeightOrLength() {
        seedAndFilter {
            listOf(2000 to 60000, 9000 to 40000, 5000 to 80000, 1000 to 10000).forEachIndexed { i, (w, l) ->
                Server.matterAddNote(com.privebex.beetles.server.NoteAdd(m[i].id, 0, 0, w, "称重", null, null, null, null, null, null, l)).blockingFirst()
            }
        }
        same(listOf(1, 2, 0, 3).map { m[it].allNumber }, shown(R.id.state_growth_btn, "体重从高到低"))
        same(listOf(2, 0, 1, 3).map { m[it].allNumber }, shown(R.id.state_growth_btn, "体长从高到底"))
    }

    /** J63: male / female / unsure. */
    @org.junit.Test
    fun filterBySex() {
        seedAndFilter {
            Server.matterSex(m[0].id, 1).blockingFirst()
            Server.matterSex(m[1].id, 2).blockingFirst()
            Server.matterSex(m[2].id, 2).blockingFirst()
            Server.matterSex(m[3].id, 3).blockingFirst()
        }
        // a wider option after a narrower one lists all its rows
        same(listOf(m[0].allNumber), shown(R.id.sex_btn, "公"))
        same(listOf(m[1].allNumber, m[2].allNumber), shown(R.id.sex_btn, "母"))
        same(listOf(m[3].allNumber), shown(R.id.sex_btn, "不确定"))
        Phone.tap(a.findViewById(R.id.condition_filter_close_btn))
        Phone.until { a.findViewById<View>(R.id.condition_filter_layout).height == 0 }
    }

    /** J64: the state grid narrows the list to one growth state. */
    @org.junit.Test
    fun filterByGrowthState() {
        seedAndFilter {
            Server.updateMatterStatus(m[1].id, 1, 4).blockingFirst()
            Server.updateMatterStatus(m[3].id, 1, 4).blockingFirst()
        }
        Phone.tap(a.findViewById(R.id.state_btn))
        pickState("L3")
        Phone.until { rv(a).adapter!!.itemCount == 2 }
        settle(a)
        same(listOf(m[1].allNumber, m[3].allNumber), numbers(a))
        Phone.tap(a.findViewById(R.id.state_btn))
        pickState("卵")
        Phone.until { rv(a).adapter!!.itemCount == 2 && numbers(a) == listOf(m[0].allNumber, m[2].allNumber) }
    }
}

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp")
class MatterTaskTest : MatterScreens() {
    lateinit var m: List<Matter>
    lateinit var a: MatterManagerActivity

    private fun seed(n: Int = 3) {
        signInAndSeed()
        addToRoom(n)
        m = roomMatters()
        a = openRoom()
    }

    private fun rowButton(i: Int, id: Int) {
        swipe(a, m[i].allNumber)
        touch(rv(a), row(a, m[i].allNumber).findViewById(id))
        Phone.until { ShadowDialog.getLatestDialog()?.isShowing == true }
    }

    /** J65: a row's "已完成" without a note, then a batch of two with the note kept in sync. */
    @org.junit.Test
    fun completeTasks() {
        seed()
        rowButton(0, R.id.complete_type_btn)
        Phone.tap(dialog().customView!!.findViewById(R.id.btn))
        toastIs("状态更新为：已完成")
        same(4, matter(m[0].id).type)
        same(0, notes(m[0].id).size)
        batch(a, m[1].allNumber, m[2].allNumber)
        Phone.tap(a.findViewById(R.id.task_complete_btn))
        val v = dialog().customView!!
        Phone.tap(v.findViewById(R.id.sync_note_radio_btn))
        Phone.type(v.findViewById(R.id.operating_edt), "换土")
        Phone.tap(v.findViewById(R.id.btn))
        toastIs("批量更新完成")
        listOf(m[1], m[2]).forEach {
            same(4, matter(it.id).type)
            same("换土", notes(it.id).single().howHandle)
        }
    }

    /** J66: a timer task on one row, then on a batch. */
    @org.junit.Test
    fun timerTasks() {
        seed()
        rowButton(0, R.id.timer_type_btn)
        positive()
        same("请选择任务", Phone.lastToast())
        val v = dialog().customView!!
        Phone.tap(v.findViewById(R.id.radio_1_btn))
        positive()
        toastIs("状态更新为：定时任务")
        val text = v.findViewById<TextView>(R.id.radio_1_btn).text.toString()
        same(2, matter(m[0].id).type)
        assertHas("timer content", matter(m[0].id).content.contains(text))
        batch(a, m[1].allNumber, m[2].allNumber)
        Phone.tap(a.findViewById(R.id.task_timer_btn))
        val b = dialog().customView!!
        Phone.tap(b.findViewById(R.id.radio_diy_btn))
        Phone.type(b.findViewById(R.id.operating_edt), "换木屑")
        positive()
        toastIs("批量更新完成")
        listOf(m[1], m[2]).forEach { same(2, matter(it.id).type); assertHas("diy content", matter(it.id).content.contains("换木屑")) }
    }

    /** J67: urgent on one row (紧急 = level 2), then on a batch (不急 = level 4). */
    @org.junit.Test
    fun urgentTasks() {
        seed()
        rowButton(0, R.id.urgent_type_btn)
        val v = dialog().customView!!
        Phone.tap(v.findViewById(R.id.radio_2_btn))
        positive()
        same("请选择紧急程度", Phone.lastToast())
        Phone.tap(v.findViewById(R.id.emergency_btn))
        positive()
        toastIs("状态更新为：紧急任务")
        same(3, matter(m[0].id).type)
        same("2", matter(m[0].id).typeLevel)
        batch(a, m[1].allNumber, m[2].allNumber)
        Phone.tap(a.findViewById(R.id.task_urgent_btn))
        val b = dialog().customView!!
        Phone.tap(b.findViewById(R.id.not_emergency_btn))
        Phone.tap(b.findViewById(R.id.radio_1_btn))
        positive()
        toastIs("批量更新完成")
        listOf(m[1], m[2]).forEach { same(3, matter(it.id).type); same("4", matter(it.id).typeLevel) }
    }

    /** J68: the row's sex button, then the batch sex menu. */
    @org.junit.Test
    fun changeSex() {
        seed()
        Phone.tap(row(a, m[0].allNumber).findViewById(R.id.sex_btn))
        val d = dialog()
        settle(a)
        Phone.tap(d.recyclerView.findViewHolderForAdapterPosition(1)!!.itemView)
        positive(d)
        Phone.until { matter(m[0].id).sex == 2 }
        Phone.until { row(a, m[0].allNumber).findViewById<TextView>(R.id.sex_btn).text.toString() == "母" }
        batch(a, m[1].allNumber, m[2].allNumber)
        Phone.tap(a.findViewById(R.id.batch_sex_btn))
        pick("公")
        Phone.until { listOf(m[1], m[2]).all { matter(it.id).sex == 1 } }
        Phone.until { row(a, m[2].allNumber).findViewById<TextView>(R.id.sex_btn).text.toString() == "公" }
        same(2, matter(m[0].id).sex)
        Phone.tap(a.findViewById(R.id.batch_close_btn))
        Phone.until { a.findViewById<View>(R.id.batch_layout).height == 0 && !row(a, m[0].allNumber).findViewById<View>(R.id.select_check_box).isShown }
    }

    /** J69: the row's state button (confirmed), then the batch state grid. */
    @org.junit.Test
    fun changeGrowthState() {
        seed()
        Phone.tap(row(a, m[0].allNumber).findViewById(R.id.matter_state_btn))
        pickState("L3")
        positive()
        toastIs("状态修改成功")
        same(4, matter(m[0].id).state)
        Phone.until { row(a, m[0].allNumber).findViewById<TextView>(R.id.matter_state_btn).text.toString() == "L3" }
        batch(a, m[1].allNumber, m[2].allNumber)
        Phone.tap(a.findViewById(R.id.batch_state_btn))
        pickState("蛹")
        toastIs("个体状态更新完成")
        listOf(m[1], m[2]).forEach { same(6, matter(it.id).state) }
    }

    /** J73 from the row's state dialog: a long press on the custom state, a new name, a tap beside it saves it. */
    @org.junit.Test
    fun renameOtherStateInStateDialog() {
        seed(1)
        Phone.tap(row(a, m[0].allNumber).findViewById(R.id.matter_state_btn))
        same("休眠", renameOther("休眠").text.toString())
    }

    /** J70: swipe a row open, delete, confirm. */
    @org.junit.Test
    fun deleteIndividual() {
        seed(2)
        swipe(a, m[0].allNumber, toLeft = false)
        touch(rv(a), row(a, m[0].allNumber).findViewById(R.id.delete_btn))
        positive()
        toastIs("删除成功")
        same(listOf(m[1].id), roomMatters().map { it.id })
        settle(a)
        same(listOf(m[1].allNumber), numbers(a))
    }
}

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp")
class MatterNoteTest : MatterScreens() {

    private fun noteForm(intent: Intent): AddNoteActivity =
            Phone.start(AddNoteActivity::class.java, intent.setClass(RuntimeEnvironment.getApplication(), AddNoteActivity::class.java)).get()

    private fun fill(f: Activity, handle: String) {
        Phone.type(f.findViewById(R.id.handle_edt), handle)
        Phone.type(f.findViewById(R.id.weight_edt), "12.5")
        Phone.type(f.findViewById(R.id.place_edt), "二号架")
    }

    /** J71: a row's "记录" opens its notes; a note shows its fields and its photo opens in a preview. */
    @org.junit.Test
    fun viewNotes() {
        signInAndSeed()
        addToRoom(1)
        val m = roomMatters()[0]
        Server.matterAddNote(com.privebex.beetles.server.NoteAdd(m.id, 4, 1, 8000, "换土", "大颚", "腐殖土", "2L", "1000ml", "一号架", Phone.backend.url() + "/beetles/n.png", 45000)).blockingFirst()
        val a = openRoom()
        Phone.tap(row(a, m.allNumber).findViewById(R.id.note_btn))
        val notes = Phone.follow(a, NoteManagerActivity::class.java).get()
        val rv = notes.findViewById<RecyclerView>(R.id.recycler_view)
        Phone.until { rv.childCount == 1 }
        settle(notes)
        val item = rv.getChildAt(0)
        mapOf(R.id.state_tv to "L3", R.id.weight_tv to "8.0", R.id.length_tv to "45.0", R.id.handle_tv to "换土", R.id.ingredients_tv to "腐殖土",
                R.id.ingredients_num_tv to "2L", R.id.container_size_tv to "1000ml", R.id.place_tv to "一号架", R.id.customize_tv to "大颚")
                .forEach { (id, text) -> assertHas("$text shown", item.findViewById<TextView>(id).text.toString().contains(text)) }
        touch(rv, item.findViewById(R.id.view_btn))
        Phone.until { ShadowDialog.getLatestDialog()?.isShowing == true }
        assertHas("photo preview", dialog().customView is android.widget.ImageView)
    }

    /** J72: "新增" on the notes screen opens the form with the current state; handling is required; the note shows in both lists. */
    @org.junit.Test
    fun addNote() {
        signInAndSeed()
        addToRoom(1)
        val m = roomMatters()[0]
        val a = openRoom()
        Phone.tap(row(a, m.allNumber).findViewById(R.id.note_btn))
        val notes = Phone.follow(a, NoteManagerActivity::class.java).get()
        Phone.tap(notes.findViewById(R.id.add_btn))
        val f = Phone.follow(notes, AddNoteActivity::class.java).get()
        Phone.until { f.findViewById<TextView>(R.id.state_btn).text.toString() == "卵" }
        Phone.tap(f.findViewById(R.id.btn))
        same("请输入操作", Phone.lastToast())
        fill(f, "称重")
        Phone.tap(f.findViewById(R.id.state_btn))
        pickState("L1")
        photo()
        Phone.tap(f.findViewById(R.id.img_ic))
        Phone.until { f.mImgUrl != null }
        Phone.tap(f.findViewById(R.id.btn))
        toastIs("新增成功，页面即将关闭")
        val note = notes(m.id).single()
        same("称重", note.howHandle); same(12500, note.weight); same(2, note.state); same(f.mImgUrl, note.imgUrl)
        same(2, matter(m.id).state)
        Phone.until { notes.findViewById<RecyclerView>(R.id.recycler_view).adapter!!.itemCount == 1 }
        Phone.until { row(a, m.allNumber).findViewById<TextView>(R.id.matter_state_btn).text.toString() == "L1" }
    }

    /** J72 with no custom state cached, a lone point as the weight (read as none) and a picture that can't be read (refused with a warning). */
    @org.junit.Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE) // a real decoder, which refuses what is not a picture
    fun addNoteWithLonePointAndUnreadablePicture() {
        signInAndSeed()
        addToRoom(1)
        val m = roomMatters()[0]
        com.privebex.beetles.cache.Cache.otherState = null
        val f = noteForm(Intent().putExtra("extra_matter_id", m.id))
        Phone.until { f.findViewById<TextView>(R.id.state_btn).text.toString() == "卵" }
        Phone.unreadablePicture()
        Phone.tap(f.findViewById(R.id.img_ic))
        toastIs("服务器开小差了，请稍后重试！")
        Phone.type(f.findViewById(R.id.handle_edt), "称重")
        Phone.type(f.findViewById(R.id.weight_edt), ".")
        Phone.tap(f.findViewById(R.id.btn))
        toastIs("新增成功，页面即将关闭")
        val note = notes(m.id).single()
        same(0, note.weight); same(null, note.imgUrl)
    }

    /** J72 as the note step of the individuals' batches: "批量记录" (ids) and the complete-with-note choice (matter task batch). */
    @org.junit.Test
    fun batchNotesOfIndividuals() {
        signInAndSeed()
        addToRoom(3)
        val m = roomMatters()
        val a = openRoom()
        batch(a)
        Phone.tap(a.findViewById(R.id.batch_note_btn))
        same("请先选择个体", Phone.lastToast())
        listOf(m[0], m[1]).forEach { Phone.tap(row(a, it.allNumber).findViewById(R.id.select_check_box)) }
        Phone.tap(a.findViewById(R.id.batch_note_btn))
        val f = Phone.follow(a, AddNoteActivity::class.java).get()
        same("默认", f.findViewById<TextView>(R.id.state_btn).text.toString())
        fill(f, "喂食")
        Phone.tap(f.findViewById(R.id.btn))
        toastIs("批量处理成功，页面即将关闭")
        listOf(m[0], m[1]).forEach { same("喂食", notes(it.id).single().howHandle); same(1, matter(it.id).state) }
        same(0, notes(m[2].id).size)

        Phone.tap(row(a, m[2].allNumber).findViewById(R.id.select_check_box))
        Phone.tap(a.findViewById(R.id.task_complete_btn))
        val d = dialog()
        Phone.tap(d.customView!!.findViewById(R.id.sync_edit_note_radio_btn))
        Phone.tap(d.customView!!.findViewById(R.id.btn))
        val g = Phone.follow(a, AddNoteActivity::class.java).get()
        fill(g, "开挖")
        Phone.tap(g.findViewById(R.id.state_btn))
        pickState("L1")
        Phone.tap(g.findViewById(R.id.btn))
        // the form's toast, then the list's as the result comes back to the selection dialog
        toastIs("批量更新完成")
        assertHas("form toast", org.robolectric.shadows.ShadowToast.showedToast("批量处理成功，页面即将关闭"))
        Phone.until { !d.isShowing }
        same("开挖", notes(m[2].id).single().howHandle)
        same(2, matter(m[2].id).state)
    }

    /** J72 as the note step of the home task sheet (extra_task_batch) and of a species' tasks (extra_species_task_batch). */
    @org.junit.Test
    fun batchNotesOfTasks() {
        signInAndSeed()
        addToRoom(2)
        val m = roomMatters()
        val f = noteForm(Intent().putExtra("extra_task_batch", com.privebex.beetles.server.TaskBatch(listOf(speciesId), 1, 2, 1, null)))
        fill(f, "检查卵")
        Phone.tap(f.findViewById(R.id.btn))
        toastIs("批量处理成功，页面即将关闭")
        m.forEach { same("检查卵", notes(it.id).single().howHandle) }
        Server.updateMatterStatus(m[0].id, 2, 9).blockingFirst()
        val g = noteForm(Intent().putExtra("extra_species_task_batch", com.privebex.beetles.server.SpeciesTaskBatch(listOf("5"), speciesId, 2)))
        fill(g, "换食")
        Phone.tap(g.findViewById(R.id.btn))
        toastIs("批量处理成功，页面即将关闭")
        same("换食", notes(m[0].id).first().howHandle)
        same(1, notes(m[1].id).size)
    }

    /** J73: a long press on the custom state in the state grid makes it editable; leaving it saves the new name. */
    @org.junit.Test
    fun renameOtherState() {
        signInAndSeed()
        addToRoom(1)
        val f = noteForm(Intent().putExtra("extra_matter_id", roomMatters()[0].id))
        Phone.until { f.findViewById<TextView>(R.id.state_btn).text.toString() == "卵" }
        Phone.tap(f.findViewById(R.id.state_btn))
        val other = renameOther("休眠")
        same("休眠", com.privebex.beetles.cache.Cache.cacheOtherState.name)
        Phone.tap(other)
        same("休眠", f.findViewById<TextView>(R.id.state_btn).text.toString())
    }
}

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h1400dp") // all ten cards on the screen
class GuideTest : MatterScreens() {

    /** J74: each card opens its screen; those that need extras warn and close. */
    @org.junit.Test
    fun guideOpensEachScreen() {
        val guide = Phone.start(GuideActivity::class.java).get()
        val rv = rv(guide)
        val screens = listOf(LoadingActivity::class.java, LoginActivity::class.java, BindingPhoneActivity::class.java, BeetleErrorActivity::class.java,
                MainActivity::class.java, SpeciesActivity::class.java, DeliveryRoomManagerActivity::class.java, SpeciesModifyActivity::class.java,
                AddBeetleParentActivity::class.java, AddNoteActivity::class.java)
        screens.forEachIndexed { i, screen ->
            settle(guide)
            touch(rv, rv.findViewHolderForAdapterPosition(i)!!.itemView)
            val next = shadowOf(guide).nextStartedActivity
            same(screen.name, next?.component?.className)
        }
        // and, started with no id, the notes and one-species screens that the lists open
        listOf(DeliveryRoomManagerActivity::class.java, SpeciesModifyActivity::class.java, AddBeetleParentActivity::class.java, AddNoteActivity::class.java,
                NoteManagerActivity::class.java, SingleSpeciesActivity::class.java).forEach {
            val s = Phone.start(it, Intent(RuntimeEnvironment.getApplication(), it)).get()
            same("没有携带合法的参数，页面即将自动关闭", Phone.lastToast())
            Phone.until(5000) { s.isFinishing }
        }
    }
}
