/*
 * Shows a short toast on NesApplication's instance, so a callback can toast without holding an
 * activity and after the activity has closed.
 */
package com.android.tiantianhaokan.util;

import com.android.tiantianhaokan.NesApplication;

/**
 * Toasts through the application context, for callers that have no Context at hand.
 */
public class ApplicationUtil {

    public static void showToastInLogin(String msg) {
        ToastUtils.showToast(NesApplication.getInstance(), msg);
    }
}
