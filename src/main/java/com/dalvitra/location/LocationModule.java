/*
 * React Native module named LocationManager with three calls. startLocation opens LocationActivity
 * after a short delay. setLocationPermission calls PermissionPageManagement.goToSetting.
 * gotoGoogleView opens navigation in the maps app, or that app's store page. LocationActivity
 * reads the static context set by the constructor to emit its events.
 */
package com.dalvitra.location;

import android.content.Intent;
import android.net.Uri;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

/**
 * 地址类
 * 用于和js进行交互
 */

public class LocationModule extends ReactContextBaseJavaModule {

    public static ReactApplicationContext reactApplicationContext;

    public LocationModule(ReactApplicationContext reactContext) {
        super(reactContext);
        reactApplicationContext = reactContext;
    }

    @ReactMethod
    public void startLocation() {
        //在新线程中延迟200ms后打开定位页面
        new Thread(() -> {
            try {
                // The 200 ms wait runs on its own thread, so the JavaScript call returns at once;
                // an interrupt skips the launch entirely.
                Thread.sleep(200);
                Intent intent = new Intent();
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setClass(reactApplicationContext, LocationActivity.class);
                reactApplicationContext.startActivity(intent);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }).start();
    }

    @ReactMethod
    public void setLocationPermission() {
        PermissionPageManagement.goToSetting(reactApplicationContext);
    }

    /**
     * 唤起地图
     *
     * @param lon 经度
     * @param lat 纬度
     */
    @ReactMethod
    public void gotoGoogleView(String lon, String lat) {
        // Latitude comes first in the query: for lon "2.35" and lat "48.85" the URI is
        // google.navigation:q=48.85,2.35.
        Uri uri = Uri.parse("google.navigation:q=" + lat + "," + lon);
        Intent it = new Intent(Intent.ACTION_VIEW, uri);
        it.setPackage("com.google.android.apps.maps");
        it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // When no installed activity handles the navigation intent, the store page for the maps
        // package opens instead.
        if (it.resolveActivity(reactApplicationContext.getPackageManager()) != null) {
            reactApplicationContext.startActivity(it);
        } else {
            Uri uri2 = Uri.parse("market://details?id=com.google.android.apps.maps");
            Intent it2 = new Intent(Intent.ACTION_VIEW, uri2);
            it2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            reactApplicationContext.startActivity(it2);
        }
    }


    @Override
    public String getName() {
        return "LocationManager";
    }


}
