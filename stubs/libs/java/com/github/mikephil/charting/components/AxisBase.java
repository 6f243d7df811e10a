// Stand-in for MPAndroidChart 3.0.x (com.github.mikephil.charting), a small working replacement:
// an axis: its value range (set by LineChart when drawing), what is drawn and how its labels
// are spaced and written.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.IAxisValueFormatter;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public abstract class AxisBase extends ComponentBase {

    public float mAxisMinimum, mAxisMaximum;
    public boolean mCustomAxisMin;
    public boolean mDrawAxisLine = true, mDrawGridLines = true, mDrawLabels = true;
    /** Smallest step between labels, 0 when not set. */
    public float mGranularity;
    public IAxisValueFormatter mValueFormatter;

    public void setAxisMinimum(float min) {
        mCustomAxisMin = true;
        mAxisMinimum = min;
    }

    public void setDrawAxisLine(boolean enabled) {
        mDrawAxisLine = enabled;
    }

    public void setDrawGridLines(boolean enabled) {
        mDrawGridLines = enabled;
    }

    public void setDrawLabels(boolean enabled) {
        mDrawLabels = enabled;
    }

    public void setGranularity(float granularity) {
        mGranularity = granularity;
    }

    public void setValueFormatter(IAxisValueFormatter formatter) {
        mValueFormatter = formatter;
    }

    /** Values from mAxisMinimum to mAxisMaximum to put labels at: about five round steps. */
    public List<Float> labelValues() {
        List<Float> values = new ArrayList<>();
        float range = mAxisMaximum - mAxisMinimum;
        if (!(range > 0)) {
            values.add(mAxisMinimum);
            return values;
        }
        double magnitude = Math.pow(10, Math.floor(Math.log10(range / 5)));
        double step = Math.ceil(range / 5 / magnitude) * magnitude;
        if (mGranularity > 0) {
            step = Math.max(mGranularity, Math.ceil(step / mGranularity) * mGranularity);
        }
        double first = Math.ceil(mAxisMinimum / step) * step;
        for (int i = 0; first + i * step <= mAxisMaximum + step / 1000; i++) {
            values.add((float) (first + i * step));
        }
        return values;
    }

    /** The label at value: from the value formatter, or the number itself. */
    public String label(float value) {
        if (mValueFormatter != null) {
            return mValueFormatter.getFormattedValue(value, this);
        }
        return new DecimalFormat("0.####").format(value);
    }
}
