/*
 * Recreates AppCompat inflation without an activity. An AppCompatDelegate created for a Dialog
 * supplies createView, and a cloned inflater sends every tag through it via a Factory2. Each
 * species layout is inflated once into a map keyed by layout id. Chosen views are then checked by
 * instanceof against the types their code casts to.
 */
package com.privebex.beetles

import android.app.Application
import android.app.Dialog
import android.content.Context
import android.support.design.widget.TabLayout
import android.support.v4.view.LayoutInflaterCompat
import android.support.v4.view.ViewPager
import android.support.v7.app.AppCompatDelegate
import android.support.v7.widget.AppCompatButton
import android.support.v7.widget.AppCompatCheckBox
import android.support.v7.widget.AppCompatEditText
import android.support.v7.widget.AppCompatImageView
import android.support.v7.widget.AppCompatRadioButton
import android.support.v7.widget.AppCompatTextView
import android.util.AttributeSet
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import com.daimajia.swipe.SwipeLayout
import com.github.mikephil.charting.charts.PieChart
import com.haibin.calendarview.CalendarView
import com.privebex.beetles.view.PrivebexRecyclerView
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** Every layout of the species screens inflates, with the view types their code casts to. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class) // inflation only: no app start (network, bus) needed
class LayoutsSpeciesTest {

    /**
     * The message names the id's resource entry and the actual class, or null when the id is
     * absent, which also fails the is check.
     */
    private inline fun <reified T : View> View.has(id: Int) {
        val view = findViewById<View>(id)
        assertTrue("${resources.getResourceEntryName(id)} is ${view?.javaClass}", view is T)
    }

    @Test
    fun speciesLayoutsInflate() {
        val context = ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme)
        // AppCompat's view factory, as an AppCompatActivity installs it: TextView tags become AppCompatTextView ...
        val delegate = AppCompatDelegate.create(Dialog(context), null)
        // The clone takes the factory and leaves the inflater that LayoutInflater.from shares for
        // this context untouched; a LayoutInflater accepts only one factory.
        val inflater = LayoutInflater.from(context).cloneInContext(context)
        LayoutInflaterCompat.setFactory2(inflater, object : LayoutInflater.Factory2 {
            // Where the delegate returns null, LayoutInflater falls back to building the view
            // itself.
            override fun onCreateView(parent: View?, name: String, ctx: Context, attrs: AttributeSet) =
                    delegate.createView(parent, name, ctx, attrs)

            // The older Factory overload has no parent, so it forwards with null.
            override fun onCreateView(name: String, ctx: Context, attrs: AttributeSet) = onCreateView(null, name, ctx, attrs)
        })
        // associateWith keys each root view by its layout id; each root is inflated against its
        // own FrameLayout without being attached.
        val views = listOf(
                R.layout.activity_single_species, R.layout.activity_species, R.layout.activity_species_modify,
                R.layout.dialog_marker_calendar, R.layout.dialog_species_timer_task, R.layout.dialog_species_urgent_task,
                R.layout.fragment_add_bettle_info, R.layout.fragment_add_bettle_task, R.layout.fragment_species,
                R.layout.item_species_beetle, R.layout.pop_title_specie_reproduction, R.layout.pop_title_specie_status_btns,
                R.layout.pop_title_specie_task_cycle, R.layout.pop_title_specie_task_status
        ).associateWith { inflater.inflate(it, FrameLayout(context), false) }

        // with makes the item root the receiver for the has checks that follow.
        with(views.getValue(R.layout.item_species_beetle)) {
            has<SwipeLayout>(R.id.swipe_layout)
            has<LinearLayout>(R.id.btn_group_layout)
            has<PieChart>(R.id.adult_chart)
            has<AppCompatImageView>(R.id.beetle_ic)
            has<AppCompatTextView>(R.id.chinese_name_tv)
            has<ProgressBar>(R.id.progress_bar)
            has<AppCompatButton>(R.id.status_btn)
        }
        views.getValue(R.layout.fragment_species).has<PrivebexRecyclerView>(R.id.recycler_view)
        views.getValue(R.layout.activity_species).has<TabLayout>(R.id.tab_layout)
        views.getValue(R.layout.activity_species_modify).has<ViewPager>(R.id.view_pager)
        views.getValue(R.layout.dialog_marker_calendar).has<CalendarView>(R.id.calendar_view)
        // Checked by instanceof, so any FrameLayout subclass also passes.
        views.getValue(R.layout.dialog_marker_calendar).has<FrameLayout>(R.id.fl_current)
        views.getValue(R.layout.dialog_species_urgent_task).has<AppCompatRadioButton>(R.id.diy_radio_btn)
        views.getValue(R.layout.pop_title_specie_task_status).has<AppCompatCheckBox>(R.id.egg_check_box)
        views.getValue(R.layout.pop_title_specie_task_cycle).has<AppCompatEditText>(R.id.delivery_room_edt)
        views.getValue(R.layout.pop_title_specie_reproduction).has<PieChart>(R.id.pie_chart)
    }
}
