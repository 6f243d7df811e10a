// Stand-in for MPAndroidChart 3.0.x (com.github.mikephil.charting), a small working replacement:
// the area of the chart that the data is drawn in, set by LineChart when drawing.
package com.github.mikephil.charting.utils;

import android.graphics.RectF;

public class ViewPortHandler {

    private final RectF mContentRect = new RectF();

    public RectF getContentRect() {
        return mContentRect;
    }
}
