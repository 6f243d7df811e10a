// Stand-in for the JPush push SDK (cn.jpush.android.api.JPushInterface): a plain stand-in of a
// push service that lets the app run. It connects to no push server, so no registration id is
// ever assigned.
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {

    public static void setDebugMode(boolean debug) {
    }

    /**
     * Does nothing here, while the real SDK's init starts its push service and registration.
     */
    public static void init(Context context) {
    }

    /** Without a push server there is no registration, so the id is empty. */
    public static String getRegistrationID(Context context) {
        return "";
    }
}
