/*
 * Fetches one location fix, reports it to JavaScript, then closes. onCreate builds a LocationUtil
 * whose listener either emits getLocationDone with latitude and longitude as strings or emits
 * getLocationFailed, and then finishes. It next requests coarse and fine location permission and
 * starts the lookup when granted. If the location-settings dialog is shown, its result arrives in
 * onActivityResult and the lookup starts again. onDestroy removes the location updates.
 */
package com.dalvitra.location;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.tbruyelle.rxpermissions2.RxPermissions;

public class LocationActivity extends AppCompatActivity {

    private LocationUtil mLocationUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //初始化请求经纬度类
        mLocationUtil = new LocationUtil(this, new LocationUtil.OnLocationSuccessListener() {
            @Override
            public void onSuccess(double latitude, double longitude) {
                Log.e("main", "onCreate: ----------经纬度latitude=" + latitude + "   longitude=" + longitude);
                //定位结束，发送给js数据，并结束本页面
                WritableNativeMap writableMap = new WritableNativeMap();
                writableMap.putString("latitude", latitude + "");
                writableMap.putString("longitude", longitude + "");
                LocationModule.reactApplicationContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                        .emit("getLocationDone", writableMap);
                finish();
            }

            @Override
            public void onError() {
                //报错了，告知js
                LocationModule.reactApplicationContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                        .emit("getLocationFailed", "");
                finish();

            }
        });
        checkPermissions();
    }


    /**
     * 申请定位权限
     */
    private void checkPermissions() {
        //创建权限请求类
        RxPermissions rxPermissions = new RxPermissions(this);
        //请求定位权限
        rxPermissions.request(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION).subscribe(granted -> {
            // granted is true only when every requested permission was granted; otherwise
            // JavaScript gets getLocationFailed with an empty payload.
            if (granted) {
                mLocationUtil.startGoogleLocation();
            } else {
                LocationModule.reactApplicationContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                        .emit("getLocationFailed", "");
                finish();
            }
        });
    }


    @Override
    protected void onDestroy() {
        mLocationUtil.stopLocation();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 789 is the request code LocationUtil passes when showing the settings resolution. The
        // lookup restarts whatever the result code, which means a new settings check runs.
        if (requestCode == 789) {
            mLocationUtil.startGoogleLocation();
        }
    }


}
