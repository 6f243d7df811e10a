/*
 * Wraps the shared GsonUtil instance for both directions of JSON conversion. Callers cast the
 * Object result to the type they passed and must check it for null.
 */
package com.android.tiantianhaokan.util;

import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

/**
 * Gson helpers on the shared GsonUtil instance.
 */
public class ParseUtils {

    /**
     * Parses json into the given type. Null, empty or unparsable json gives null.
     */
    public static Object Gson2Object(String json, Type type) {
        // Blank input such as "  " returns null without calling Gson.
        if (json == null || json.trim().length() == 0) {
            return null;
        }
        try {
            return GsonUtil.getInstance().fromJson(json, type);
        } catch (JsonParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String Object2Json(Object object) {
        return GsonUtil.getInstance().toJson(object);
    }
}
