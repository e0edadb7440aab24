// Stand-in for MPAndroidChart: one horizontal bar per entry, its x-axis label (the x axis's
// formatter) at the left and its value (the data set's formatter) by the bar. The bars and values
// are drawn by the renderer, which the app may replace with setRenderer.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.dataprovider.BarDataProvider;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.renderer.HorizontalBarChartRenderer;

public class HorizontalBarChart extends Chart<BarData> implements BarDataProvider {

    private final XAxis mXAxis = new XAxis();
    private final YAxis mAxisLeft = new YAxis();
    private final YAxis mAxisRight = new YAxis();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mMeasurePaint = new Paint();
    private HorizontalBarChartRenderer mRenderer;
    private boolean mDrawBarShadow;
    private boolean mDrawValueAboveBar = true;

    public HorizontalBarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRenderer = new HorizontalBarChartRenderer(this, mAnimator, mViewPortHandler);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mData == null) return;
        RectF area = getDrawArea();
        float gap = dp(4f);
        mPaint.setTextSize(dp(mXAxis.getTextSize()));
        mPaint.setColor(mXAxis.getTextColor());
        float labelWidth = 0f, valueWidth = 0f;
        for (IBarDataSet set : mData.getDataSets()) {
            for (int j = 0; j < set.getEntryCount(); j++) {
                BarEntry e = set.getEntryForIndex(j);
                if (mXAxis.isEnabled()) labelWidth = Math.max(labelWidth, mPaint.measureText(xLabel(e.getX())));
                if (mDrawValueAboveBar && set.isDrawValuesEnabled()) {
                    mMeasurePaint.setTextSize(dp(set.getValueTextSize()));
                    valueWidth = Math.max(valueWidth, mMeasurePaint.measureText(set.getValueFormatter().getFormattedValue(e.getY())));
                }
            }
        }
        area.left += labelWidth + gap;
        area.right -= valueWidth + gap;
        float half = mData.getBarWidth() / 2f;
        mViewPortHandler.setContent(area, mData.getXMin() - half, mData.getXMax() + half,
                Math.min(mAxisLeft.getAxisMinimum(), mData.getYMin()), mData.getYMax());
        if (mXAxis.isEnabled()) {
            mPaint.setTextAlign(Paint.Align.RIGHT);
            for (IBarDataSet set : mData.getDataSets()) {
                for (int j = 0; j < set.getEntryCount(); j++) {
                    float x = set.getEntryForIndex(j).getX();
                    canvas.drawText(xLabel(x), area.left - gap, mViewPortHandler.categoryToPixel(x) + mPaint.getTextSize() / 3f, mPaint);
                }
            }
            if (mXAxis.isDrawAxisLineEnabled()) canvas.drawLine(area.left, area.top, area.left, area.bottom, mPaint);
        }
        mRenderer.drawData(canvas);
        mRenderer.drawValues(canvas);
    }

    private String xLabel(float x) {
        return mXAxis.getValueFormatter() != null ? mXAxis.getValueFormatter().getFormattedValue(x) : String.valueOf(x);
    }

    @Override
    public BarData getBarData() {
        return mData;
    }

    public HorizontalBarChartRenderer getRenderer() {
        return mRenderer;
    }

    public void setRenderer(HorizontalBarChartRenderer renderer) {
        mRenderer = renderer;
        invalidate();
    }

    @Override
    public boolean isDrawBarShadowEnabled() {
        return mDrawBarShadow;
    }

    public void setDrawBarShadow(boolean enabled) {
        mDrawBarShadow = enabled;
        invalidate();
    }

    @Override
    public boolean isDrawValueAboveBar() {
        return mDrawValueAboveBar;
    }

    public void setDrawValueAboveBar(boolean enabled) {
        mDrawValueAboveBar = enabled;
        invalidate();
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    /** Its minimum is where the bars start (when below the data's least value). */
    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    /** Kept; the stand-in draws no value axis. */
    public YAxis getAxisRight() {
        return mAxisRight;
    }

    /** The stand-in writes every value; accepted and ignored. */
    public void setMaxVisibleValueCount(int count) {
    }

    /** The stand-in handles no touch; accepted and ignored. */
    public void setPinchZoom(boolean enabled) {
    }

    /** The stand-in draws no grid background; accepted and ignored. */
    public void setDrawGridBackground(boolean enabled) {
    }

    /** The stand-in always fits the bars to the view; accepted and ignored. */
    public void setFitBars(boolean enabled) {
    }
}
