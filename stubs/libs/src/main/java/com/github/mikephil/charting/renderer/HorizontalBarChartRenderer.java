// Stand-in for MPAndroidChart: draws a horizontal bar chart's bars and value labels. Subclasses
// change how bars look by overriding drawDataSet, using prepareBarRect for each bar's bounds.
package com.github.mikephil.charting.renderer;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.dataprovider.BarDataProvider;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class HorizontalBarChartRenderer {

    protected final BarDataProvider mChart;
    protected final ChartAnimator mAnimator;
    protected final ViewPortHandler mViewPortHandler;
    /** Fills the bars; its colour is set per entry. */
    protected final Paint mRenderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint mShadowPaint = new Paint();
    protected final Paint mValuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /** Reusable bar bounds for prepareBarRect. */
    protected final RectF mBarRect = new RectF();

    public HorizontalBarChartRenderer(BarDataProvider chart, ChartAnimator animator, ViewPortHandler viewPortHandler) {
        mChart = chart;
        mAnimator = animator;
        mViewPortHandler = viewPortHandler;
    }

    public void drawData(Canvas c) {
        BarData data = mChart.getBarData();
        if (data == null) return;
        for (int i = 0; i < data.getDataSetCount(); i++) {
            drawDataSet(c, data.getDataSetByIndex(i), i);
        }
    }

    /** Draws the bars of one data set: a rectangle per entry in the set's colour for it. */
    protected void drawDataSet(Canvas c, IBarDataSet dataSet, int index) {
        for (int j = 0; j < dataSet.getEntryCount(); j++) {
            prepareBarRect(dataSet.getEntryForIndex(j), mBarRect);
            if (mChart.isDrawBarShadowEnabled()) {
                mShadowPaint.setColor(dataSet.getBarShadowColor());
                c.drawRect(mViewPortHandler.contentLeft(), mBarRect.top, mViewPortHandler.contentRight(), mBarRect.bottom, mShadowPaint);
            }
            mRenderPaint.setColor(dataSet.getColor(j));
            c.drawRect(mBarRect, mRenderPaint);
        }
    }

    /**
     * The bounds in pixels of entry e's bar: from value 0 to its value (scaled by the animation's
     * phaseY) left to right, and the data's bar width (x units) around its x, bottom to top.
     */
    protected void prepareBarRect(BarEntry e, RectF out) {
        float half = mChart.getBarData().getBarWidth() / 2f;
        float base = mViewPortHandler.valueToPixel(0f);
        float end = base + (mViewPortHandler.valueToPixel(e.getY()) - base) * mAnimator.getPhaseY();
        out.set(Math.min(base, end), mViewPortHandler.categoryToPixel(e.getX() + half),
                Math.max(base, end), mViewPortHandler.categoryToPixel(e.getX() - half));
    }

    /** Writes each entry's value (its data set's formatter) right of its bar, or inside its end. */
    public void drawValues(Canvas c) {
        BarData data = mChart.getBarData();
        if (data == null) return;
        float gap = dp(4f);
        for (int i = 0; i < data.getDataSetCount(); i++) {
            IBarDataSet set = data.getDataSetByIndex(i);
            if (!set.isDrawValuesEnabled()) continue;
            mValuePaint.setColor(set.getValueTextColor());
            mValuePaint.setTextSize(dp(set.getValueTextSize()));
            for (int j = 0; j < set.getEntryCount(); j++) {
                BarEntry e = set.getEntryForIndex(j);
                prepareBarRect(e, mBarRect);
                String text = set.getValueFormatter().getFormattedValue(e.getY());
                float x = mChart.isDrawValueAboveBar() ? mBarRect.right + gap : mBarRect.right - gap - mValuePaint.measureText(text);
                c.drawText(text, x, mBarRect.centerY() + mValuePaint.getTextSize() / 3f, mValuePaint);
            }
        }
    }

    protected static float dp(float value) {
        return value * Resources.getSystem().getDisplayMetrics().density;
    }
}
