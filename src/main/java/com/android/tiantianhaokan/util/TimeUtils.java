/*
 * Formats epoch milliseconds with a new SimpleDateFormat on each call, in the default locale and
 * time zone, so no formatter is shared between threads.
 */
package com.android.tiantianhaokan.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtils {

    /**
     * Formats a time in milliseconds with the given pattern, e.g. "MM-dd HH:mm".
     */
    public static String dateToString(long millis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }
}
