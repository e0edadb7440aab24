/*
 * Draws a filled, anti-aliased circle centred in the view, grey until setColor is called.
 */
package com.privebex.beetles.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.support.annotation.ColorInt
import android.util.AttributeSet
import android.view.View

/**
 * A round dot filling the view, in the colour last given to setColor.
 */
class PointView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : View(context, attrs, defStyleAttr) {

    private val mPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = 0xFF9E9E9E.toInt() }

    fun setColor(@ColorInt color: Int) {
        mPaint.color = color
        // Without invalidate the new colour would show only at the next redraw.
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // The radius is half the shorter side, so a 40x24 view gets radius 12 centred at (20, 12),
        // touching the top and bottom edges.
        val radius = Math.min(width, height) / 2f
        canvas.drawCircle(width / 2f, height / 2f, radius, mPaint)
    }
}
