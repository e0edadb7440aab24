package com.privebex.beetles.renderer

import android.graphics.Canvas
import android.graphics.RectF

import com.github.mikephil.charting.animation.ChartAnimator
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.interfaces.dataprovider.BarDataProvider
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet
import com.github.mikephil.charting.renderer.HorizontalBarChartRenderer
import com.github.mikephil.charting.utils.ViewPortHandler

/**
 * Draws each bar as a rounded bar of the height given to setBarHeight, centred on its category.
 * With roundBase the end at the value axis is rounded too; without it that end stays square, for
 * charts that draw their axis line.
 */
class RoundRectHoriBarChartRenderer @JvmOverloads constructor(
        chart: BarDataProvider,
        animator: ChartAnimator,
        viewPortHandler: ViewPortHandler,
        private val roundBase: Boolean = false
) : HorizontalBarChartRenderer(chart, animator, viewPortHandler) {

    /**
     * Pixels; 0 keeps the height that the data's bar width gives.
     */
    private var mBarHeight = 0f

    fun setBarHeight(heightDp: Int) {
        mBarHeight = dp(heightDp.toFloat())
    }

    override fun prepareBarRect(e: BarEntry, out: RectF) {
        super.prepareBarRect(e, out)
        if (mBarHeight > 0f) {
            val centerY = out.centerY()
            out.top = centerY - mBarHeight / 2f
            out.bottom = centerY + mBarHeight / 2f
        }
    }

    override fun drawDataSet(c: Canvas, dataSet: IBarDataSet, index: Int) {
        for (j in 0 until dataSet.entryCount) {
            prepareBarRect(dataSet.getEntryForIndex(j), mBarRect)
            mRenderPaint.color = dataSet.getColor(j)
            val radius = Math.min(mBarRect.height(), mBarRect.width()) / 2f
            c.drawRoundRect(mBarRect, radius, radius, mRenderPaint)
            if (!roundBase) c.drawRect(mBarRect.left, mBarRect.top, mBarRect.left + radius, mBarRect.bottom, mRenderPaint)
        }
    }
}
