// Stand-in for the HM printer vendor's driver (vendor library, not served): CPCL pages over RFCOMM.
package demo_ad_sdk;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;

import com.brivitro.printer.DeviceInfo;
import com.brivitro.printer.ZTOPrinter;
import com.brivitro.printer.listener.ConnectListener;
import com.brivitro.printer.listener.PrintListener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.UUID;

/**
 * Draw calls build one CPCL page (text in GBK); print sends it, then asks the printer's status
 * (1B 68: 0 ready, 2 or 3 no paper, 4 to 6 lid open).
 */
public class ZTOPrint implements ZTOPrinter {

    private static final String TAG = "ZTOPrint";
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    private static final Charset GBK = Charset.forName("GBK");

    private static final int ERROR_DISCONNECT = -1;
    private static final int ERROR_OPENED_LID = -2;
    private static final int ERROR_LACK_PAPER = -3;
    private static final int ERROR_UNKNOWN = -6;
    private static final int STATUS_TIMEOUT_MS = 3000;

    private final DeviceInfo deviceInfo = new DeviceInfo();
    private ConnectListener connectListener;
    private BluetoothSocket socket;
    private InputStream in;
    private OutputStream out;

    private String pageHeader = "";
    private final ByteArrayOutputStream page = new ByteArrayOutputStream();

    public ZTOPrint(Context context) {
    }

    @Override
    public void init(ConnectListener listener) {
        connectListener = listener;
    }

    @Override
    public void connect(String mac, int timeoutMillis) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || !BluetoothAdapter.checkBluetoothAddress(mac)) {
            connectError("invalid address");
            return;
        }
        connect(adapter.getRemoteDevice(mac), timeoutMillis);
    }

    @Override
    public void connect(BluetoothDevice device, int timeoutMillis) {
        if (device == null) {
            connectError("device is null");
            return;
        }
        close();
        try {
            socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
            socket.connect();
            in = socket.getInputStream();
            out = socket.getOutputStream();
        } catch (IOException e) {
            Log.e(TAG, "connect failed", e);
            close();
            connectError("connect exception");
            return;
        }
        deviceInfo.setSocket(socket);
        deviceInfo.setMac(device.getAddress());
        deviceInfo.setCompanyName("HM");
        deviceInfo.setDeviceVersion(device.getName());
        if (connectListener != null) {
            connectListener.onSuccess(deviceInfo);
        }
    }

    private void connectError(String message) {
        if (connectListener != null) {
            connectListener.onError(ERROR_DISCONNECT, message);
        }
    }

    private void close() {
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                Log.e(TAG, "close failed", e);
            }
        }
        socket = null;
        in = null;
        out = null;
        deviceInfo.setSocket(null);
    }

    @Override
    public void disConnect(int timeoutMillis) {
        close();
    }

    @Override
    public DeviceInfo getDevice() {
        return socket != null && socket.isConnected() ? deviceInfo : null;
    }

    @Override
    public void setDeviceName(String name) {
    }

    @Override
    public void setPageSize(int width, int height) {
        pageHeader = "! 0 200 200 " + height + " 1\r\nPAGE-WIDTH " + width + "\r\n";
        page.reset();
    }

    @Override
    public void cleanCache() {
        page.reset();
    }

    private void add(String command) {
        byte[] bytes = command.getBytes(GBK);
        page.write(bytes, 0, bytes.length);
    }

    private static int textWidth(String text, int textSize) {
        return text.getBytes(GBK).length * textSize / 2;
    }

    @Override
    public void drawLine(int width, int startX, int startY, int endX, int endY, boolean fullLine) {
        add("LINE " + startX + " " + startY + " " + endX + " " + endY + " " + width + "\r\n");
    }

    @Override
    public void drawText(int x, int y, String text, int textSize, int rotation, int bold, boolean italic, boolean underline) {
        // 16 dots: font 55; 24: font 24; 32: font 4; twice those from 48 up
        int font = textSize < 20 ? 55 : textSize < 32 ? 24 : 4;
        int mag = textSize >= 48 ? 2 : 1;
        String command = rotation == 90 ? "TEXT90 " : rotation == 180 ? "TEXT180 " : rotation == 270 ? "TEXT270 " : "TEXT ";
        add("SETBOLD " + (bold != 0 ? 1 : 0) + "\r\n");
        add(underline ? "UNDERLINE ON\r\n" : "UNDERLINE OFF\r\n");
        add("SETMAG " + mag + " " + mag + "\r\n");
        add(command + font + " 0 " + x + " " + y + " " + text + "\r\n");
        add("SETMAG 1 1\r\n");
    }

    @Override
    public void drawTextForCenter(int x1, int y1, int x2, int y2, String text, int textSize, int bold, boolean italic, boolean underline, boolean singleLine) {
        if (singleLine) {
            int width = textWidth(text, textSize);
            if (x2 - x1 > width) {
                x1 += (x2 - x1 - width) / 2;
            }
            y1 += (y2 - y1 - textSize) / 2;
        }
        drawText(x1, y1, text, textSize, 0, bold, italic, underline);
    }

    @Override
    public void drawTextLineFeed(int x1, int y1, int x2, int y2, String text, int textSize, int bold, boolean italic, boolean underline) {
        int y = y1;
        int start = 0;
        while (start < text.length() && y + textSize <= y2) {
            int end = start + 1;
            while (end < text.length() && textWidth(text.substring(start, end + 1), textSize) <= x2 - x1) {
                end++;
            }
            drawText(x1, y, text.substring(start, end), textSize, 0, bold, italic, underline);
            start = end;
            y += textSize + 4;
        }
    }

    @Override
    public void drawBarCode(int x, int y, String text, int type, int rotation, int lineWidth, int height) {
        String command = rotation == 90 || rotation == 270 ? "VBARCODE " : "BARCODE ";
        add(command + (type == 1 ? "39" : "128") + " " + lineWidth + " 1 " + height + " " + x + " " + y + " " + text + "\r\n");
    }

    @Override
    public void drawWatermarks(int x, int y, String text, int textSize, int rotation, int reverse) {
        drawText(x, y, text, textSize, rotation, 0, false, false);
        if (reverse != 0) {
            add("INVERSE-LINE " + x + " " + y + " " + (x + textWidth(text, textSize)) + " " + y + " " + textSize + "\r\n");
        }
    }

    @Override
    public void drawBitmap(int x, int y, Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int rowBytes = (width + 7) / 8;
        StringBuilder hex = new StringBuilder();
        for (int row = 0; row < height; row++) {
            for (int b = 0; b < rowBytes; b++) {
                int bits = 0;
                for (int i = 0; i < 8; i++) {
                    int col = b * 8 + i;
                    if (col < width) {
                        int c = bitmap.getPixel(col, row);
                        if (Color.alpha(c) > 127 && (Color.red(c) + Color.green(c) + Color.blue(c)) / 3 < 128) {
                            bits |= 0x80 >> i;
                        }
                    }
                }
                hex.append(String.format("%02X", bits));
            }
        }
        add("EG " + rowBytes + " " + height + " " + x + " " + y + " " + hex + "\r\n");
    }

    @Override
    public void print(PrintListener listener, int mode) {
        if (out == null) {
            listener.onError(ERROR_DISCONNECT, "ERROR_DISCONNECT");
            return;
        }
        try {
            while (in.available() > 0) {
                in.skip(in.available());
            }
            ByteArrayOutputStream job = new ByteArrayOutputStream();
            job.write(pageHeader.getBytes(GBK));
            page.writeTo(job);
            job.write("FORM\r\nPRINT\r\n".getBytes(GBK));
            out.write(job.toByteArray());
            page.reset();
            out.write(new byte[]{0x1B, 0x68});
            out.flush();
            int status = readStatus();
            if (status < 0) {
                listener.onError(ERROR_UNKNOWN, "ERROR_UNKNOWN");
            } else if (status == 2 || status == 3) {
                listener.onError(ERROR_LACK_PAPER, "ERROR_LACK_PAPER");
            } else if (status >= 4 && status <= 6) {
                listener.onError(ERROR_OPENED_LID, "ERROR_OPENED_LID");
            } else {
                listener.onSuccess();
            }
        } catch (IOException e) {
            Log.e(TAG, "print failed", e);
            close();
            listener.onError(ERROR_DISCONNECT, "ERROR_DISCONNECT");
        }
    }

    /** The status byte, or -1 when none comes within STATUS_TIMEOUT_MS. */
    private int readStatus() throws IOException {
        for (int waited = 0; waited < STATUS_TIMEOUT_MS; waited += 10) {
            if (in.available() > 0) {
                return in.read() & 0xFF;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return -1;
            }
        }
        return -1;
    }
}
