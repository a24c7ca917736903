/*
 * Receives device-search state changes and each Bluetooth device found while searching.
 */
package com.brivitro.ble.print.listener;

import android.bluetooth.BluetoothDevice;

public interface SearchListener {
    void onStateChange(SearchState state);

    void onResult(BluetoothDevice bluetoothDevice);
}
