/*
 * Plain holder of what a driver learned on connecting, with no checks in its setters and every
 * field null until set. QRPrinter fills one instance on each successful connect, hands it to
 * ConnectListener.onSuccess, and clears only the socket on disConnect.
 */
package com.brivitro.printer;

import android.bluetooth.BluetoothSocket;

/**
 * What a driver knows of the printer it is connected to.
 */
public class DeviceInfo {
    /**
     * The live socket of the link, shared with whoever reads this object, and null once QRPrinter
     * has disconnected.
     */
    private BluetoothSocket socket;
    private String mac;
    /**
     * QRPrinter stores the value of QrPrinter.getPrinterType here.
     */
    private String companyName;
    /**
     * QRPrinter stores the device's Bluetooth name here.
     */
    private String deviceVersion;
    /**
     * QRPrinter never sets this or currentBattery, so both stay null with that driver.
     */
    private String firmwareVersion;
    private String sdkVersion;
    private String currentBattery;

    public BluetoothSocket getSocket() {
        return socket;
    }

    public void setSocket(BluetoothSocket socket) {
        this.socket = socket;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public String getDeviceVersion() {
        return deviceVersion;
    }

    public void setDeviceVersion(String deviceVersion) {
        this.deviceVersion = deviceVersion;
    }

    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    public void setFirmwareVersion(String firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
    }

    public String getSdkVersion() {
        return sdkVersion;
    }

    public void setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }

    public String getCurrentBattery() {
        return currentBattery;
    }

    public void setCurrentBattery(String currentBattery) {
        this.currentBattery = currentBattery;
    }
}
