// Stand-in for MPAndroidChart: a bar data set as the bar chart and its renderer read it.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.BarEntry;

public interface IBarDataSet extends IDataSet {

    @Override
    BarEntry getEntryForIndex(int index);

    int getBarShadowColor();
}
