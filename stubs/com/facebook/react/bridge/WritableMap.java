// Stand-in for React Native's bridge (the host; no JVM runtime): a map handed to JS.
package com.facebook.react.bridge;

import java.util.HashMap;

public interface WritableMap {
    void putString(String key, String value);

    void putDouble(String key, double value);

    HashMap<String, Object> toHashMap();
}
