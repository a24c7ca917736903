/*
 * Reads the identity from private preferences and creates one only when the key is absent.
 */
package com.brivitro.framework.tools;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * 设备标识: 首次生成随机 UUID 并保存, 之后每次返回同一个
 */
public class UuidUtil {

    private static final String PREFS = "device_identity";
    private static final String KEY = "uuid";

    public static String getIdentity(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String identity = prefs.getString(KEY, null);
        if (identity == null) {
            identity = UUID.randomUUID().toString();
            // apply saves in the background; the new value is returned without waiting.
            prefs.edit().putString(KEY, identity).apply();
        }
        return identity;
    }
}
