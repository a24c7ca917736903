/*
 * Wraps the fused location provider to obtain a single high-accuracy fix. startGoogleLocation
 * first checks the device location settings. On success it requests updates every second on the
 * main looper, and the callback passes the first non-null location to the listener and then
 * removes the updates. A resolvable settings failure opens the system dialog through the activity
 * with request code 789, and other ApiException failures call onError. The context must be an
 * Activity for that dialog.
 */
package com.dalvitra.location;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.SettingsClient;

public class LocationUtil {

    private final FusedLocationProviderClient mFusedLocationClient;
    /**
     * The settings check and the update request share this object, so both ask for the same
     * accuracy and interval.
     */
    private final LocationRequest mLocationRequest = new LocationRequest();
    private final Context mContext;
    private Location mLastLocation;
    private final OnLocationSuccessListener mOnLocationSuccessListener;

    /**
     * 初始化
     *
     * @param context                   一个是所在的activity
     * @param onLocationSuccessListener 一个是定位成功的监听
     */
    public LocationUtil(Context context, OnLocationSuccessListener onLocationSuccessListener) {
        mContext = context;
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        // Both intervals are 1000 ms, so updates arrive about once a second until the first fix
        // stops them.
        mLocationRequest.setInterval(1000);
        mLocationRequest.setFastestInterval(1000);
        mOnLocationSuccessListener = onLocationSuccessListener;
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(context);

    }


    /**
     * 开始定位，用于定位
     */
    public void startGoogleLocation() {
        mFusedLocationClient.getLastLocation().addOnSuccessListener(location -> mLastLocation = location);
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        builder.addLocationRequest(mLocationRequest);
        LocationSettingsRequest locationSettingsRequest = builder.build();
        SettingsClient settingsClient = LocationServices.getSettingsClient(mContext);
        //检测可不可以定位GPS
        settingsClient.checkLocationSettings(locationSettingsRequest)
                .addOnSuccessListener(locationSettingsResponse -> startLocationUpdates())//如果可以，开始更新
                .addOnFailureListener(e -> {
                    // Failures that are not an ApiException return without calling the listener.
                    if (!(e instanceof ApiException)) {
                        return;
                    }
                    int statusCode = ((ApiException) e).getStatusCode();
                    switch (statusCode) {
                        case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                            try {
                                //定位没打开，弹出gps开关的dialog页面
                                ResolvableApiException resolvable = (ResolvableApiException) e;
                                // Throws ClassCastException if the context is not an Activity.
                                // That, like a failed resolution, is caught below and reported
                                // through onError.
                                resolvable.startResolutionForResult((Activity) mContext, 789);
                            } catch (Exception e1) {
                                Log.e("main", "PendingIntent无法执行请求。");
                                mOnLocationSuccessListener.onError();
                            }
                            break;
                        default://其他情况，无法更改设置
                            String errorMessage = "无法更改设置";
                            Log.e("main", errorMessage);
                            mOnLocationSuccessListener.onError();
                            break;

                    }
                });

    }

    /**
     * Kept in a field so that stopLocation passes the same instance to removeLocationUpdates.
     */
    private final LocationCallback mLocationCallback = new LocationCallback() {
        @Override
        public void onLocationResult(LocationResult locationResult) {
            // A result with no last location is skipped, and updates continue until one arrives.
            if (locationResult.getLastLocation() != null) {
                mOnLocationSuccessListener.onSuccess(locationResult.getLastLocation().getLatitude(),
                        locationResult.getLastLocation().getLongitude());
                // Updates are removed right after reporting, so later fixes from this request are
                // not delivered.
                stopLocation();
            }
        }
    };

    private void startLocationUpdates() {
        mFusedLocationClient.requestLocationUpdates(mLocationRequest,
                mLocationCallback,
                Looper.getMainLooper());
    }


    /**
     * Ends the updates; the hosting activity calls this when it is destroyed.
     */
    void stopLocation() {
        // Runs both after the first fix and from the activity's onDestroy, so it can be called
        // twice for one lookup.
        mFusedLocationClient.removeLocationUpdates(mLocationCallback);
    }

    /**
     * Supplied by the caller. onSuccess receives latitude and longitude in degrees, and onError
     * gets no details.
     */
    interface OnLocationSuccessListener {

        void onSuccess(double latitude, double longitude);

        void onError();
    }


}
