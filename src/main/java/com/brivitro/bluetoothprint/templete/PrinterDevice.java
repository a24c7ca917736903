/*
 * Holds one Bluetooth printer connection for the print templates. connect picks a ZTOPrinter from
 * PrinterFactory by device name, registers a ConnectListener through init, then runs
 * printer.connect on a new thread, so the caller returns at once. The callbacks and the thread's
 * catch block keep mConnected and printer in step and report to OnPrinterConnectListener with
 * string resource ids.
 */
package com.brivitro.bluetoothprint.templete;

import android.content.Context;
import android.util.Log;

import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.brivitro.ble.print.factory.PrinterFactory;
import com.brivitro.ble.print.listener.PrintResultListener;
import com.brivitro.bluetoothprint.PrintModule;
import com.brivitro.bluetoothprint.R;
import com.brivitro.bluetoothprint.templete.listener.OnPrinterConnectListener;
import com.brivitro.printer.DeviceInfo;
import com.brivitro.printer.ZTOPrinter;
import com.brivitro.printer.listener.ConnectListener;

public class PrinterDevice {
    protected static final String TAG = "PrinterDevice";
    private String deviceName;
    private String address;
    protected ZTOPrinter printer;
    /**
     * Set true only in the init callback's onSuccess, and reset on every failure path and in
     * disconnect, so printer can be non-null while this is still false during an attempt.
     */
    private boolean mConnected;

    public DeviceInfo getDeviceInfo(){
        if (printer != null){
            return printer.getDevice();
        }
        return null;
    }

    public ZTOPrinter getPrinter() {
        return printer;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getAddress() {
        return address;
    }

    /**
     * Name and address are stored even when the factory returns null; then the unsupported error
     * is reported synchronously and no thread starts.
     */
    public void connect(Context context, final String deviceName, final String address, final int connectTimeout, final OnPrinterConnectListener connectListener) {
        this.deviceName = deviceName;
        this.address = address;
        printer = PrinterFactory.getPrinter(deviceName, context);
        if (printer == null) {
            mConnected = false;
            connectListener.onError(R.string.print_device_unsupport);
            return;
        }
        printer.init(new ConnectListener() {
            @Override
            public void onSuccess(DeviceInfo device) {
                Log.d(TAG, "蓝牙打印机连接成功");
                mConnected = true;
                connectListener.onSuccess();
            }

            @Override
            public void onError(final int code, final String message) {
                Log.d(TAG, code + message);
                // Clearing printer makes a later print report print_device_unconnect; the
                // dismissDialog event reaches JavaScript before the listener hears the error.
                printer = null;
                mConnected = false;
                PrintModule.reactApplicationContext
                        .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                        .emit("dismissDialog", "");
                connectListener.onError(R.string.print_connect_fail);
            }
        });
        // An exception thrown by connect is caught here, clears printer and maps to
        // print_error_tip, not print_connect_fail.
        new Thread(new Runnable() {
            public void run() {
                try {
                    printer.connect(address, connectTimeout);
                } catch (Exception e) {
                    printer = null;
                    mConnected = false;
                    connectListener.onError(R.string.print_error_tip);
                }
            }
        }).start();
    }

    public void print(PrintTemplate printTemplate, Object object, final int connectTimeout, final PrintResultListener resultListener) {
        if (printer == null) {
            resultListener.onResult(false, R.string.print_device_unconnect, 0);
            return;
        }
        if (printTemplate == null) {
            resultListener.onResult(false, R.string.unknow_print_model, 0);
            return;
        }
        // The device is attached first because the template's setDevice reads the printer to
        // choose its layout offsets.
        printTemplate.setDevice(this);
        printTemplate.print(object, connectTimeout, resultListener, 0);
    }

    public void disconnect() {
        mConnected = false;
        if (printer != null) {
            printer.disConnect(0);
            printer = null;
        }
    }
    public boolean isConnected(){
        return mConnected;
    }
}
