/*
 * The constructor keeps nothing from the context, so an instance holds no state.
 */
package com.android.tiantianhaokan.util;

import android.content.Context;

/**
 * Video thumbnail loader. The thumbnails themselves are drawn by ResourceUtil.loadVideoScreenshot.
 */
public class VideoThumbLoader {

    public VideoThumbLoader(Context context) {
    }
}
