/*
 * Adds nothing to JzvdStd; both constructors pass straight through, so the view can be built from
 * code or inflated from a layout.
 */
package com.android.tiantianhaokan.customview;

import android.content.Context;
import android.util.AttributeSet;

import cn.jzvd.JzvdStd;

/**
 * The app's video player view.
 */
public class MyJzvdStd extends JzvdStd {

    /** Used by the library when it builds the full-screen player. */
    public MyJzvdStd(Context context) {
        super(context);
    }

    public MyJzvdStd(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
