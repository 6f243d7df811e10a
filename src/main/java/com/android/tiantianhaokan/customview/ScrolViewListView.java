/*
 * Measures the list with an AT_MOST height of Integer.MAX_VALUE >> 2, the largest size a
 * MeasureSpec can carry, so all rows are measured and the list takes their full height.
 */
package com.android.tiantianhaokan.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A ListView that lays out all of its rows, for use inside a scroll view.
 */
public class ScrolViewListView extends ListView {

    public ScrolViewListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
