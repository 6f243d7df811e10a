/*
 * Holds the custom permission string that JPush messages use.
 */
package com.android.tiantianhaokan;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE = "com.android.tiantianhaokan.permission.JPUSH_MESSAGE";
    }
}
