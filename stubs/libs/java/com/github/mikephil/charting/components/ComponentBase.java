// Stand-in for MPAndroidChart 3.0.x (com.github.mikephil.charting), a small working replacement:
// what every chart part has: on/off and its text look. The m-fields are read by LineChart and
// its renderers.
package com.github.mikephil.charting.components;

import android.graphics.Color;
import android.graphics.Typeface;

import com.github.mikephil.charting.utils.Utils;

public abstract class ComponentBase {

    public boolean mEnabled = true;
    public int mTextColor = Color.BLACK;
    /** In pixels. */
    public float mTextSize = Utils.convertDpToPixel(10f);
    public Typeface mTypeface;

    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }

    public void setTextColor(int color) {
        mTextColor = color;
    }

    /** Size in dp. */
    public void setTextSize(float size) {
        // The size is not clamped here, while the library first limits it to between 6 and 24 dp.
        mTextSize = Utils.convertDpToPixel(size);
    }

    public float getTextSize() {
        return mTextSize;
    }

    public Typeface getTypeface() {
        return mTypeface;
    }
}
