/*
 * Callers call init with a listener, then connect; the outcome comes back through that listener,
 * not as a return value. Each page follows setPageSize, the draw calls, then print, whose result
 * arrives through a PrintListener. The default methods let a driver skip features: alpha and the
 * big-bitmap size are dropped, and QR codes print nothing unless overridden.
 */
package com.brivitro.printer;

import android.bluetooth.BluetoothDevice;
import android.graphics.Bitmap;

import com.brivitro.printer.listener.ConnectListener;
import com.brivitro.printer.listener.PrintListener;

/**
 * One label printer driver. Coordinates are in dots; a page is set with setPageSize, drawn on, then
 * sent with print.
 */
public interface ZTOPrinter {

    void init(ConnectListener listener);

    void connect(BluetoothDevice device, int timeoutMillis);

    void connect(String mac, int timeoutMillis);

    void disConnect(int timeoutMillis);

    DeviceInfo getDevice();

    void setDeviceName(String name);

    void setPageSize(int width, int height);

    void cleanCache();

    void drawLine(int width, int startX, int startY, int endX, int endY, boolean fullLine);

    void drawText(int x, int y, String text, int textSize, int rotation, int bold, boolean italic, boolean underline);

    void drawTextForCenter(int x1, int y1, int x2, int y2, String text, int textSize, int bold, boolean italic, boolean underline, boolean singleLine);

    void drawTextLineFeed(int x1, int y1, int x2, int y2, String text, int textSize, int bold, boolean italic, boolean underline);

    void drawBarCode(int x, int y, String text, int type, int rotation, int lineWidth, int height);

    void drawWatermarks(int x, int y, String text, int textSize, int rotation, int reverse);

    /**
     * The default ignores alpha and draws as the six-argument form.
     */
    default void drawWatermarks(int x, int y, String text, int textSize, int rotation, int reverse, int alpha) {
        drawWatermarks(x, y, text, textSize, rotation, reverse);
    }

    void drawBitmap(int x, int y, Bitmap bitmap);

    /**
     * The default ignores width and height, so the bitmap prints at its own size.
     */
    default void drawBigBitmap(int x, int y, int width, int height, Bitmap bitmap) {
        drawBitmap(x, y, bitmap);
    }

    /**
     * Empty by default, so a driver that does not override it leaves no QR code on the page.
     */
    default void drawQrCode(int x, int y, String content, int codeVersion, int maxErrorLevel) {
    }

    /**
     * QRPrinter ignores mode and reports the printer's state through listener once per call.
     */
    void print(PrintListener listener, int mode);
}
