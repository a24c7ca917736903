package com.brivitro.bluetoothprint.templete.listener;

/**
 * Outcome of a printer connection; onError carries a code or a string resource id.
 */
public interface OnPrinterConnectListener {
    void onSuccess();

    void onError(int msg);
}
