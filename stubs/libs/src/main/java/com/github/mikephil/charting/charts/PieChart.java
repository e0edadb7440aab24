// Stand-in for MPAndroidChart: draws its data set as a plain pie (or ring, when the hole is on)
// in the set's colours, with the value labels when their colour is not transparent.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;

public class PieChart extends Chart<PieData> {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean mUsePercentValues;
    private boolean mDrawHole = true;
    private int mHoleColor = Color.WHITE;
    private float mHoleRadius = 50f;
    private float mTransparentCircleRadius = 55f;
    private float mRotationAngle = 270f;
    private boolean mRotationEnabled = true;
    private boolean mHighlightPerTapEnabled = true;
    private float mDragDecelerationFrictionCoef = 0.9f;

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mData == null) return;
        PieDataSet set = mData.getDataSet();
        float total = 0f;
        for (int i = 0; i < set.getEntryCount(); i++) total += set.getEntryForIndex(i).getY();
        if (total <= 0f) return;
        RectF area = getDrawArea();
        float radius = Math.min(area.width(), area.height()) / 2f;
        float cx = area.centerX(), cy = area.centerY();
        RectF oval = new RectF(cx - radius, cy - radius, cx + radius, cy + radius);
        float phase = mAnimator.getPhaseY();
        float angle = mRotationAngle;
        for (int i = 0; i < set.getEntryCount(); i++) {
            float sweep = set.getEntryForIndex(i).getY() / total * 360f * phase;
            mPaint.setColor(set.getColor(i));
            canvas.drawArc(oval, angle, sweep, true, mPaint);
            angle += sweep;
        }
        float holeRadius = mDrawHole ? radius * mHoleRadius / 100f : 0f;
        if (mDrawHole) {
            mPaint.setColor(mHoleColor);
            canvas.drawCircle(cx, cy, holeRadius, mPaint);
        }
        if (!set.isDrawValuesEnabled() || Color.alpha(set.getValueTextColor()) == 0) return;
        mPaint.setColor(set.getValueTextColor());
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setTextSize(dp(set.getValueTextSize()));
        angle = mRotationAngle;
        for (int i = 0; i < set.getEntryCount(); i++) {
            float value = set.getEntryForIndex(i).getY();
            float sweep = value / total * 360f * phase;
            double middle = Math.toRadians(angle + sweep / 2f);
            float r = (radius + holeRadius) / 2f;
            String text = set.getValueFormatter().getFormattedValue(mUsePercentValues ? value / total * 100f : value);
            if (value > 0f) canvas.drawText(text, cx + (float) (r * Math.cos(middle)), cy + (float) (r * Math.sin(middle)), mPaint);
            angle += sweep;
        }
    }

    public boolean isUsePercentValues() {
        return mUsePercentValues;
    }

    /** When on, the value labels get each slice's share of the total in percent. */
    public void setUsePercentValues(boolean enabled) {
        mUsePercentValues = enabled;
        invalidate();
    }

    public boolean isDrawHoleEnabled() {
        return mDrawHole;
    }

    public void setDrawHoleEnabled(boolean enabled) {
        mDrawHole = enabled;
        invalidate();
    }

    public void setHoleColor(int color) {
        mHoleColor = color;
        invalidate();
    }

    /** In percent of the pie radius. */
    public float getHoleRadius() {
        return mHoleRadius;
    }

    public void setHoleRadius(float percent) {
        mHoleRadius = percent;
        invalidate();
    }

    /** Kept; the stand-in draws no transparent circle. */
    public float getTransparentCircleRadius() {
        return mTransparentCircleRadius;
    }

    public void setTransparentCircleRadius(float percent) {
        mTransparentCircleRadius = percent;
    }

    /** The stand-in draws no transparent circle; accepted and ignored. */
    public void setTransparentCircleColor(int color) {
    }

    /** The stand-in draws no transparent circle; accepted and ignored. */
    public void setTransparentCircleAlpha(int alpha) {
    }

    /** The stand-in has no centre text; accepted and ignored. */
    public void setDrawCenterText(boolean enabled) {
    }

    /** In degrees, clockwise from 3 o'clock: where the first slice starts. */
    public float getRotationAngle() {
        return mRotationAngle;
    }

    public void setRotationAngle(float degrees) {
        mRotationAngle = degrees;
        invalidate();
    }

    /** Kept; the stand-in does not rotate by touch. */
    public boolean isRotationEnabled() {
        return mRotationEnabled;
    }

    public void setRotationEnabled(boolean enabled) {
        mRotationEnabled = enabled;
    }

    /** Kept; the stand-in highlights nothing. */
    public boolean isHighlightPerTapEnabled() {
        return mHighlightPerTapEnabled;
    }

    public void setHighlightPerTapEnabled(boolean enabled) {
        mHighlightPerTapEnabled = enabled;
    }

    /** Kept; the stand-in does not spin. */
    public float getDragDecelerationFrictionCoef() {
        return mDragDecelerationFrictionCoef;
    }

    public void setDragDecelerationFrictionCoef(float coef) {
        mDragDecelerationFrictionCoef = coef;
    }

    /** Pie entries carry no labels in this app; accepted and ignored. */
    public void setEntryLabelColor(int color) {
    }

    /** Pie entries carry no labels in this app; accepted and ignored. */
    public void setEntryLabelTextSize(float dp) {
    }

    /** Pie entries carry no labels in this app; accepted and ignored. */
    public void setDrawEntryLabels(boolean enabled) {
    }
}
