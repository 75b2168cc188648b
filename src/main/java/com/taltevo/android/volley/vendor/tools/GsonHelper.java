/*
 * Wraps one shared Gson instance that turns JSON into objects of a given class and turns objects
 * back into JSON.
 */
package com.taltevo.android.volley.vendor.tools;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

public class GsonHelper {

    private static final Gson sGson = new Gson();

    /** Null for null or malformed JSON. */
    public static <T> T fromJson(String json, Class<T> clazz) {
        if (json == null) {
            return null;
        }
        try {
            return sGson.fromJson(json, clazz);
        } catch (JsonSyntaxException e) {
            // Malformed input yields null, just as null input does, so callers handle both cases
            // the same way.
            return null;
        }
    }

    public static String toJson(Object object) {
        return sGson.toJson(object);
    }
}
