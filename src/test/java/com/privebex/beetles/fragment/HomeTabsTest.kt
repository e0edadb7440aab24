/*
 * Checks the main screen's home tabs after sign-in. On the breeding overview it checks the totals,
 * charts and alive/dead switches; on the task tab it checks the counters, the per-category pies
 * and the urgent and timer task lists. Data is stored through Home and Server before the screen is
 * read, and Phone.until or Home.until waits for it to load; the overview test forces a reload with
 * pause and resume. Rows are read as child views of each RecyclerView, and taps are checked
 * through the intent the activity started, its component and its id extras.
 */
package com.privebex.beetles.fragment

import android.app.Activity
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.github.mikephil.charting.charts.HorizontalBarChart
import com.github.mikephil.charting.charts.PieChart
import com.privebex.beetles.R
import com.privebex.beetles.activity.DeliveryRoomManagerActivity
import com.privebex.beetles.activity.MainActivity
import com.privebex.beetles.activity.MatterManagerActivity
import com.privebex.beetles.activity.SingleSpeciesActivity
import com.privebex.beetles.server.Server
import com.privebex.beetles.support.Home
import com.privebex.beetles.support.Phone
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

@RunWith(RobolectricTestRunner::class)
class HomeTabsTest {
    /**
     * Set by each test's sign-in so close() can tear the activity down; it stays null if a test
     * never signs in.
     */
    private var main: ActivityController<MainActivity>? = null

    @Before
    fun fresh() = Home.freshProcess()

    @After
    fun close() {
        main?.pause()?.stop()?.destroy()
    }

    private fun text(parent: View, id: Int) = parent.findViewById<TextView>(id).text.toString()

    /**
     * The same read, taken from the whole screen rather than from inside one view.
     */
    private fun text(screen: Activity, id: Int) = screen.findViewById<TextView>(id).text.toString()

    /** The texts of every card title in a layout, in order. */
    private fun titles(layout: ViewGroup) = (0 until layout.childCount).map {
        layout.getChildAt(it).findViewById<TextView>(R.id.title_tv).text.toString()
    }

    /** J09: the overview tab shows the user and what the server counts in their species and individuals. */
    @Test
    fun breedingOverview() {
        val phone = Home.newPhone()
        // Signing in with a known phone number lets the name check below use its last four digits.
        val controller = Home.signIn(phone).also { main = it }
        val a = Home.species("长颈鹿锯锹")
        Server.classifyAdd("锹甲").blockingFirst()
        val b = Home.species("彩虹锹", Home.classifyId("锹甲"))
        // Stored so far: 2 feeding males, 1 dormant female, 3 eggs and 1 larva in the first
        // species, plus 1 larva in the second, which is the 8 expected in total.
        Home.matters(a, "AM", 9, sex = 1, num = 2)
        Home.matters(a, "AF", 8, sex = 2)
        Home.matters(a, "AE", 1, num = 3)
        val l2 = Home.matters(a, "AL", 3).single()
        // Moves that larva among the dead: the alive larva total becomes 3 eggs plus the second
        // species' larva, and the dead face lists it under L2.
        Server.updateMatterStatus(l2, 1, 7).blockingFirst()
        Home.matters(b, "BL", 4)
        // back to the app: the tab reloads on resume
        controller.pause().resume()
        val m = controller.get()
        // Waits until the reloaded total shows before any other view is read.
        Phone.until { text(m, R.id.breeding_total_tv) == "饲育总数：8" }
        assertEquals("物种总数：2", text(m, R.id.species_total_tv))
        assertEquals("用户" + phone.takeLast(4), text(m.findViewById<View>(R.id.view_pager), R.id.name_tv))

        val alive = m.findViewById<View>(R.id.alive_adult_layout)
        val dead = m.findViewById<View>(R.id.dead_adult_layout)
        assertEquals("成虫总数：3", text(alive, R.id.adult_title_tv))
        assertEquals("进食公虫：2", text(alive, R.id.eating_male_worm_tv))
        assertEquals("蛰伏母虫：1", text(alive, R.id.crouching_female_worm_tv))
        val pie = alive.findViewById<PieChart>(R.id.adult_chart).data.getDataSetByIndex(0)
        // The adult pie has four slices, and the 1 dormant female and 2 feeding males fill the
        // middle two.
        assertEquals(listOf(0f, 1f, 2f, 0f), (0 until pie.entryCount).map { pie.getEntryForIndex(it).y })
        assertEquals(View.VISIBLE, alive.visibility)
        // Each switch button swaps its card's alive face for its dead face, and back, by
        // visibility.
        Phone.tap(alive.findViewById(R.id.switch_btn))
        assertEquals(View.VISIBLE, dead.visibility)
        assertEquals(View.GONE, alive.visibility)
        Phone.tap(dead.findViewById(R.id.switch_btn))
        assertEquals(View.VISIBLE, alive.visibility)

        val larva = m.findViewById<View>(R.id.alive_larva_layout)
        val deadLarva = m.findViewById<View>(R.id.dead_larva_layout)
        assertEquals("幼体总数：4", text(larva, R.id.larva_title_tv))
        assertEquals("卵：3", text(larva, R.id.egg_tv))
        assertEquals("L3：1", text(larva, R.id.l3_tv))
        assertEquals("幼体死亡/出售：1", text(deadLarva, R.id.larva_title_tv))
        assertEquals("L2：1", text(deadLarva, R.id.l2_tv))
        Phone.tap(larva.findViewById(R.id.switch_btn))
        assertEquals(View.VISIBLE, deadLarva.visibility)

        val cards = Home.page(m, R.id.breeding_total_tv).findViewById<ViewGroup>(R.id.beetle_layout)
        // One card per classify: 6 for the default classify (2+1+3 alive in the first species) and
        // 1 for the new classify.
        assertEquals(listOf("默认总数：6", "锹甲总数：1"),
                (0 until cards.childCount).map { text(cards.getChildAt(it).findViewById<View>(R.id.alive_beetle_layout), R.id.title_tv) })
        // Ten bars in the order of the comment below; the dead larva is not among them, so the L2
        // bar is 0.
        val bars = cards.getChildAt(0).findViewById<View>(R.id.alive_beetle_layout)
                .findViewById<HorizontalBarChart>(R.id.bar_chart).data.getDataSetByIndex(0)
        // 进食母虫, 进食公虫, 蛰伏母虫, 蛰伏公虫, 蛹, 前蛹, L3, L2, L1, 卵
        assertEquals(listOf(0f, 2f, 1f, 0f, 0f, 0f, 0f, 0f, 0f, 3f), (0 until bars.entryCount).map { bars.getEntryForIndex(it).y })
        val deadFace = cards.getChildAt(0).findViewById<View>(R.id.dead_beetle_layout)
        // The default card's dead face counts the one larva moved by updateMatterStatus.
        assertEquals("默认死亡/出售：1", text(deadFace, R.id.title_tv))
        Phone.tap(cards.getChildAt(0).findViewById<View>(R.id.alive_beetle_layout).findViewById(R.id.switch_btn))
        assertEquals(View.VISIBLE, deadFace.visibility)
    }

    /**
     * Switches the main screen to the task tab; callers must have set main first.
     */
    private fun openTasks(): Activity {
        val m = main!!.get()
        Phone.tap(m.findViewById(R.id.task_status_btn))
        return m
    }

    /**
     * Returns the child views the RecyclerView currently holds, in order.
     */
    private fun rows(m: Activity, id: Int) = m.findViewById<RecyclerView>(id).let { rv ->
        (0 until rv.childCount).map { rv.getChildAt(it) }
    }

    /** J13: the task tab counts this month's tasks and draws one done/undone pie per category. */
    @Test
    fun taskCountersAndPies() {
        main = Home.signIn()
        val sp = Home.species("任务锹甲")
        Home.matters(sp, "E", 1, num = 2)
        Home.matters(sp, "F", 9, sex = 1)
        Home.rooms(sp, "R", num = 2)
        Home.species("空锹甲")
        val m = openTasks()
        // 2 eggs, 1 feeding adult and 2 rooms make 5 tasks, none of them done yet.
        Home.until("5") { text(m, R.id.task_total_num_tv) }
        assertEquals("0", text(m, R.id.task_completed_num_tv))
        val cards = Home.page(m, R.id.task_total_num_tv).findViewById<ViewGroup>(R.id.beetle_layout)
        Phone.until { cards.childCount == 4 }
        // Titles follow category order, and the default classify card holds all 5 tasks.
        assertEquals(listOf("成虫：1", "幼虫：2", "产房：2", "默认：5"), titles(cards))
        assertEquals("未完成：2", text(cards.getChildAt(1), R.id.undone_tv))
        val pie = cards.getChildAt(1).findViewById<PieChart>(R.id.task_chart).data.getDataSetByIndex(0)
        // The larva card's pie holds 0 done and 2 undone.
        assertEquals(listOf(0f, 2f), (0 until pie.entryCount).map { pie.getEntryForIndex(it).y })
    }

    /** Flags one matter, one room and one species, and returns their ids. */
    private fun flagged(urgent: Boolean): Triple<String, String, String> {
        val sp = Home.species(if (urgent) "紧急锹甲" else "定时锹甲")
        val matter = Home.matters(sp, "M", 4).single()
        val room = Home.rooms(sp, "R").single()
        // One day in milliseconds (86,400,000); the timer tasks fall due 1, 2 and 3 days from now,
        // which fixes the order the timer list must show.
        val day = 24 * 3600 * 1000L
        if (urgent) {
            // Levels 2, 3 and 4 go to the matter, the room and the species, each with its own
            // description, so each level button below narrows the list to one row.
            Server.urgentMatterBatch(listOf(matter), 2, "个体高").blockingFirst()
            Server.urgentDeliveryRoomBatch(listOf(room), 3, "产房中").blockingFirst()
            Server.urgentSpeciesBatch(sp, 4, "物种低").blockingFirst()
        } else {
            Server.timerMatterBatch(listOf(matter), "个体定时", System.currentTimeMillis() + day).blockingFirst()
            Server.timerDeliveryRoomBatch(listOf(room), "产房定时", System.currentTimeMillis() + 2 * day).blockingFirst()
            Server.timerSpeciesBatch(sp, "物种定时", System.currentTimeMillis() + 3 * day).blockingFirst()
        }
        return Triple(matter, room, sp)
    }

    /** J14: urgent tasks, all levels first, then each level alone; each row's button opens its target. */
    @Test
    fun urgentTasksByLevel() {
        main = Home.signIn()
        val (matter, room, sp) = flagged(true)
        val m = openTasks()
        // With all levels shown, the list holds the three flagged tasks.
        Home.until(3) { rows(m, R.id.urgent_task_recycler_view).size }
        for ((button, desc) in listOf(R.id.high_warning_btn to "个体高", R.id.medium_warning_btn to "产房中", R.id.low_warning_btn to "物种低")) {
            Phone.tap(m.findViewById(button))
            Phone.until { rows(m, R.id.urgent_task_recycler_view).map { text(it, R.id.task_desc_tv) } == listOf(desc) }
            // The row's view button opens its target; the matter intent carries both matter and
            // species ids, under extra keys that differ from the room and species ones.
            Home.touch(rows(m, R.id.urgent_task_recycler_view)[0].findViewById(R.id.view_btn))
            val next = shadowOf(m).nextStartedActivity
            when (desc) {
                "个体高" -> {
                    assertEquals(MatterManagerActivity::class.java.name, next.component!!.className)
                    assertEquals(matter, next.getStringExtra("extra_matter_id_data"))
                    assertEquals(sp, next.getStringExtra("extra_species_id_data"))
                }
                "产房中" -> {
                    assertEquals(DeliveryRoomManagerActivity::class.java.name, next.component!!.className)
                    assertEquals(room, next.getStringExtra("extra_room_id"))
                    assertEquals(sp, next.getStringExtra("extra_species_id"))
                }
                else -> {
                    assertEquals(SingleSpeciesActivity::class.java.name, next.component!!.className)
                    assertEquals(sp, next.getStringExtra("extra_species_id"))
                }
            }
        }
        // a tap on the row outside its button opens nothing
        Home.touch(rows(m, R.id.urgent_task_recycler_view)[0].findViewById(R.id.task_no_tv))
        // Each earlier check consumed nextStartedActivity, so null here means the last touch
        // started nothing.
        assertEquals(null, shadowOf(m).nextStartedActivity)
    }

    /** J15: timer tasks in the order they fall due; a tap on a row opens its target. */
    @Test
    fun timerTasks() {
        main = Home.signIn()
        val (matter, room, sp) = flagged(false)
        val m = openTasks()
        Home.until(3) { rows(m, R.id.timer_task_recycler_view).size }
        // Rows come sorted by due time: 1, 2, then 3 days ahead.
        assertEquals(listOf("个体定时", "产房定时", "物种定时"), rows(m, R.id.timer_task_recycler_view).map { text(it, R.id.task_desc_tv) })
        val targets = listOf(MatterManagerActivity::class.java to matter, DeliveryRoomManagerActivity::class.java to room,
                SingleSpeciesActivity::class.java to sp)
        for ((i, target) in targets.withIndex()) {
            // Here the whole row is touched, not a button, to open its target.
            Home.touch(rows(m, R.id.timer_task_recycler_view)[i])
            val next = shadowOf(m).nextStartedActivity
            assertEquals(target.first.name, next.component!!.className)
            // The id's extra key depends on the target: matter, room or species.
            assertEquals(target.second, next.getStringExtra(if (i == 0) "extra_matter_id_data" else if (i == 1) "extra_room_id" else "extra_species_id"))
        }
    }
}
