/*
 * Exposes a React Native module named Print whose methods either start printing or open the
 * Bluetooth pairing screen. print asks BluetoothManager whether Bluetooth is on and a device is
 * connected. If so, the job runs through PrintExpressManager on the "print" HandlerThread.
 * Otherwise JavaScript gets a dismissDialog event and BluetoothActivity is launched. The React
 * context sits in a static field that the posted task also reads, and the handler thread starts on
 * the first print and is quit when the React instance is destroyed.
 */
package com.brivitro.bluetoothprint;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.DisplayMetrics;
import android.util.Log;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.brivitro.bluetoothprint.print.activity.BluetoothActivity;
import com.brivitro.bluetoothprint.print.manager.BluetoothManager;
import com.brivitro.bluetoothprint.printcenter.PrintExpressManager;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class PrintModule extends ReactContextBaseJavaModule {

    /**
     * Set on every constructor call, so it holds the context of the most recently created module.
     */
    public static ReactApplicationContext reactApplicationContext;
    private HandlerThread thread = new HandlerThread("print");
    private Handler mHandler = null;


    private static final String DURATION_SHORT_KEY = "SHORT";
    private static final String DURATION_LONG_KEY = "LONG";

    private static final String E_LAYOUT_ERROR = "E_LAYOUT_ERROR";

    public PrintModule(ReactApplicationContext reactContext) {
        super(reactContext);
        reactApplicationContext = reactContext;
    }

    @Override
    public String getName() {
        return "Print";
    }

    @Override
    public Map<String, Object> getConstants() {
        final Map<String, Object> constants = new HashMap<>();
        // Exposed to JavaScript as Print.LONG = 1 and Print.SHORT = 0.
        constants.put(DURATION_LONG_KEY, 1);
        constants.put(DURATION_SHORT_KEY, 0);
        return constants;
    }

    /**
     * The print thread ends with the React instance that started it.
     */
    @Override
    public void onCatalystInstanceDestroy() {
        thread.quitSafely();
    }

    @ReactMethod
    public void print(final String lang, final String strObj, final String countryCode) {
        Log.i("zxa", "print: " + strObj);
        if (BluetoothManager.getInstance(getReactApplicationContext()).isOpen() &&
                BluetoothManager.getInstance(getReactApplicationContext()).isConnect()) {
            // The thread is started once, on the first print that finds a connected device. Later
            // calls reuse its handler, so print jobs run one after another in posting order.
            if (mHandler == null) {
                thread.start();
                mHandler = new Handler(thread.getLooper());
            }
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    PrintExpressManager instance = PrintExpressManager.getInstance();
                    instance.initIntentFilter(reactApplicationContext);
                    instance.print(lang, getReactApplicationContext(), strObj, countryCode);
                }
            });
        } else {
            // Without an open and connected adapter, JavaScript is told to dismiss its dialog, and
            // the pairing screen opens with the link4print extra and the language.
            reactApplicationContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit("dismissDialog", "");


            Intent intent = new Intent();
            intent.putExtra("link4print", "link4print");
            intent.putExtra("lang", lang);
            // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from the
            // application context rather than from an activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setClass(reactApplicationContext, BluetoothActivity.class);
            reactApplicationContext.startActivity(intent);
        }
    }

    /**
     * Picks the locale by substring. For example, "vi-VN" gives Vietnamese, "th" gives Thai, and
     * "en" falls through to Locale.CHINA. A string containing both "vi" and "th" gets Vietnamese
     * because that test runs first. lang must be non-null.
     */
    private void changeAppLanguage(String lang) {
        Log.i("zxa", "lang " + lang);

        Resources resources = reactApplicationContext.getResources();
        Configuration configuration = resources.getConfiguration();
        DisplayMetrics dm = resources.getDisplayMetrics();
        if (lang.contains("vi")) {
            configuration.locale = new Locale("vi", "VN");
        } else if (lang.contains("th")) {
            configuration.locale = new Locale("th", "TH");
        } else {
            configuration.locale = Locale.CHINA;
        }
        resources.updateConfiguration(configuration, dm);
        Log.i("zxa", "updateConfiguration " + lang);

    }

    @ReactMethod
    public void connectDevice(String lang) {
        // The locale is switched before the activity starts, so its resources load in the chosen
        // language.
        changeAppLanguage(lang);
        Log.i("zxa", "connectDevice: ");
        Intent intent = new Intent();
        intent.putExtra("lang", lang);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setClass(reactApplicationContext, BluetoothActivity.class);
        reactApplicationContext.startActivity(intent);
    }

    @ReactMethod
    public void measureLayout(int tag, int ancestorTag, Promise promise) {
        // Resolves with a map of fixed numbers whatever tags are passed; any exception rejects
        // with E_LAYOUT_ERROR.
        try {
            WritableMap map = Arguments.createMap();
            map.putDouble("relativeX", 1);
            map.putDouble("relativeY", 2);
            map.putDouble("relativeX", 3);
            map.putDouble("relativeX", 4);
            promise.resolve(map);
        } catch (Exception e) {
            promise.reject(E_LAYOUT_ERROR, e);
        }
    }
}
