/*
 * QRPrinter reports every connect failure here with code -1.
 */
package com.brivitro.printer.listener;

import com.brivitro.printer.DeviceInfo;

public interface ConnectListener {

    void onSuccess(DeviceInfo deviceInfo);

    void onError(int code, String message);
}
