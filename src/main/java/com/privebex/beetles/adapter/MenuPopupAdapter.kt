/*
 * Feeds a list of MenuPopupBean to a popup list, where each row is a TextView from item_menu_popup
 * showing the bean's title with its icon at the start.
 */
package com.privebex.beetles.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView

import com.privebex.beetles.R

/**
 * Rows of a ListPopupWindow menu, each drawn as its icon followed by its title.
 */
class MenuPopupAdapter(private val context: Context, private val data: List<MenuPopupBean>) : BaseAdapter() {

    override fun getCount(): Int = data.size

    override fun getItem(position: Int): MenuPopupBean = data[position]

    /**
     * Ids are just positions, so they are not stable when the list changes.
     */
    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // A recycled row is reused as is, and both its text and icon are overwritten below, so
        // nothing from the old row stays. The layout's root must be a TextView or the cast throws.
        val view = convertView as TextView?
                ?: LayoutInflater.from(context).inflate(R.layout.item_menu_popup, parent, false) as TextView
        val item = getItem(position)
        view.text = item.title
        view.setCompoundDrawablesWithIntrinsicBounds(item.icon, 0, 0, 0)
        return view
    }
}
