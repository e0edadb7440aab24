/*
 * Builds a real AppCompatActivity through Robolectric and inflates every listed layout with its
 * inflater, which carries the AppCompat view factory. Each entry of casts is then inflated afresh
 * and its view checked with isInstance. The root of the flip-view layout, the navigation header's
 * name_tv and the task type rows get their own checks.
 */
package com.privebex.beetles

import android.app.Application
import android.support.design.widget.NavigationView
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.AppCompatButton
import android.support.v7.widget.AppCompatCheckBox
import android.support.v7.widget.AppCompatEditText
import android.support.v7.widget.AppCompatImageView
import android.support.v7.widget.AppCompatTextView
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar

import com.flipboard.bottomsheet.BottomSheetLayout
import com.github.mikephil.charting.charts.HorizontalBarChart
import com.github.mikephil.charting.charts.PieChart
import com.privebex.beetles.view.PointView
import com.wajahatkarim3.easyflipview.EasyFlipView

import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * Every layout of the sign-in, home, profile, team and task-sheet screens inflates with an
 * AppCompat activity, and the views their code casts have those types. A plain Application: inflating
 * needs none of the app's start.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LayoutsSignInTest {

    /**
     * These layouts are only inflated; an exception during inflation fails the test, but view
     * types are not checked.
     */
    private val layouts = intArrayOf(
            R.layout.activity_beetle_error, R.layout.activity_beetle_note, R.layout.activity_binding_phone,
            R.layout.activity_guide, R.layout.item_guide_style_01, R.layout.activity_loading, R.layout.activity_login,
            R.layout.activity_main, R.layout.nav_header_main, R.layout.activity_mine, R.layout.activity_mine_note,
            R.layout.activity_operate_log, R.layout.activity_team_manager, R.layout.activity_team_note,
            R.layout.content_beetle_pipe, R.layout.content_beetle_statistical_flip_view, R.layout.content_beetle_bar_face,
            R.layout.content_beetle_adult_face, R.layout.content_beetle_larva_face, R.layout.dialog_bind_phone,
            R.layout.dialog_delete_from_team, R.layout.dialog_exit_team, R.layout.dialog_invite_request,
            R.layout.dialog_select_invite_person, R.layout.fragment_main_bettle_data, R.layout.fragment_main_task_status,
            R.layout.item_operate_log, R.layout.item_team_manager_note, R.layout.item_timer_task, R.layout.item_urgent_task,
            R.layout.item_task_progress, R.layout.layout_adult_task, R.layout.layout_delivery_room_task,
            R.layout.layout_larva_task, R.layout.layout_pocket_worm_task, R.layout.dialog_loading, R.layout.item_menu_popup)

    /** layout, view id, the type the code casts that view to */
    private val casts = listOf(
            Triple(R.layout.item_guide_style_01, R.id.title_tv, AppCompatTextView::class.java),
            Triple(R.layout.activity_main, R.id.bottom_sheet_layout, BottomSheetLayout::class.java),
            Triple(R.layout.activity_main, R.id.start_breed_btn, AppCompatButton::class.java),
            Triple(R.layout.nav_header_main, R.id.header_ic, AppCompatImageView::class.java),
            Triple(R.layout.dialog_bind_phone, R.id.phone_edt, AppCompatEditText::class.java),
            Triple(R.layout.activity_team_note, R.id.team_layout, LinearLayout::class.java),
            Triple(R.layout.item_team_manager_note, R.id.remove_btn, AppCompatButton::class.java),
            Triple(R.layout.fragment_main_bettle_data, R.id.adult_flip_view, EasyFlipView::class.java),
            Triple(R.layout.fragment_main_bettle_data, R.id.larva_chart, PieChart::class.java),
            Triple(R.layout.content_beetle_statistical_flip_view, R.id.bar_chart, HorizontalBarChart::class.java),
            Triple(R.layout.item_urgent_task, R.id.task_status_point, PointView::class.java),
            Triple(R.layout.item_task_progress, R.id.check_box, AppCompatCheckBox::class.java),
            Triple(R.layout.item_task_progress, R.id.progress_bar, ProgressBar::class.java))

    @Test
    fun inflateAll() {
        // setup drives the activity through its start-up lifecycle, so its inflater is configured
        // as it would be at run time.
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // parent only supplies layout params for each root; with attachToRoot false it stays
        // empty.
        val parent = FrameLayout(activity)
        // Each call inflates a new tree, so layouts listed more than once never share views.
        val inflate = { id: Int -> activity.layoutInflater.inflate(id, parent, false) }
        layouts.forEach { inflate(it) }
        // isInstance passes subclasses and is false for null, so an absent id fails with a message
        // such as name is null.
        casts.forEach { (layout, id, type) ->
            val view = inflate(layout).findViewById<View>(id)
            assertTrue("${activity.resources.getResourceEntryName(id)} is ${view?.javaClass}", type.isInstance(view))
        }
        // The layout's root itself must be the flip view.
        assertTrue(inflate(R.layout.content_beetle_statistical_flip_view) is EasyFlipView)
        val nav = inflate(R.layout.activity_main).findViewById<NavigationView>(R.id.nav_view)
        // The header is a separate tree inside NavigationView, reached through getHeaderView(0),
        // the first header.
        assertTrue(nav.getHeaderView(0).findViewById<View>(R.id.name_tv) is AppCompatTextView)
        // the task sheets read every child of a types row as a button tagged with its mission type
        for (row in listOf(R.id.types_first_layout, R.id.types_second_layout)) {
            // Each row is read from a freshly inflated layout_pocket_worm_task.
            val types = inflate(R.layout.layout_pocket_worm_task).findViewById<ViewGroup>(row)
            (0 until types.childCount).forEach {
                val btn = types.getChildAt(it)
                // The && reads the tag only for buttons. A null tag becomes the string null and
                // toInt throws, and a value outside 1 to 6 fails the assert.
                assertTrue(btn is AppCompatButton && btn.tag.toString().toInt() in 1..6)
            }
        }
    }
}
