// Stand-in for MPAndroidChart 3.0.x (com.github.mikephil.charting), a small working replacement:
// a point; as a label anchor, the share of the label's width and height left of and above it.
package com.github.mikephil.charting.utils;

public class MPPointF {

    public float x, y;

    public MPPointF(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
