// Stand-in for MPAndroidChart 3.0.x (com.github.mikephil.charting), a small working replacement:
// the points of one line and how it is drawn. The m-fields are read by LineChart.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.List;

public class LineDataSet {

    /**
     * The library's Mode also has STEPPED and HORIZONTAL_BEZIER.
     */
    public enum Mode {
        LINEAR, CUBIC_BEZIER
    }

    public final List<Entry> mEntries;
    public final String mLabel;
    public int mColor = Color.rgb(140, 234, 255), mCircleColor = mColor, mCircleHoleColor = Color.WHITE;
    public int mFillColor = mColor;
    /** In dp. */
    public float mLineWidth = 1f;
    public boolean mDrawFilled;
    public Mode mMode = Mode.LINEAR;

    public LineDataSet(List<Entry> yVals, String label) {
        mEntries = yVals;
        mLabel = label;
    }

    public void setColor(int color) {
        mColor = color;
    }

    public void setCircleColor(int color) {
        mCircleColor = color;
    }

    public void setCircleColorHole(int color) {
        mCircleHoleColor = color;
    }

    public void setMode(Mode mode) {
        mMode = mode;
    }

    /**
     * Stored as given, unlike the library, which caps the width at 10 dp and converts it to
     * pixels.
     */
    public void setLineWidth(float width) {
        mLineWidth = width;
    }

    public void setDrawFilled(boolean filled) {
        mDrawFilled = filled;
    }

    public void setFillColor(int color) {
        mFillColor = color;
    }
}
