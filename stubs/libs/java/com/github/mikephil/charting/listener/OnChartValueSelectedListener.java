// Stand-in for MPAndroidChart 3.0.x (com.github.mikephil.charting), a small working replacement:
// told which entry the user touched.
package com.github.mikephil.charting.listener;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

public interface OnChartValueSelectedListener {

    void onValueSelected(Entry e, Highlight h);

    void onNothingSelected();
}
