/*
 * Process-wide singleton that connects to one printer device over Bluetooth and remembers it.
 * connectToDevice loads the saved device from DataManager or takes one given, starts a worker
 * thread, and connectToDevicedInThread either reuses the current link or registers a callback with
 * Bluetooth and calls connectSingle. On success the callback marks the link connected, hands the
 * MAC to PrinterManager, saves the device again and notifies the listener; on failure it notifies
 * with an error string id. The fields isConnected and mBlueToothInfo hold the state shared between
 * these steps.
 */
package com.brivitro.bluetoothprint.print.manager;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.brivitro.bluetooth.Bluetooth;
import com.brivitro.bluetooth.callback.ConnectCallback;
import com.brivitro.bluetooth.entity.ConnectInfo;
import com.brivitro.bluetooth.exception.ConnectException;
import com.brivitro.bluetoothprint.R;
import com.brivitro.bluetoothprint.print.model.BlueToothInfo;
import com.brivitro.bluetoothprint.printcenter.PrinterManager;
import com.brivitro.bluetoothprint.templete.listener.OnPrinterConnectListener;
import com.brivitro.framework.store.DataManager;

public class BluetoothManager {

    private static BluetoothManager mBluetoothManager = null;
    private BluetoothAdapter mBluetoothAdapter;
    private static Context mContext;
    public static final String KEY_BLUETOOTH_SHARE_NAME_ALL = "bluetoothDeviceingAll";
    public static final String KEY_BLUETOOTH_CONNECT = "bluetooth_connect";
    /**
     * Set to true only by a successful connect callback and cleared before each new attempt.
     */
    private boolean isConnected;
    private BlueToothInfo mBlueToothInfo;

    private BluetoothManager() {
        isConnected = false;
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    }

    /**
     * Only the application context is stored, and a null context keeps the one stored earlier.
     */
    public static BluetoothManager getInstance(Context context) {
        if (context != null) {
            mContext = context.getApplicationContext();
        }
        if (null == mBluetoothManager) {
            mBluetoothManager = new BluetoothManager();
        }
        return mBluetoothManager;
    }

    /**
     * The device is recorded when an attempt starts, so this may return a device whose connection
     * failed or is still pending.
     */
    public BlueToothInfo getmBlueToothInfo() {
        return mBlueToothInfo;
    }

    /**
     * 关闭蓝牙
     */
    public void closeBluetooth() {
        mBluetoothAdapter.disable();
    }

    /**
     * 判断蓝牙是否开启，开启返回true，未开启返回false
     */
    public boolean isOpen() {
        return mBluetoothAdapter.isEnabled();
    }

    /**
     * 打开蓝牙
     */
    public static void openBluetooth(Activity activity, int requestCode) {
        // Shows the system prompt to turn Bluetooth on; the answer arrives in the activity's
        // onActivityResult with requestCode.
        Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 蓝牙是否连接
     */
    public boolean isConnect() {
        // All three must hold: adapter enabled, this manager's flag set, and PrinterManager
        // reporting a connection.
        return mBluetoothAdapter.isEnabled() && isConnected && PrinterManager.getInstance().isConnected();
    }

    /**
     * 连接已保存的蓝牙设备
     */
    public void connectToDevice(Context context, OnPrinterConnectListener listener) {
        BlueToothInfo blueToothInfo = DataManager.getInstance().getObject(KEY_BLUETOOTH_CONNECT, BlueToothInfo.class);
        if (blueToothInfo != null) {
            connectToDevice(blueToothInfo, context, listener);
        } else {
            // A listener is told -1 when no device has been saved yet.
            listener.onError(-1);
        }
    }

    public synchronized void connectToDevice(BlueToothInfo blueToothInfo, final Context context, final OnPrinterConnectListener listener) {
        // The connection work runs on a new thread, so listener callbacks are not delivered on the
        // caller's thread.
        new Thread(() -> {
            BluetoothManager.this.connectToDevicedInThread(blueToothInfo,context,listener);
            Log.e("main", "run: mac地址==================" + blueToothInfo.getAddress());
        }).start();
    }


    public synchronized void connectToDevicedInThread(BlueToothInfo blueToothInfo, final Context context, final OnPrinterConnectListener listener){
        // Returns without calling the listener, so the caller gets no result for a missing device
        // or address.
        if (blueToothInfo == null || blueToothInfo.getAddress() == null) {
            return;
        }

        boolean isAdressSame = false;
        if (mBlueToothInfo != null && blueToothInfo.getAddress().equals(mBlueToothInfo.getAddress())) {
            isAdressSame = true;
        }

        // A new attempt is made unless the flag is set, the address matches the current device and
        // isConnect is true; for example the same address with the adapter turned off still
        // reconnects.
        if (!isConnected || !isAdressSame || !isConnect()) {

            mBlueToothInfo = blueToothInfo;
            // Cleared first so isConnect reports false while the attempt is in progress.
            isConnected = false;
            // The saved device is cleared before the attempt and stored again on success.
            DataManager.getInstance().putObject(KEY_BLUETOOTH_CONNECT, null);
            Bluetooth.getInstance().addConnectCallback(new ConnectCallback() {
                // Answers the outcome of its own attempt once, then leaves the registered callbacks.
                private boolean answered;

                @Override
                public void onConnectStart(String s) {
                    Log.i("mblue","connnect onConnectStart");
                }

                @Override
                public void onConnectSuccess(ConnectInfo connectInfo) {
                    if (answered) return;
                    answered = true;
                    Bluetooth.getInstance().removeConnectCallback(this);
                    isConnected = true;
                    Log.i("mblue","connnect success");
                    PrinterManager.getInstance().setMac(connectInfo.getMac());
                    DataManager.getInstance().putObject(KEY_BLUETOOTH_CONNECT, blueToothInfo);
                    listener.onSuccess();
                }

                @Override
                public void onConnectFail(ConnectException e) {
                    if (answered) return;
                    answered = true;
                    Bluetooth.getInstance().removeConnectCallback(this);
                    isConnected = false;
                    Log.i("mblue","connnect fail");
                    listener.onError(R.string.print_connect_fail);
                }

                @Override
                public void onDisConnect(String s) {
                    Log.i("mblue","connnect onDisConnect");
                }
            });
            // The result of this call arrives through the callback registered above.
            Bluetooth.getInstance().connectSingle(blueToothInfo.getAddress());
        } else {
            Log.i("zxa", "isAdressSame");
            // Reuse path: no new connection is made, PrinterManager is pointed at the address and
            // success is reported at once on the worker thread.
            PrinterManager.getInstance().setMac(blueToothInfo.getAddress());
            listener.onSuccess();
        }
    }

    /**
     * 生成补位空格
     */
    private String getStringNum(int strLength) {
        String blanks = "";
        // Builds 2 minus strLength spaces, never fewer than none: 0 gives two spaces, 1 gives one,
        // and 2 or more gives an empty string.
        for (int i = 1; i < 3 - strLength; i++) {
            blanks += " ";
        }
        return blanks;
    }

    public void disConnect() throws Exception {
    }
}
