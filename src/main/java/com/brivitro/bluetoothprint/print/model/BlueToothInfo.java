package com.brivitro.bluetoothprint.print.model;

import java.io.Serializable;

/**
 * A printer the screen lists: its Bluetooth name and MAC address. DataManager stores it as JSON.
 */
public class BlueToothInfo implements Serializable {
    private String name;
    private String address;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}
