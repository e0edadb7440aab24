// Stand-in for MPAndroidChart: the slices of a pie chart.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.utils.MPPointF;
import java.util.List;

public class PieDataSet extends DataSet<PieEntry> {

    private float mSliceSpace;
    private MPPointF mIconsOffset = new MPPointF(0f, 0f);
    private float mSelectionShift = 18f;

    public PieDataSet(List<PieEntry> entries, String label) {
        super(entries, label);
    }

    /** Kept; the stand-in draws slices without gaps. */
    public float getSliceSpace() {
        return mSliceSpace;
    }

    public void setSliceSpace(float dp) {
        mSliceSpace = dp;
    }

    /** Kept; the stand-in draws no icons. */
    public MPPointF getIconsOffset() {
        return mIconsOffset;
    }

    public void setIconsOffset(MPPointF offset) {
        mIconsOffset = offset;
    }

    /** Kept; the stand-in highlights nothing. */
    public float getSelectionShift() {
        return mSelectionShift;
    }

    public void setSelectionShift(float dp) {
        mSelectionShift = dp;
    }
}
