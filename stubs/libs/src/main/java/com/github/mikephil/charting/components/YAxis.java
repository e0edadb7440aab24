// Stand-in for MPAndroidChart: the value axis (the app hides it and sets its minimum).
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
}
