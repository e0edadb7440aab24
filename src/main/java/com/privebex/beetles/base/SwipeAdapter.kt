/*
 * A ToneAdapter with swipe-to-reveal rows, forwarding each item-manager call to one
 * SwipeItemRecyclerMangerImpl built with this adapter. Which positions are open, and the open
 * mode, live in that manager, not in the data list.
 */
package com.privebex.beetles.base

import android.content.Context

import com.daimajia.swipe.SwipeLayout
import com.daimajia.swipe.implments.SwipeItemRecyclerMangerImpl
import com.daimajia.swipe.interfaces.SwipeAdapterInterface
import com.daimajia.swipe.interfaces.SwipeItemMangerInterface
import com.daimajia.swipe.util.Attributes

abstract class SwipeAdapter<T, VH : ToneHolder> @JvmOverloads
public constructor(context: Context, mData: List<T>? = null) :
        ToneAdapter<T, VH>(context, mData), SwipeItemMangerInterface, SwipeAdapterInterface {

    // Replacing this manager discards the open-item state held by the previous instance.
    var mItemManger: SwipeItemRecyclerMangerImpl = SwipeItemRecyclerMangerImpl(this)

    override fun openItem(position: Int) {
        mItemManger.openItem(position)
    }

    override fun closeItem(position: Int) {
        mItemManger.closeItem(position)
    }

    override fun closeAllExcept(layout: SwipeLayout) {
        mItemManger.closeAllExcept(layout)
    }

    override fun closeAllItems() {
        mItemManger.closeAllItems()
    }

    override fun getOpenItems(): List<Int> {
        return mItemManger.openItems
    }

    override fun getOpenLayouts(): List<SwipeLayout> {
        return mItemManger.openLayouts
    }

    override fun removeShownLayouts(layout: SwipeLayout) {

        mItemManger.removeShownLayouts(layout)
    }

    override fun isOpen(position: Int): Boolean {
        return mItemManger.isOpen(position)
    }

    override fun getMode(): Attributes.Mode {
        return mItemManger.mode
    }

    // The mode decides whether the manager lets one row or several stay open at once.
    override fun setMode(mode: Attributes.Mode) {
        mItemManger.mode = mode
    }

}
