/*
 * Inflates the matter layouts with a plain themed LayoutInflater that has no AppCompat factory, so
 * each view keeps the exact platform class its XML tag names. The first test compares exact
 * classes and parent links. The second walks the states dialog and checks that its TextView tags
 * form exactly the numbers 1 to 18.
 */
package com.privebex.beetles

import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView
import com.daimajia.swipe.SwipeLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The matter layouts inflate, their views have the tags that an AppCompatActivity turns into the
 * AppCompat types the code casts to, and every state of the state grid carries an integer tag.
 */
@RunWith(RobolectricTestRunner::class)
class LayoutsMatterTest {
    private val inflater = LayoutInflater.from(ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme))

    /**
     * Returns the exact runtime class, not a subclass check. An id absent from the tree throws
     * instead of failing an assertion.
     */
    private fun View.type(id: Int): Class<*> = findViewById<View>(id).javaClass

    @Test
    fun layoutsInflateWithTheTypesTheCodeCasts() {
        val views = listOf(R.layout.activity_unit_beetle_manager, R.layout.item_unit_beetle_detail, R.layout.activity_add_matter,
                R.layout.activity_note_manager, R.layout.item_note, R.layout.activity_add_note, R.layout.dialog_matter_states,
                R.layout.dialog_delivery_room_matter_add, R.layout.dialog_matter_timer_task, R.layout.dialog_matter_urgent_task)
                .map { inflater.inflate(it, null) }
        // Destructuring takes the first five layouts by position, and the views[n] lookups below
        // count from the same list. Reordering the list therefore changes which layout each check
        // reads; views[5] is activity_add_note.
        val (manager, row, addMatter, notes, note) = views
        assertEquals(Toolbar::class.java, manager.type(R.id.toolbar))
        assertEquals(ImageView::class.java, manager.type(R.id.batch_close_btn))
        assertEquals(LinearLayout::class.java, manager.type(R.id.condition_filter_layout))
        assertEquals(0, manager.findViewById<View>(R.id.batch_layout).layoutParams.height)
        // Compared by name, so the view must be exactly that class, not a subclass.
        assertEquals("com.privebex.beetles.view.PrivebexRecyclerView", manager.type(R.id.recycler_view).name)
        // The panel's sex_btn comes before the rows' one.
        assertSame(manager.findViewById<View>(R.id.condition_filter_layout), manager.findViewById<View>(R.id.sex_btn).parent.parent)
        assertEquals(SwipeLayout::class.java, row.javaClass)
        // delete_btn and btn_group_layout must both be direct children of the SwipeLayout root.
        assertSame(row, row.findViewById<View>(R.id.delete_btn).parent)
        assertSame(row, row.findViewById<View>(R.id.btn_group_layout).parent)
        assertEquals(CheckBox::class.java, row.type(R.id.select_check_box))
        assertEquals(Button::class.java, row.type(R.id.sex_btn))
        assertEquals(EditText::class.java, addMatter.type(R.id.number_numbered_edt))
        assertEquals(SwipeRefreshLayout::class.java, notes.type(R.id.swipe_refresh_layout))
        assertEquals(RecyclerView::class.java, notes.type(R.id.recycler_view))
        assertEquals(Button::class.java, note.type(R.id.view_btn))
        assertEquals(EditText::class.java, views[5].type(R.id.weight_edt))
        assertEquals(ImageView::class.java, views[7].type(R.id.num_minus_iv))
        assertEquals(RadioButton::class.java, views[8].type(R.id.radio_diy_btn))
        assertEquals(Button::class.java, views[9].type(R.id.not_emergency_btn))
    }

    @Test
    fun everyStateCarriesAnIntegerTag() {
        val states = inflater.inflate(R.layout.dialog_matter_states, null)
        val tags = ArrayList<Int>()
        fun collect(v: View) {
            // Buttons and EditTexts are TextViews too, so they count. A null tag becomes the
            // string null and toInt throws, failing the test.
            if (v is TextView) tags.add(v.tag.toString().toInt())
            else if (v is ViewGroup) for (i in 0 until v.childCount) collect(v.getChildAt(i))
        }
        collect(states.findViewById(R.id.young_layout))
        collect(states.findViewById(R.id.adult_layout))
        // Passing the EditText itself adds its own tag as one of the states.
        collect(states.findViewById(R.id.other_type_edt))
        assertEquals(EditText::class.java, states.type(R.id.other_type_edt))
        // Sorting makes order irrelevant, but a duplicate, a gap or a nineteenth tag all break
        // equality with 1..18.
        assertEquals((1..18).toList(), tags.sorted())
    }
}
