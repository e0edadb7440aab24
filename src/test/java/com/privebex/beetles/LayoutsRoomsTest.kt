/*
 * Inflates the breeding-room layouts with a themed LayoutInflater and checks chosen views by
 * instanceof, so a subclass of the expected type also passes. Layouts with no assertion still
 * count, since any error during inflation fails the test.
 */
package com.privebex.beetles

import android.support.v4.view.ViewPager
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.AppCompatButton
import android.support.v7.widget.AppCompatCheckBox
import android.support.v7.widget.AppCompatEditText
import android.support.v7.widget.AppCompatImageView
import android.support.v7.widget.AppCompatRadioButton
import android.support.v7.widget.AppCompatTextView
import android.support.v7.widget.Toolbar
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import com.daimajia.swipe.SwipeLayout
import com.github.mikephil.charting.charts.HorizontalBarChart
import com.privebex.beetles.view.MaxHeightRecyclerView
import com.privebex.beetles.view.PrivebexRecyclerView
import com.wajahatkarim3.easyflipview.EasyFlipView
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The breeding-room layouts inflate and carry the view types their code casts to. */
@RunWith(RobolectricTestRunner::class)
class LayoutsRoomsTest {

    private val inflater = LayoutInflater.from(ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme))

    /**
     * Inflating against a throwaway FrameLayout with attachToRoot false turns the root's layout
     * attributes into params without adding the root anywhere.
     */
    private fun inflate(layout: Int): View = inflater.inflate(layout, FrameLayout(inflater.context), false)

    /**
     * An absent id gives null, which is not T, so the check fails; the message is only the raw
     * numeric id.
     */
    private inline fun <reified T> View.has(id: Int) = assertTrue("$id", findViewById<View>(id) is T)

    @Test
    fun layoutsInflateWithTheirViewTypes() {
        // apply makes the inflated root the receiver, so each has call searches that layout.
        inflate(R.layout.activity_delivery_room_manager).apply {
            has<Toolbar>(R.id.toolbar); has<PrivebexRecyclerView>(R.id.recycler_view)
            has<SwipeRefreshLayout>(R.id.swipe_refresh_layout); has<LinearLayout>(R.id.batch_layout)
            has<AppCompatButton>(R.id.select_all_btn); has<AppCompatImageView>(R.id.beetle_ic)
        }
        inflate(R.layout.item_species_beetle_detail).apply {
            has<SwipeLayout>(R.id.swipe_layout); has<LinearLayout>(R.id.btn_group_layout)
            has<AppCompatCheckBox>(R.id.select_check_box); has<AppCompatTextView>(R.id.task_extra_tv)
        }
        inflate(R.layout.item_delivery_room_note).has<MaxHeightRecyclerView>(R.id.note_recycler_view)
        inflate(R.layout.content_delivery_room_note_item).has<AppCompatTextView>(R.id.remark_tv)
        inflate(R.layout.dialog_delivery_room_add).has<AppCompatEditText>(R.id.num_edt)
        inflate(R.layout.dialog_delivery_room_note_add).apply {
            has<AppCompatButton>(R.id.btn); has<AppCompatEditText>(R.id.place_edt)
        }
        inflate(R.layout.dialog_delivery_room_timer_task).has<AppCompatRadioButton>(R.id.radio_diy_btn)
        inflate(R.layout.dialog_delivery_room_urgent_task).has<AppCompatButton>(R.id.urgent_btn_C)
        inflate(R.layout.dialog_task_selection).has<LinearLayout>(R.id.operating_layout)
        inflate(R.layout.pop_title_data_overview_parent).apply {
            has<EasyFlipView>(R.id.adult_flip_view)
            // The search starts from alive_larva_layout, so a bar_chart elsewhere in the popup
            // does not satisfy it.
            findViewById<View>(R.id.alive_larva_layout).has<HorizontalBarChart>(R.id.bar_chart)
        }
        inflate(R.layout.pop_title_delivery_room_btns).has<AppCompatButton>(R.id.end_of_breeding_btn)
        inflate(R.layout.pop_title_room_parent).has<AppCompatTextView>(R.id.update_btn)
        inflate(R.layout.activity_add_beetle_parent).has<ViewPager>(R.id.view_pager)
        inflate(R.layout.fragment_bettle_parent).has<AppCompatImageView>(R.id.img_ic)
        // Here the root itself must be the text view, not a child of it.
        assertTrue(inflate(R.layout.item_condition) is AppCompatTextView)
        // Only checks that the layout inflates without throwing.
        inflate(R.layout.layout_empty)
    }
}
