/*
 * Static device queries built on the Application held in Util.application: a device identifier,
 * network reachability, location-provider state, a jump to location settings and free heap size.
 * Each call reads the system services afresh, and the class keeps no state of its own. The
 * class-level SuppressLint silences lint permission warnings for calls such as getDeviceId and
 * getActiveNetworkInfo.
 */
package com.brivitro.framework.tools;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.io.UnsupportedEncodingException;
import java.util.UUID;

/**
 * 设备操作
 */
@SuppressLint("MissingPermission")
public class DeviceUtil {

    /**
     * 获取设备id
     *
     * @return
     */
    public static String getDeviceID() {
        // Util.application must be set before this runs.
        Application application = Util.application;
        TelephonyManager tm = (TelephonyManager) application
                .getSystemService(Context.TELEPHONY_SERVICE);

        UUID uuid = null;
        final String id = Settings.Secure.getString(
                application.getContentResolver(), Settings.Secure.ANDROID_ID);

        try {
            // When ANDROID_ID is missing or equals this constant, the ID is taken from the telephony
            // device ID instead. Either source goes through a name-based UUID, so the same input
            // gives the same string on every call.
            if (id != null && !"9774d56d682e549c".equals(id)) {
                // nameUUIDFromBytes builds a name-based (MD5) UUID from the UTF-8 bytes.
                uuid = UUID.nameUUIDFromBytes(id.getBytes("utf8"));
            } else {
                final String deviceId = tm.getDeviceId();
                // With no telephony device id, a random UUID is used, so this path gives a
                // different value on each call.
                uuid = (deviceId != null) ? UUID.nameUUIDFromBytes(deviceId
                        .getBytes("utf8")) : UUID.randomUUID();
            }
        } catch (UnsupportedEncodingException e) {
            // Rethrows the checked encoding exception as an unchecked one.
            throw new RuntimeException(e);
        }

        if (null == uuid) {
            return UuidUtil.getIdentity(application);
        } else {
            return uuid.toString();
        }
    }


    /**
     * 判断手机是否联网
     *
     * @return
     */
    public static boolean isOutOfCoverage() {
        Context context = Util.application.getApplicationContext();
        if (context != null) {
            ConnectivityManager manager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (manager != null) {
                NetworkInfo networkinfo = manager.getActiveNetworkInfo();
                // Returns false only when an active network is both available and connected. A
                // missing context, manager or active network gives true, so true means there is no
                // connectivity.
                if (networkinfo != null && networkinfo.isAvailable()
                        && networkinfo.isConnected()) {
                    return false;
                }

            }
        }
        return true;
    }


    /**
     * 跳转到gps设置页面
     */
    public static void launchGPSSetting(Activity activity) {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            // Falls back to the general settings screen; a failure there too is ignored.
            intent.setAction(Settings.ACTION_SETTINGS);
            try {
                activity.startActivity(intent);
            } catch (Exception e) {
            }
        }
    }

    /***
     * 判断GPS是否开启，返回true表示开启
     *
     * @param context
     * @return true 表示开启
     */
    public static boolean isGPSEnable(Context context) {
        LocationManager locationManager = (LocationManager) context
                .getSystemService(Context.LOCATION_SERVICE);
        boolean gps = locationManager
                .isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean network = locationManager
                .isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        // Location counts as on when either GPS or network positioning is enabled.
        return gps || network;
    }

    /**
     * 判断GPS是否打开
     *
     * @return
     */
    public static boolean isGpsEnable() {
        LocationManager locationManager = (LocationManager) Util.application
                .getApplicationContext().getSystemService(
                        Context.LOCATION_SERVICE);
        // Unlike isGPSEnable, only the GPS provider counts here.
        return locationManager
                .isProviderEnabled(LocationManager.GPS_PROVIDER);
    }


    /**
     * 获取可用内存
     *
     * @return 返回可用内存的兆数
     */
    public static long getFreeMemory() {
        long freeSize = Runtime.getRuntime().freeMemory();
        // Runtime.freeMemory is free space in this process's heap, not device RAM. Dividing by
        // 1024 twice gives whole megabytes, e.g. 5,767,168 bytes gives 5.
        freeSize = (int) freeSize / 1024 / 1024;
        return freeSize;
    }
}
