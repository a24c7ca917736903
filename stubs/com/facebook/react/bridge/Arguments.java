// Stand-in for React Native's bridge (the host; no JVM runtime): makes the maps handed to JS.
package com.facebook.react.bridge;

public class Arguments {
    public static WritableMap createMap() {
        return new WritableNativeMap();
    }
}
