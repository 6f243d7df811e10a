/*
 * Hands out one shared Gson, created lazily by the holder class on first use.
 */
package com.android.tiantianhaokan.util;

import com.google.gson.Gson;

public class GsonUtil {
    public static Gson getInstance()
    {
        return GsonHolder.gson;
    }
    private static class GsonHolder {

        static final Gson gson = new Gson();
    }
}
