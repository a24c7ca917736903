/*
 * Converts objects to and from JSON with one shared Gson instance.
 */
package com.brivitro.framework.tools;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * JSON 转换 (gson)
 */
public class JsonUtil {

    private static final Gson GSON = new Gson();

    public static String toJson(Object obj) {
        return GSON.toJson(obj);
    }

    public static <T> T fromJson(String json, Class<T> tClass) {
        return GSON.fromJson(json, tClass);
    }

    /**
     * JSON 数组转 List, 元素类型为 tClass
     */
    public static <T> ArrayList<T> toList(Class<T> tClass, String json) {
        // The element type is built at runtime so Gson makes tClass objects rather than generic
        // maps.
        return GSON.fromJson(json, TypeToken.getParameterized(ArrayList.class, tClass).getType());
    }
}
