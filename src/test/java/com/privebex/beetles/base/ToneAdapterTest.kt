/*
 * Checks ToneAdapter's list handling through a minimal subclass whose holders wrap a bare View, so
 * only the data operations are exercised.
 */
package com.privebex.beetles.base

import android.view.View
import android.view.ViewGroup
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ToneAdapterTest {
    class Adapter : ToneAdapter<String, ToneHolder>(RuntimeEnvironment.getApplication()) {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ToneHolder(View(context))
        override fun onBindViewHolder(holder: ToneHolder, position: Int) {}
    }

    @Test
    fun listOperations() {
        val adapter = Adapter()
        adapter.setData(listOf("b", "c"))
        adapter.addFirst("a")
        adapter.add("d")
        adapter.addAll(listOf("e", "f"))
        assertEquals(listOf("a", "b", "c", "d", "e", "f"), adapter.data)
        // removeAll(1, 3) drops b and c here: a,b,c,d,e,f becomes a,d,e,f, and remove(0) then
        // leaves d,e,f.
        adapter.removeAll(1, 3)
        adapter.remove(0)
        assertEquals(listOf("d", "e", "f"), adapter.data)
        // onMove moves an item rather than swapping two: d,e,f with 0 to 2 becomes e,f,d, where a
        // swap would give f,e,d.
        adapter.onMove(0, 2)
        assertEquals(listOf("e", "f", "d"), adapter.data)
        adapter.onMove(2, 0)
        adapter.onSwiped(1)
        assertEquals(listOf("d", "f"), adapter.data)
        assertEquals(2, adapter.itemCount)
    }

    @Test
    fun sharesAChangeableListAndCopiesAFixedOne() {
        val adapter = Adapter()
        val mine = arrayListOf("x")
        adapter.setData(mine)
        adapter.add("y")
        assertEquals(listOf("x", "y"), mine)
        // A fixed list such as emptyList() is copied, so the later add still works, while the
        // mutable list given earlier was edited in place.
        adapter.setData(emptyList())
        adapter.add("z")
        assertEquals(listOf("z"), adapter.data)
    }
}
