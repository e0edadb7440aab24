package com.privebex.beetles.view

import android.content.Context
import android.graphics.Canvas
import android.support.annotation.LayoutRes
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View

/**
 * A RecyclerView that shows the layout given to setEmptyView while its adapter has no items. The
 * empty layout is drawn over the list's own area, so a parent SwipeRefreshLayout still pulls.
 */
class PrivebexRecyclerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : RecyclerView(context, attrs, defStyleAttr) {

    private var mEmptyView: View? = null

    fun setEmptyView(@LayoutRes layoutId: Int) {
        mEmptyView = LayoutInflater.from(context).inflate(layoutId, android.widget.FrameLayout(context), false)
        requestLayout()
    }

    private fun isEmpty(): Boolean = (adapter?.itemCount ?: 0) == 0

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)
        mEmptyView?.let {
            it.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY))
            it.layout(0, 0, width, height)
        }
    }

    override fun dispatchDraw(canvas: Canvas) {
        super.dispatchDraw(canvas)
        if (isEmpty()) mEmptyView?.draw(canvas)
    }
}
