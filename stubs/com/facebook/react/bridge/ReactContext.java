// Stand-in for React Native's bridge (the host; no JVM runtime): a real Context wrapper whose JS event emitter hands each event to the listener the host sets.
package com.facebook.react.bridge;

import android.content.Context;
import android.content.ContextWrapper;

import com.facebook.react.modules.core.DeviceEventManagerModule;

public class ReactContext extends ContextWrapper {
    /** The JS side: receives every event a native module emits. */
    public interface EventListener {
        void onEvent(String eventName, Object data);
    }

    private EventListener eventListener;

    public ReactContext(Context base) {
        super(base);
    }

    public void setEventListener(EventListener eventListener) {
        this.eventListener = eventListener;
    }

    /** Only the device event emitter is a JS module here. */
    public <T extends JavaScriptModule> T getJSModule(Class<T> moduleInterface) {
        DeviceEventManagerModule.RCTDeviceEventEmitter emitter = (eventName, data) -> {
            if (eventListener != null) {
                eventListener.onEvent(eventName, data);
            }
        };
        return moduleInterface.cast(emitter);
    }
}
