package ixlavik.cpcl;

import android.bluetooth.BluetoothDevice;

/**
 * The classic (EDR) Bluetooth device a link is made to.
 */
public class BluetoothEdrConfigBean {

    private final BluetoothDevice device;

    public BluetoothEdrConfigBean(BluetoothDevice device) {
        this.device = device;
    }

    public BluetoothDevice getDevice() {
        return device;
    }
}
