/*
 * Exposes a React Native module named FacebookLoginManager whose fbLogin method starts
 * FacebookLoginActivity. The constructor keeps the context in a static field, which each new
 * instance overwrites.
 */
package com.dalvitra.facebook;

import android.content.Intent;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

/**
 * fb登陆类
 * 用于和js交互
 */

public class FacebookLoginModule extends ReactContextBaseJavaModule {

    public static ReactApplicationContext reactApplicationContext;

    public FacebookLoginModule(ReactApplicationContext reactContext) {
        super(reactContext);
        reactApplicationContext = reactContext;
    }

    @ReactMethod
    public void fbLogin() {
        Intent intent = new Intent();
        // Starting an activity from a non-activity context such as this one needs the new-task
        // flag.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setClass(reactApplicationContext, FacebookLoginActivity.class);
        reactApplicationContext.startActivity(intent);
    }

    @Override
    public String getName() {
        return "FacebookLoginManager";
    }

}
