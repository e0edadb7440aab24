// Stand-in for MPAndroidChart: the chart legend (the app only turns it off; never drawn).
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
}
