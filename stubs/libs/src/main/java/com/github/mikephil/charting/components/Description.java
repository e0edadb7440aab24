// Stand-in for MPAndroidChart: the chart description (the app only turns it off; never drawn).
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
}
