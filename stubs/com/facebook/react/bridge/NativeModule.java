// Stand-in for React Native's bridge (the host; no JVM runtime): a native module, known to JS by its name.
package com.facebook.react.bridge;

public interface NativeModule {
    String getName();

    /** The host calls this when it tears the React instance down. */
    default void onCatalystInstanceDestroy() {
    }
}
