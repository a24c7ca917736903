// Stand-in for React Native's bridge (the host; no JVM runtime): a JS promise a native method settles.
package com.facebook.react.bridge;

public interface Promise {
    void resolve(Object value);

    void reject(String code, Throwable throwable);
}
