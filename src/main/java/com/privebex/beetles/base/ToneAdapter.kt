/*
 * A RecyclerView adapter base that owns a mutable item list and uses the drag and swipe callbacks
 * to reorder and remove items. When the list passed in is an ArrayList, that same instance is
 * kept, so the caller and the adapter share it. getData creates an empty list on first use.
 * getItem, remove and removeAll read mData directly and throw NullPointerException if no list
 * exists yet. Each mutator edits the list and then, when auto is true, sends the matching
 * fine-grained notify call.
 */
package com.privebex.beetles.base

import android.content.Context
import android.support.annotation.LayoutRes
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import java.util.Collections

abstract class ToneAdapter<T, VH : ToneHolder>(
    val context: Context,
    data: List<T>? = null
) : RecyclerView.Adapter<VH>(),
    ToneItemTouchHelperCallback.ItemTouchAdapter {
    private var mData: MutableList<T>? = data?.let { mutable(it) }
    private val mInflater = LayoutInflater.from(context)

    fun getData(): MutableList<T> {
        if (mData == null) {
            mData = ArrayList()
        }
        return mData!!
    }

    /**
     * JvmName gives Java callers data(), which avoids a platform clash with the explicit getData()
     * function.
     */
    val data: MutableList<T>
        @JvmName("data") get() = getData()

    /**
     * The caller's list itself when it is an ArrayList, else a copy that can change.
     */
    private fun mutable(data: List<T>): MutableList<T> = (data as? ArrayList<T>) ?: ArrayList(data)

    private fun setData(data: List<T>) {
        setData(data, true)
    }

    protected fun inflateItemView(@LayoutRes layoutId: Int, root: ViewGroup): View {

        // Passing false means the parent only supplies layout params; RecyclerView attaches the
        // view itself.
        return mInflater.inflate(layoutId, root, false)
    }

    @Suppress("unused")
    fun getItem(position: Int): T {
        return mData!![position]
    }

    override fun getItemCount(): Int {
        return (mData?.size ?: 0)
    }

    @Suppress("unused")
    open fun setData(data: List<T>, auto: Boolean = true) {
        this.mData = mutable(data)
        if (auto) {
            notifyDataSetChanged()
        }
    }

    @Suppress("unused")
    open fun addFirst(t: T) {
        add(0, t)
    }

    @Suppress("unused")
    open fun add(t: T) {
        // Appends at the current size; with 3 items the new one goes to position 3.
        add(index(), t)
    }

    @JvmOverloads
    open fun add(index: Int, t: T, auto: Boolean = true) {
        getData().add(index, t)
        if (auto) {
            notifyItemInserted(index)
        }
    }

    @Suppress("unused")
    open fun addAll(t: List<T>) {
        addAll(index(), t)
    }

    @JvmOverloads
    open fun addAll(index: Int, t: List<T>, auto: Boolean = true) {
        // Notifies t.size positions starting at index; with index 2 and 3 items, positions 2 to 4
        // change.
        getData().addAll(index, t)
        if (auto) {
            notifyItemRangeInserted(index, t.size)
        }
    }

    private fun index(): Int {
        return getData().size
    }

    @JvmOverloads
    @Suppress("unused")
    open fun remove(index: Int, auto: Boolean = true) {
        mData!!.removeAt(index)
        if (auto) {
            notifyItemRemoved(index)
        }
    }

    open fun removeAll(start: Int, end: Int, auto: Boolean = true) {
        // end is exclusive; start 1 and end 4 removes positions 1, 2 and 3 and reports a count of
        // 3.
        mData!!.subList(start, end).clear()
        if (auto) {
            notifyItemRangeRemoved(start, end - start)
        }
    }


    override fun onMove(
        fromPosition: Int,
        toPosition: Int
    ): Boolean {
        // A list with fewer than two items has nothing to reorder, so the move is refused.
        if (mData == null || mData!!.size == 0 || mData!!.size == 1) {
            return false
        }
        if (fromPosition < toPosition) {  //此刻是向下拖动
            for (index in fromPosition until toPosition) { //向下拖动 分情况向中间插入   例：4 5 6 7  8  -->  5 6 7 8 4
                Collections.swap(
                    mData,
                    index,
                    index + 1
                ) // 向下拖动的时候，从头部开始 -> 4、5交换 -> 5、6交换 -> 6、7交换 -》 7、8交换
            }
        } else {    //此刻是向上拖动
            for (index in fromPosition downTo (toPosition + 1)) { //向上拖动 分情况向中间插入   例：8 7 6 5 4  -->  4 8 7 6 5
                Collections.swap(
                    mData,
                    index,
                    index - 1
                ) // 向上拖动的时候，从底部开始 -》 8、7交换 -》 7、6交换 -》 6、5交换 -》 5、4交换
            }
        }
        // The chain of adjacent swaps equals removing the item at fromPosition and inserting it at
        // toPosition, which is why one notifyItemMoved is enough. For example, moving from 1 to 3
        // in [a,b,c,d] gives [a,c,d,b]. When the two positions are equal, the downward loop is
        // empty and only the notify runs.
        notifyItemMoved(fromPosition, toPosition)
        return true
    }

    override fun onSwiped(position: Int) {
        // Only an empty list is guarded here; an index out of range still throws from removeAt.
        if (mData == null || mData!!.size == 0) {
            return
        }
        mData!!.removeAt(position)
        notifyItemRemoved(position)
    }


}
