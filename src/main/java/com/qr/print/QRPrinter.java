/*
 * Turns generic driver calls into QrPrinter calls: text sizes in dots become font numbers,
 * rotations become 0 to 3, and centring is worked out here. A successful connect fills the one
 * DeviceInfo and reports it to the ConnectListener given to init; results are dropped if init has
 * not run. print sends the page, reads one status and turns it into a code.
 */
package com.qr.print;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.graphics.Bitmap;

import com.brivitro.printer.DeviceInfo;
import com.brivitro.printer.ZTOPrinter;
import com.brivitro.printer.listener.ConnectListener;
import com.brivitro.printer.listener.PrintListener;

import java.nio.charset.Charset;

/**
 * ZTOPrinter over QrPrinter. QrPrinter writes each command as it is drawn, so a page starts with
 * setPageSize and ends with print.
 */
public class QRPrinter implements ZTOPrinter {

    /**
     * These values match the codes PrintException's comment lists; -6 covers any other state
     * string.
     */
    private static final int ERROR_DISCONNECT = -1;
    private static final int ERROR_OPENED_LID = -2;
    private static final int ERROR_LACK_PAPER = -3;
    private static final int ERROR_SUPERHEAT = -4;
    private static final int ERROR_LOW_BATTERY = -5;
    private static final int ERROR_UNKNOWN = -6;

    private final Context context;
    private final QrPrinter printer = new QrPrinter();
    /**
     * One instance is reused across connects, and each connect overwrites its fields.
     */
    private final DeviceInfo deviceInfo = new DeviceInfo();
    private ConnectListener connectListener;

    public QRPrinter(Context context) {
        this.context = context;
    }

    @Override
    public void init(ConnectListener listener) {
        connectListener = listener;
    }

    @Override
    public void connect(BluetoothDevice device, int timeoutMillis) {
        if (device == null) {
            // Every connect failure, including a null device or a bad address, is reported as -1.
            onConnectError("device is null");
            return;
        }
        connected(printer.connect(device, 0), device);
    }

    @Override
    public void connect(String mac, int timeoutMillis) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || !BluetoothAdapter.checkBluetoothAddress(mac)) {
            onConnectError("invalid address");
            return;
        }
        connected(printer.connectByAddress(mac, 0), adapter.getRemoteDevice(mac));
    }

    private void connected(boolean success, BluetoothDevice device) {
        if (!success) {
            onConnectError("connect fail");
            return;
        }
        // deviceVersion receives the device's Bluetooth name.
        deviceInfo.setSocket(printer.getSocket());
        deviceInfo.setMac(device.getAddress());
        deviceInfo.setCompanyName(printer.getPrinterType());
        deviceInfo.setDeviceVersion(device.getName());
        deviceInfo.setSdkVersion(QrPrinter.VERSION);
        if (connectListener != null) {
            connectListener.onSuccess(deviceInfo);
        }
    }

    private void onConnectError(String message) {
        if (connectListener != null) {
            connectListener.onError(ERROR_DISCONNECT, message);
        }
    }

    @Override
    public void disConnect(int timeoutMillis) {
        printer.checkConnection();
        // Only the socket is cleared; getDevice returns null once QrPrinter says it is not
        // connected.
        deviceInfo.setSocket(null);
    }

    @Override
    public DeviceInfo getDevice() {
        return printer.isConnected() ? deviceInfo : null;
    }

    @Override
    public void setDeviceName(String name) {
    }

    @Override
    public void setPageSize(int width, int height) {
        printer.beginPage(width, height);
    }

    @Override
    public void cleanCache() {
    }

    /** QrPrinter's font number for a text height in dots. */
    private static int fontSize(int textSize) {
        // Checked from the top down, and the font numbers are not in size order: 60 gives 9, 22
        // gives 8, and 10 gives 1.
        if (textSize >= 96) return 7;
        if (textSize >= 72) return 6;
        if (textSize >= 64) return 5;
        if (textSize >= 56) return 9;
        if (textSize >= 48) return 4;
        if (textSize >= 32) return 3;
        if (textSize >= 24) return 2;
        if (textSize >= 20) return 8;
        return 1;
    }

    /** 0, 90, 180, 270 degrees as QrPrinter's 0 to 3. */
    private static int mode(int rotation) {
        // 270 gives 3, 360 gives 0, and a rotation that is not a multiple of 90, such as 45,
        // rounds down (45 gives 0).
        return (rotation / 90) % 4;
    }

    @Override
    public void drawLine(int width, int startX, int startY, int endX, int endY, boolean fullLine) {
        printer.drawLine(width, startX, startY, endX, endY, fullLine);
    }

    @Override
    public void drawText(int x, int y, String text, int textSize, int rotation, int bold, boolean italic, boolean underline) {
        // Any nonzero bold becomes 1.
        printer.drawFontText(x, y, text, fontSize(textSize), mode(rotation), bold != 0 ? 1 : 0, false, underline);
    }

    @Override
    public void drawTextForCenter(int x1, int y1, int x2, int y2, String text, int textSize, int bold, boolean italic, boolean underline, boolean singleLine) {
        if (singleLine) {
            // Each GB2312 byte is taken as half textSize wide; for "AB中" at textSize 24 that is 4
            // bytes, so 48 dots. In a box from 0 to 200 by 0 to 40 this gives x1 = 76 and y1 = 8.
            int width = text.getBytes(Charset.forName("GB2312")).length * textSize / 2;
            // Text as wide as or wider than the box stays at x1; the vertical shift is still
            // applied and goes negative when textSize exceeds the box height.
            if (x2 - x1 > width) {
                x1 += (x2 - x1 - width) / 2;
            }
            y1 += (y2 - y1 - textSize) / 2;
        }
        // Centred text is always drawn unrotated.
        drawText(x1, y1, text, textSize, 0, bold, italic, underline);
    }

    @Override
    public void drawTextLineFeed(int x1, int y1, int x2, int y2, String text, int textSize, int bold, boolean italic, boolean underline) {
        // The box width x2 - x1 is passed through, and any nonzero bold becomes 1.
        printer.drawText(x1, y1, x2 - x1, 0, text, fontSize(textSize), 0, bold != 0 ? 1 : 0, underline, false);
    }

    @Override
    public void drawBarCode(int x, int y, String text, int type, int rotation, int lineWidth, int height) {
        // type 1 is Code 39 (QrPrinter's 0), anything else Code 128 (QrPrinter's 1)
        printer.drawBarcode(x, y, text, type == 1 ? 0 : 1, mode(rotation), lineWidth, height);
    }

    @Override
    public void drawWatermarks(int x, int y, String text, int textSize, int rotation, int reverse) {
        // Any nonzero reverse becomes true, in the slot where drawText passes false, and
        // watermarks are never bold.
        printer.drawFontText(x, y, text, fontSize(textSize), mode(rotation), 0, reverse != 0, false);
    }

    @Override
    public void drawBitmap(int x, int y, Bitmap bitmap) {
        // The bitmap is drawn at its own width and height.
        printer.drawBitmapLines(x, y, bitmap.getWidth(), bitmap.getHeight(), bitmap);
    }

    @Override
    public void print(PrintListener listener, int mode) {
        // Anything but exactly "Ok" counts as a lost link, and no status is then read.
        if (!"Ok".equals(printer.doPrint(0, 1))) {
            listener.onError(ERROR_DISCONNECT, "ERROR_DISCONNECT");
            return;
        }
        String status = printer.getPrinterStatus();
        switch (status) {
            // "Printing" counts as success because the page was accepted.
            case "OK":
            case "Printing":
                listener.onSuccess();
                break;
            case "NoPaper":
                listener.onError(ERROR_LACK_PAPER, "ERROR_LACK_PAPER");
                break;
            case "CoverOpened":
                listener.onError(ERROR_OPENED_LID, "ERROR_OPENED_LID");
                break;
            case "Overheat":
                listener.onError(ERROR_SUPERHEAT, "ERROR_SUPERHEAT");
                break;
            case "BatteryLow":
                listener.onError(ERROR_LOW_BATTERY, "ERROR_LOW_BATTERY");
                break;
            default:
                // An unknown state string becomes the error message.
                listener.onError(ERROR_UNKNOWN, status);
                break;
        }
    }
}
