// Stand-in for MPAndroidChart: entries with their colours and value-label style.
package com.github.mikephil.charting.data;

import android.graphics.Color;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import java.util.ArrayList;
import java.util.List;

public abstract class DataSet<E extends Entry> implements IDataSet {

    protected final List<E> mEntries;
    private List<Integer> mColors = new ArrayList<>();
    /**
     * The default writes String.valueOf(value), whereas MPAndroidChart's default data-set
     * formatter rounds to a fixed number of decimals.
     */
    private ValueFormatter mValueFormatter = new ValueFormatter() {
    };
    private int mValueTextColor = Color.BLACK;
    /**
     * Starts at 10 dp, whereas MPAndroidChart's data sets start at 17.
     */
    private float mValueTextSize = 10f;
    private boolean mDrawValues = true;

    /** The label is for a legend, which the stand-in does not draw. */
    public DataSet(List<E> entries, String label) {
        mEntries = entries != null ? entries : new ArrayList<>();
        mColors.add(Color.rgb(140, 234, 255));
    }

    @Override
    public int getEntryCount() {
        return mEntries.size();
    }

    @Override
    public E getEntryForIndex(int index) {
        return mEntries.get(index);
    }

    public int getColor() {
        return mColors.get(0);
    }

    @Override
    public int getColor(int index) {
        return mColors.get(index % mColors.size());
    }

    public void setColor(int color) {
        mColors = new ArrayList<>();
        mColors.add(color);
    }

    public List<Integer> getColors() {
        return mColors;
    }

    public void setColors(List<Integer> colors) {
        mColors = colors;
    }

    /** The stand-in draws no icons; accepted and ignored. */
    public void setDrawIcons(boolean enabled) {
    }

    @Override
    public ValueFormatter getValueFormatter() {
        return mValueFormatter;
    }

    @Override
    public void setValueFormatter(ValueFormatter formatter) {
        if (formatter != null) mValueFormatter = formatter;
    }

    @Override
    public int getValueTextColor() {
        return mValueTextColor;
    }

    @Override
    public void setValueTextColor(int color) {
        mValueTextColor = color;
    }

    @Override
    public float getValueTextSize() {
        return mValueTextSize;
    }

    @Override
    public void setValueTextSize(float dp) {
        mValueTextSize = dp;
    }

    @Override
    public boolean isDrawValuesEnabled() {
        return mDrawValues;
    }

    @Override
    public void setDrawValues(boolean enabled) {
        mDrawValues = enabled;
    }
}
