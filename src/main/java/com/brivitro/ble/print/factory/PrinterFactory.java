/*
 * Picks a printer class by searching the device name for fixed substrings and returns a new
 * instance of it, or null when the name is empty or matches nothing. Both methods are synchronized
 * on the class.
 */
package com.brivitro.ble.print.factory;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.text.TextUtils;

import com.jq.android.jqprinter.ZTO_JQ_Printer;
import com.qr.print.QRPrinter;
import com.brivitro.printer.ZTOPrinter;

import demo_ad_sdk.ZTOPrint;

import ixlavik.cpcl.zkBluetoothPrinter;

/**
 * 用于创建打印机。
 */
public class PrinterFactory {


    /**
     * A device with no name yields null before any matching starts.
     */
    public static synchronized ZTOPrinter getPrinter(BluetoothDevice device, Context context) {
        if (device == null) {
            return null;
        }

        String name = device.getName();

        if (TextUtils.isEmpty(name)) {
            return null;
        }

        return getPrinter(name, context);

    }


    public static synchronized ZTOPrinter getPrinter(String name, Context context) {

        if (TextUtils.isEmpty(name)) {
            return null;
        }

        // The checks are case-sensitive and run in this order, so the first match wins. For
        // example, "QR-HM" gives a QRPrinter and "XT-HM" gives a zkBluetoothPrinter.
        if (name.contains("QR")) {
            return new QRPrinter(context);
        } else if (name.contains("ZK") || name.contains("ZTO") || name.contains("XT")) {
            return new zkBluetoothPrinter();
        } else if (name.contains("HM")) {
            return new ZTOPrint(context);
        } else if (name.contains("JLP")) {
            return new ZTO_JQ_Printer(context);
        } else {
            return null;
        }
    }

}
