// Stand-in for MPAndroidChart 3.0.x (com.github.mikephil.charting), a small working replacement:
// the horizontal axis.
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {

    /** Where the labels go; this stand-in draws them below the chart. */
    public enum XAxisPosition {
        BOTTOM
    }

    public void setPosition(XAxisPosition pos) {
    }
}
