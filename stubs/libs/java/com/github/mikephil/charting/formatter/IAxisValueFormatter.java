// Stand-in for MPAndroidChart 3.0.x (com.github.mikephil.charting), a small working replacement:
// writes the label of an axis value.
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.components.AxisBase;

public interface IAxisValueFormatter {
    String getFormattedValue(float value, AxisBase axis);
}
