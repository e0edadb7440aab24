// Stand-in for MPAndroidChart: the chart's content area (pixels) and the value ranges it shows,
// with the mapping from values to pixels that the bar renderer uses.
package com.github.mikephil.charting.utils;

import android.graphics.RectF;

public class ViewPortHandler {

    protected final RectF mContentRect = new RectF();
    private float mXMin, mXMax = 1f, mYMin, mYMax = 1f;

    /** Set by the chart before each draw. */
    public void setContent(RectF content, float xMin, float xMax, float yMin, float yMax) {
        mContentRect.set(content);
        mXMin = xMin;
        mXMax = xMax > xMin ? xMax : xMin + 1f;
        mYMin = yMin;
        mYMax = yMax > yMin ? yMax : yMin + 1f;
    }

    public RectF getContentRect() {
        return mContentRect;
    }

    public float contentLeft() {
        return mContentRect.left;
    }

    public float contentRight() {
        return mContentRect.right;
    }

    /** Horizontal bars: an entry's x (its category) runs from the bottom of the content upwards. */
    public float categoryToPixel(float x) {
        return mContentRect.bottom - (x - mXMin) / (mXMax - mXMin) * mContentRect.height();
    }

    /** Horizontal bars: an entry's y (its value) runs from the left of the content rightwards. */
    public float valueToPixel(float y) {
        return mContentRect.left + (y - mYMin) / (mYMax - mYMin) * mContentRect.width();
    }
}
