// Stand-in for React Native's bridge (the host; no JVM runtime): an array handed to JS, kept in Java.
package com.facebook.react.bridge;

import java.util.ArrayList;

public class WritableNativeArray {
    private final ArrayList<Object> values = new ArrayList<>();

    public void pushString(String value) {
        values.add(value);
    }

    public ArrayList<Object> toArrayList() {
        return new ArrayList<>(values);
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
