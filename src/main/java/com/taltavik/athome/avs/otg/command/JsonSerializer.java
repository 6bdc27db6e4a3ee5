/*
 * Shares one Gson instance among all callers. The two deSerialize overloads differ only in taking
 * a Class or a reflective Type; the Type form serves generic targets such as lists.
 */
package com.taltavik.athome.avs.otg.command;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/**
 * JSON to and from objects (gson). Bad JSON gives null.
 */
public class JsonSerializer {
    private static final Gson GSON = new Gson();

    public static String serialize(Object object) {
        return GSON.toJson(object);
    }

    public static <T> T deSerialize(String json, Class<T> clazz) {
        try {
            return GSON.fromJson(json, clazz);
        } catch (RuntimeException e) {
            return null;
        }
    }

    public static <T> T deSerialize(String json, Type type) {
        try {
            return GSON.fromJson(json, type);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
