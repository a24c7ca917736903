package com.brivitro.ble.print.listener;

/**
 * Reports Bluetooth on/off as a single boolean; true means Bluetooth is open.
 */
public interface BluetoothStateListener {
    /**
     * 回复蓝牙开启状态
     *
     * @param isOpen 是否处于打开
     *
     */
    void callback(boolean isOpen);
}
