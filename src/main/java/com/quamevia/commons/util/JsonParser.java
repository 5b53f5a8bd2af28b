/*
 * One shared Gson instance handles every conversion, so fields map to JSON keys by their Java
 * names.
 */
package com.quamevia.commons.util;

import com.google.gson.Gson;

// JSON (de)serialisation of the platform's messages (Gson).
public class JsonParser {
    private static final Gson GSON = new Gson();

    public static <T> T fromJson(String json, Class<T> type) {
        return GSON.fromJson(json, type);
    }

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }
}
