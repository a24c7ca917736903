// Stand-in for React Native's bridge (the host; no JVM runtime): marks an interface JS implements.
package com.facebook.react.bridge;

public interface JavaScriptModule {
}
