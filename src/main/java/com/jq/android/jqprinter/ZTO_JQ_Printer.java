/*
 * Drives a printer over a Bluetooth RFCOMM socket by turning page, text, line, barcode and bitmap
 * calls into binary commands written to the socket's output stream. A connect call opens the
 * socket on the caller's thread, marks the link up, then queries the firmware version, which gates
 * the watermark and device-name features. Drawing calls fill the shared 32-byte _cmd buffer with
 * little-endian 16-bit fields and send it, and text goes out GBK-encoded. print() then sends the
 * page and polls a status byte until printing ends or the time budget runs out. Errors go to the
 * ConnectListener given to init(), print outcomes to the PrintListener, and a broadcast receiver
 * tears the link down when the printer's ACL link drops.
 */
package com.jq.android.jqprinter;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.util.Log;

import com.brivitro.printer.DeviceInfo;
import com.brivitro.printer.ZTOPrinter;
import com.brivitro.printer.listener.ConnectListener;
import com.brivitro.printer.listener.PrintListener;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.UUID;

/**
 * Holds one connection at a time; isConnect gates every command, and commands must not be issued
 * from two threads at once because every builder shares _cmd.
 */
public class ZTO_JQ_Printer implements ZTOPrinter {
    /**
     * Set by either connect overload and nulled by disConnect; the broadcast receiver compares its
     * remote device to tell this printer's disconnect apart from other devices'.
     */
    private BluetoothSocket mySocket=null;
    /**
     * Static, so these streams are shared by every instance of the class; disConnect nulls them
     * after closing.
     */
    private static OutputStream   myOutStream= null;
    private static InputStream myInStream= null;

    /**
     * Set by init(); while it is null, errors are only logged or dropped.
     */
    private ConnectListener mConnectListener;
    /**
     * Carries the socket, MAC and version string handed to onSuccess and returned by getDevice.
     */
    private DeviceInfo mDevInfo;


    /**
     * Result codes passed to the listeners' onError; getPrinterState returns them too, plus the
     * positive STATE_PRINTING_UNMASK while the printer is busy.
     */
    private final int SUCCESS = 0;
    private final int ERROR_DISCONNECT = -1;
    private final int ERROR_OPENED_LID = -2;
    private final int ERROR_LACK_PAPER = -3;
    private final int ERROR_SUPERHEAT = -4;
    private final int ERROR_LOW_BATTERY = -5;
    private final int ERROR_UNKNOWN = -6;
    /**
     * Threshold in the packed form built by getPrintVersion, major*10000 + minor*100 + patch, so
     * 60003 corresponds to 6.0.3.
     */
    private final int MIN_FIRMWARE=60003;

    /**
     * Starts at 1, below MIN_FIRMWARE, so gated features stay off until getPrintVersion parses a
     * two- or three-part version.
     */
    private int printer_vesion=1;
    /**
     * Checked first by every public command and by SPPRead and SPPWrite; it becomes true only
     * after the socket and both streams are open.
     */
    private boolean isConnect = false;
    /**
     * Service UUID passed to createInsecureRfcommSocketToServiceRecord in both connect overloads.
     */
    private static final UUID SPP_UUID=UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    private String MSG_BT_UNCONNECT="";


    /**
     * Scratch buffer reused by every command builder; only the first len bytes given to SPPWrite
     * are sent, so stale bytes beyond that do not matter, and ImageSingle relies on fields it set
     * earlier staying put between chunks.
     */
    private byte[] _cmd = new byte[32];
    /**
     * Receives the five version bytes read by getPrintVersion.
     */
    private byte[] _read_cmd = new byte[32];
    /**
     * Message paired with the code from getPrinterState, which print() passes to onError.
     */
    private String errStr;


    /**
     * Replaced on each print() call and used only there.
     */
    private PrintListener mPrintListener;

    /**
     * Creates the DeviceInfo that later carries the socket and registers an ACL-disconnect
     * receiver on the given context, so a context is needed even before any connection exists.
     */
    public ZTO_JQ_Printer(Context conect) {
        mySocket=null;
        mDevInfo=new DeviceInfo();
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // Only the link to this printer's device counts; other devices come and go.
                if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action) && device != null && mySocket != null
                        && device.equals(mySocket.getRemoteDevice())) {
                    // disConnect returns at once and closes the streams after a one-second delay
                    // on its own thread, so this ERROR_UNKNOWN report reaches the listener before
                    // disConnect's own ERROR_DISCONNECT.
                    disConnect(1000);
                    if (null != mConnectListener) {
                        mConnectListener.onError(ERROR_UNKNOWN, "蓝牙断开连接");
                    }
                }
                Log.d("connect","onReceive: bt recevie msg");
            }
        };

        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        conect.registerReceiver(receiver, filter);
    }




    //读指定长度数据
    private boolean SPPReadTimeout(byte[] pData, int iDataLen, int timeout_ms) {
        // Reads exactly iDataLen bytes into pData from offset 0; getPrinterState uses it for the
        // two status bytes.
        return SPPRead(pData, 0, iDataLen, timeout_ms);
    }

    /**
     * Blocks until len bytes have arrived at pData from start, and returns false when the link is
     * down, on timeout or on an I/O error. A read may return fewer bytes than asked, so start and
     * len advance by each chunk; for example, asking for 5 bytes that arrive as 3 then 2 takes two
     * passes.
     */
    private boolean SPPRead(byte[] pData, int start, int len, int timeout_ms) {
        if (!isConnect) {
            Log.d("", MSG_BT_UNCONNECT);
            if(null != mConnectListener){
                mConnectListener.onError(ERROR_DISCONNECT,MSG_BT_UNCONNECT);
            }
            return false;
        }

        // too short or too long will be set to 200ms or 20000ms.
        if (timeout_ms < 200) {
            timeout_ms = 200;
        }

        if (timeout_ms > 20 * 1000) {
            timeout_ms = 20 * 1000;
        }

        int rx_len = 0;

        try {
            long st = SystemClock.elapsedRealtime();

            while (true) {

                // Receive data
                int iFeedback = myInStream.available();
                // Checking available() first keeps read() from blocking, so the timeout check
                // below still runs when no data comes.
                if (iFeedback > 0) {
                    rx_len = myInStream.read(pData, start, len);
                    start += rx_len;
                    len -= rx_len;
                }

                if (0 == len) {
                    break;
                }

                // Time out process
                long et = SystemClock.elapsedRealtime();
                // The deadline counts from the first poll, not from the last byte received, so a
                // slow trickle still fails after timeout_ms.
                if ((et - st) > timeout_ms) {
                     Log.e("", "read timeout");
                    if(null != mConnectListener){
                        mConnectListener.onError(ERROR_UNKNOWN,"read timeout");
                    }
                    return false;
                }

                Thread.sleep(20);
            }

            return true;
        } catch (Exception e) {
            Log.e("", "read exception");

            // A read failure tears the whole link down after a delay of the clamped timeout,
            // whereas a write failure only reports.
            disConnect(timeout_ms);
            if(null != mConnectListener){
                mConnectListener.onError(ERROR_UNKNOWN,"read exception");
            }
            return false;
        }
    }


    @Override
    public void init(ConnectListener listener) {
        // Only stores the listener; call it before connect so the connect outcome reaches it.
        mConnectListener = listener;

        return;
    }

    @Override
    public void connect(final String mac, final int overtime) {
        // A null MAC returns silently with no callback.
        if (null == mac) {
            return;
        }
        // The Runnable is executed with run(), not start(), so the whole connect, including
        // socket.connect() and the version query, blocks the caller's thread.
        Thread th= new Thread(new Runnable() {
            @Override
            public void run() {
                isConnect=false;
                BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                if (mBluetoothAdapter == null) {
                    Log.d("Bluetooth", "BluetoothAdapter miss");
                    if(null != mConnectListener){
                        mConnectListener.onError(ERROR_UNKNOWN,"BluetoothAdapter miss");
                    }
                    return;
                }

                // If bluetooth adapter is not on, open it.
                boolean initialState = mBluetoothAdapter.isEnabled();
                if (!initialState) {
                    // enable() only requests power-on; the loop below polls getState() every 200
                    // ms until STATE_ON or until overtime ms have passed.
                    mBluetoothAdapter.enable();
                }
                long st = SystemClock.elapsedRealtime();
                while (BluetoothAdapter.STATE_ON != mBluetoothAdapter.getState()) {
                    long et = SystemClock.elapsedRealtime();
                    if ((et - st) > overtime) {
                        Log.e("", "adapter state on timeout");

                        if(null != mConnectListener){
                            mConnectListener.onError(ERROR_UNKNOWN,"蓝牙打开超时");
                        }
                        return;
                    }

                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }


                try {
                    BluetoothDevice btdev = mBluetoothAdapter.getRemoteDevice(mac);
                    if (null == btdev) {
                        if(null != mConnectListener){
                            mConnectListener.onError(ERROR_UNKNOWN,"蓝牙打开失败");
                        }
                        return;
                    }
                    // The socket is stored in DeviceInfo first and read back, so mDevInfo and
                    // mySocket refer to the same socket.
                    mDevInfo.setSocket(btdev.createInsecureRfcommSocketToServiceRecord(SPP_UUID));
                    mySocket = mDevInfo.getSocket();

                    if (null == mySocket) {
                        if(null != mConnectListener){
                            mConnectListener.onError(ERROR_UNKNOWN,"Socketʧ null");
                        }
                        return;
                    }
                    // connect() blocks until the link is up or throws IOException, which the catch
                    // below handles.
                    mySocket.connect();

                    if (false == mySocket.isConnected()) {
                        if(null != mConnectListener){
                            mConnectListener.onError(ERROR_UNKNOWN,"SocketConnect fail");
                        }
                        return;
                    }

                    myInStream = mySocket.getInputStream();
                    myOutStream = mySocket.getOutputStream();
                    if (null == myInStream || null == myOutStream) {
                        mySocket.close();

                        if(null != mConnectListener){
                            mConnectListener.onError(ERROR_UNKNOWN,"Streamʧ null");
                        }
                        return;
                    }


                    mDevInfo.setCompanyName("");
                    mDevInfo.setMac(btdev.getAddress());
                    // isConnect must be set before getPrintVersion because SPPWrite and SPPRead
                    // refuse to run while it is false; the version result is ignored, so onSuccess
                    // follows even when the version stays unknown.
                    isConnect = true;
                    getPrintVersion();
                    if (null != mConnectListener) {
                        mConnectListener.onSuccess(mDevInfo);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    try {
                        // Any close error, including a NullPointerException when no socket was
                        // created, is swallowed by catching Exception.
                        mySocket.close();
                    } catch (Exception e1) {
                    }
                    if(null != mConnectListener){
                        mConnectListener.onError(ERROR_UNKNOWN,"connect exception");
                    }
                }

                return;
            }
        });
        th.run();

    }
    @Override
    public void connect(final BluetoothDevice btdev, final int overtime) {

        // Same sequence as the MAC overload, also run on the calling thread, except that after
        // enable() it does not poll for STATE_ON before creating the socket.
        Thread th= new Thread(new Runnable() {
            @Override
            public void run() {
                isConnect=false;

                BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                if (mBluetoothAdapter == null) {
                    Log.d("Bluetooth", "BluetoothAdapter miss");

                    if(null != mConnectListener){
                        mConnectListener.onError(ERROR_UNKNOWN,"BluetoothAdapter miss");
                    }
                    return;
                }

                // If bluetooth adapter is not on, open it.
                boolean initialState = mBluetoothAdapter.isEnabled();
                if (!initialState) {
                    mBluetoothAdapter.enable();
                }

                try {
                    mDevInfo.setSocket(btdev.createInsecureRfcommSocketToServiceRecord(SPP_UUID));
                    mySocket = mDevInfo.getSocket();

                    if (null == mySocket) {
                        if(null != mConnectListener){
                            mConnectListener.onError(ERROR_UNKNOWN,"Socketʧ null");
                        }
                        return;
                    }
                    mySocket.connect();

                    if (false == mySocket.isConnected()) {
                        if(null != mConnectListener){
                            mConnectListener.onError(ERROR_UNKNOWN,"SocketConnect fail");
                        }
                        return;
                    }

                    myInStream = mySocket.getInputStream();
                    myOutStream = mySocket.getOutputStream();
                    if (null == myInStream || null == myOutStream) {
                        mySocket.close();

                        if(null != mConnectListener){
                            mConnectListener.onError(ERROR_UNKNOWN,"Streamʧ null");
                        }
                        return;
                    }


                    mDevInfo.setCompanyName("");
                    mDevInfo.setMac(btdev.getAddress());
                    isConnect = true;
                    getPrintVersion();
                    if (null != mConnectListener) {
                        mConnectListener.onSuccess(mDevInfo);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    try {
                        mySocket.close();
                    } catch (Exception e1) {
                    }
                    if(null != mConnectListener){
                        mConnectListener.onError(ERROR_UNKNOWN,"connect exception");
                    }
                }

                return;
            }
        });
        th.run();


    }

    @Override
    public void disConnect(final int time) {
        // With no link open, it only reports onError(ERROR_UNKNOWN) with an empty message.
        if (!isConnect) {
             Log.d("", "no conect");
            if(null != mConnectListener){
                mConnectListener.onError(ERROR_UNKNOWN,"");
            }
            return;
        }
        // Runs on a new thread via start(), so the call returns immediately; isConnect stays true
        // during the sleep, so commands sent in the meantime still go out.
        Thread th= new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(time);
                } catch (InterruptedException e) {
                }

                if (null != myOutStream) {
                    try {
                        // Flushed before closing so that buffered command bytes are pushed to the
                        // socket.
                        myOutStream.flush();
                        myOutStream.close();
                    } catch (IOException e1) {
                    }

                    myOutStream = null;
                }

                if (null != myInStream) {
                    try {
                        myInStream.close();
                    } catch (IOException e1) {
                    }

                    myInStream = null;
                }

                if (null != mySocket) {
                    try {
                        mySocket.close();
                    } catch (IOException e1) {
                    }

                    mySocket = null;
                }
                mDevInfo.setSocket(null);
                // Cleared only after the streams and socket are closed; a completed close is
                // reported through onError with ERROR_DISCONNECT.
                isConnect = false;
                if(null != mConnectListener){
                    mConnectListener.onError(ERROR_DISCONNECT,"蓝牙关闭成功");
                }

                 Log.e("", "bt close");

            }
        });
        th.start();

    }

    @Override
    public void setPageSize(int width, int height) {
        if (!isConnect) {
            if(null != mConnectListener){
                mConnectListener.onError(ERROR_DISCONNECT,MSG_BT_UNCONNECT);
            }
            return;
        }
        // 12-byte command with width at bytes 7-8 and height at bytes 9-10, low byte first; for
        // example, width 576 (0x0240) goes out as 0x40, 0x02, and values above 65535 lose their
        // high bits.
        _cmd[0] = 0x1A;
        _cmd[1] = 0x5B;
        _cmd[2] = 0x01;
        _cmd[3] = 0;
        _cmd[4] = 0;
        _cmd[5] = 0;
        _cmd[6] = 0;
        _cmd[7] = (byte) width;
        _cmd[8] = (byte) (width >> 8);
        _cmd[9] = (byte) height;
        _cmd[10] = (byte) (height >> 8);
        _cmd[11] = 0;
        SPPWrite(_cmd, 0, 12);
    }

    @Override
    public void cleanCache() {

    }

    @Override
    public DeviceInfo getDevice() {
        if (!isConnect) {
            Log.d("", MSG_BT_UNCONNECT);
            if(null != mConnectListener){
                mConnectListener.onError(ERROR_DISCONNECT,MSG_BT_UNCONNECT);
            }
            return null;
        }
        return mDevInfo;
    }

    @Override
    public void setDeviceName(String name) {
        if (!isConnect) {
            Log.d("", MSG_BT_UNCONNECT);
            if(null != mConnectListener){
                mConnectListener.onError(ERROR_DISCONNECT,MSG_BT_UNCONNECT);
            }
            return;
        }
        // Requires firmware of at least MIN_FIRMWARE and a name of at most 15 chars (String.length
        // counts UTF-16 units, not GBK bytes); either failure reports ERROR_UNKNOWN with an empty
        // message.
        if(printer_vesion<MIN_FIRMWARE) {
             Log.d("", "");
            if(null != mConnectListener) {
                mConnectListener.onError(ERROR_UNKNOWN, "");
            }
            return;
        }
        if(name.length()>15){
            if(null != mConnectListener) {
                mConnectListener.onError(ERROR_UNKNOWN,"");
            }
            return;
        }

        // Sent as three writes: a two-byte prefix, the GBK text Set BtName followed by the name,
        // and then a single zero byte.
        _cmd[0]=0x1e;
        _cmd[1]=0x4;
        SPPWrite(_cmd, 0, 2);

        try {
            // An encoding failure is swallowed, so the prefix and the trailing zero byte go out
            // without the text.
            SPPWrite(("Set BtName "+name).getBytes("GBK"));
        }catch (Exception e) {
        }
        _cmd[0]=0;
        SPPWrite(_cmd, 0, 1);
        return;
    }




    @Override
    public void drawLine(int width, int start_x, int start_y, int stop_x, int stop_y, boolean dotline) {
        if (!isConnect) {
             Log.d("", MSG_BT_UNCONNECT);
            if(null != mConnectListener){
                mConnectListener.onError(ERROR_DISCONNECT,MSG_BT_UNCONNECT);
            }
            return;
        }
        // Both branches send the same 14-byte layout, with points and width low byte first;
        // dotline selects mode 1 and a solid line mode 3, written at both byte 2 and byte 13.
        if(dotline) {
            _cmd[0] = 0x1A;
            _cmd[1] = 0x5C;
            _cmd[2] = 0x01;
            _cmd[3] = (byte) start_x;
            _cmd[4] = (byte) (start_x >> 8);
            _cmd[5] = (byte) start_y;
            _cmd[6] = (byte) (start_y >> 8);
            _cmd[7] = (byte) stop_x;
            _cmd[8] = (byte) (stop_x >> 8);
            _cmd[9] = (byte) stop_y;
            _cmd[10] = (byte) (stop_y >> 8);
            _cmd[11] = (byte) width;
            _cmd[12] = (byte) (width >> 8);
            _cmd[13] = 1;
            SPPWrite(_cmd, 0, 14);
        }else {
            _cmd[0] = 0x1A;
            _cmd[1] = 0x5C;
            _cmd[2] = 0x03;
            _cmd[3] = (byte) start_x;
            _cmd[4] = (byte) (start_x >> 8);
            _cmd[5] = (byte) start_y;
            _cmd[6] = (byte) (start_y >> 8);
            _cmd[7] = (byte) stop_x;
            _cmd[8] = (byte) (stop_x >> 8);
            _cmd[9] = (byte) stop_y;
            _cmd[10] = (byte) (stop_y >> 8);
            _cmd[11] = (byte) width;
            _cmd[12] = (byte) (width >> 8);
            _cmd[13] = 3;
            SPPWrite(_cmd, 0, 14);
        }
    }

    @Override
    public void drawTextForCenter(int left, int top, int right, int bottom, String text, int height, int style, boolean italic_line, boolean under_line, boolean singleline) {
        if (!isConnect) {
            Log.d("", MSG_BT_UNCONNECT);
            if(null != mConnectListener){
                mConnectListener.onError(ERROR_DISCONNECT,MSG_BT_UNCONNECT);
            }
            return;
        }
        // For one line, the box top moves down by half the free space: top 0, bottom 100 and
        // height 24 give h = 50 - 12 = 38, so the area starts at 38 and is 62 high. A font taller
        // than the box gives a negative h and leaves top unchanged.
        if(singleline){
            int h = (bottom - top) / 2 - height / 2;
           if(h>=0)
              top=top+h;
            textAreaSetArea(left, top, right - left, bottom - top);
        }else {
            textAreaSetArea(left, top, right - left, bottom - top);
        }

        // The area, effect and font commands must precede the draw-out command that carries the
        // text; any positive style turns on bold.
        setFontEffect(style > 0, under_line, italic_line, false, 0, 0, 0);
        setFont(height);
        // Single lines are drawn with the CENTER alignment byte, while other text uses the
        // draw-out command without an alignment byte.
        if(singleline)
            textAreaDrawOut(ALIGN.CENTER,text);
        else
            textAreaDrawOut(text);



    }

    @Override
    public void drawTextLineFeed(int left, int top, int right, int bottom, String text,
                                int height, int font_style, boolean italic_line, boolean under_line) {
        if (!isConnect) {
            Log.d("", MSG_BT_UNCONNECT);
            if(null != mConnectListener){
                mConnectListener.onError(ERROR_DISCONNECT,MSG_BT_UNCONNECT);
            }
            return;
        }
        // Same sequence as the multi-line branch of drawTextForCenter: area, effect, font, then
        // the text.
        textAreaSetArea(left, top, right - left, bottom - top);

        setFontEffect(font_style > 0, under_line, italic_line, false, 0, 0, 0);
        setFont(height);
        textAreaDrawOut(text);
    }


    @Override
    public void drawText(int left, int top, String text, int height, int rotation, int font_style, boolean italic_line, boolean under_line) {
        if (!isConnect) {
             Log.d("", MSG_BT_UNCONNECT);
            if(null != mConnectListener){
                mConnectListener.onError(ERROR_DISCONNECT,MSG_BT_UNCONNECT);
            }
            return;
        }

        // Negative coordinates are clamped to 0 before being packed into two bytes each.
        if (left < 0) {
            left = 0;
        }

        if (top < 0) {
            top = 0;
        }

        // Effect bits match setFontEffect's layout: bold 0x01 for any nonzero style (negative
        // too), italic 0x04, and rotation in bits 4-5, with any other rotation value left
        // unrotated.
        int iFontEffect = 0;

        if (0 != font_style) {
            iFontEffect |= 0x01;
        }

        if (italic_line) {
            iFontEffect |= 0x04;
        }

        if (90 == rotation) {
            iFontEffect |= 0x10;
        } else if (180 == rotation) {
            iFontEffect |= 0x20;
        } else if (270 == rotation) {
            iFontEffect |= 0x30;
        } else {
            iFontEffect |= 0x00;
        }

        // The font is selected by its pixel height.
        int fontId = 16;
        // Each threshold picks the largest font not taller than height, and 16 below 20; for
        // example, height 30 gives fontId 24.
        if (height >= 56) {
            fontId = 56;
        } else if (height >= 48) {
            fontId = 48;
        } else if (height >= 32) {
            fontId = 32;
        } else if (height >= 24) {
            fontId = 24;
        } else if (height >= 20) {
            fontId = 20;
        }

        int iFormat = 0;

        iFormat |= iFontEffect;
        iFormat |= 0;
        iFormat |= 0;


        _cmd[0] = 0x1a;
        _cmd[1] = 0x54;
        _cmd[2] = 0x01;
        _cmd[3] = (byte) left;
        _cmd[4] = (byte) (left >> 8);
        _cmd[5] = (byte) top;
        _cmd[6] = (byte) (top >> 8);
        _cmd[7] = (byte) fontId;
        _cmd[8] = (byte) (fontId >> 8);
        _cmd[9] = (byte) iFormat;
        _cmd[10] = (byte) (iFormat >> 8);

        try {
            // The text is encoded before the 11-byte header is written, so an encoding failure
            // sends nothing; a null text is sent as the four characters null because of the
            // concatenation.
            byte[] data = (text + "").getBytes("GBK");

            SPPWrite(_cmd, 0, 11);
            SPPWrite(data, 0, data.length);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void drawBarCode(int left, int top, String text, int barcode_type, int rotation, int module_width, int height) {
        if(!isConnect) {
             Log.d("", MSG_BT_UNCONNECT);
            if(null != mConnectListener){
                mConnectListener.onError(ERROR_DISCONNECT,MSG_BT_UNCONNECT);
            }
            return;
        }

        String length_data=text;


        // Code128 must yield encode_data and a successful decode; otherwise nothing is sent and no
        // callback fires.
        Code128 code128=new Code128(length_data);
        if(code128.encode_data==null)
            return;

        if(code128.decode(code128.encode_data))
            ;
        else {
            return;
        }
        // Barcode span in dots, the length of decode_string times module_width; for example, 100
        // characters at module width 2 span 200.
        int module_width_need = code128.decode_string.length() * module_width;
        int rotation_temp;
        // For rotated barcodes, the anchor sent is moved by the span or the height, and the
        // rotation code runs the other way: 90 sends 3 with top increased by the span (200 in the
        // example above), 180 sends 2 with top increased by height and left by the span, and 270
        // sends 1 with left increased by height.
        if(rotation==90){
            top+=module_width_need;
            rotation_temp=3;
        }else if(rotation==180){
            top=top+height;
            left=left+module_width_need;
            rotation_temp=2;
        }else if(rotation==270){
            left=left+height;
            rotation_temp=1;
        }else{
            rotation_temp=0;
        }
        _cmd[0] = 0x1A;
        _cmd[1] = 0x30;
        _cmd[2] = 0;
        _cmd[3] = (byte) left;
        _cmd[4] = (byte) (left >> 8);
        _cmd[5] = (byte) top;
        _cmd[6] = (byte) (top >> 8);
        // barcode_type 1 selects one type byte and any other value selects a second.
        if(barcode_type==1) {
             _cmd[7] = 69;
        }else {
            _cmd[7] = 73;
        }
        _cmd[8] = (byte) height;
        _cmd[9] = (byte) (height >> 8);
        // module_width gets a single byte, so values above 255 wrap.
        _cmd[10] = (byte) module_width;
        _cmd[11] = (byte) rotation_temp;

        try {
            SPPWrite(_cmd, 0, 12);
            // Unlike drawText, the header here is already sent before encoding is attempted.
            byte[] data = (length_data + "").getBytes("GBK");
            SPPWrite(data, 0, data.length);
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void drawWatermarks(int x, int y, String text, int height, int rotation, int line) {
        if(!isConnect) {
             Log.d("", MSG_BT_UNCONNECT);
            if(null != mConnectListener){
                mConnectListener.onError(ERROR_DISCONNECT,MSG_BT_UNCONNECT);
            }
            return;
        }

        // Below MIN_FIRMWARE the call only logs, with no listener callback.
        if(printer_vesion<MIN_FIRMWARE)
        {
            Log.d("JQPrint", "version dont support");
            return;
        }

        // The grid stays in effect on the printer, so it is reset to 0 after the text; line is
        // also passed as font_style, which makes the text bold whenever line is nonzero.
        jpl_text_set_grid(line,line,0);
        drawText(x,y,text,height,rotation,line, false,false);
        jpl_text_set_grid(0,0,0);
    }

    @Override
    public void drawBitmap(int x, int y, Bitmap data) {
         // Pixels with luminance below 128 become dots; a bitmap wider than 576 yields null, and
         // ImageSingle then sends nothing.
         byte[] bit_data=CovertImageHorizontal(data,128);
         ImageSingle(x,y,data.getWidth(),data.getHeight(),bit_data,false, IMAGE_ROTATE.x0,0,0);
    }

    /**
     * Packs the bitmap into rows of ceil(width/8) bytes, with pixel k of a row in bit k % 8 of
     * byte k / 8, least significant bit first; for example, width 10 gives 2 bytes per row, with
     * pixels 8 and 9 in bits 0 and 1 of the second byte and its upper six bits left clear.
     */
    private byte[] CovertImageHorizontal(Bitmap bitmapOrg, int bwThreshold) {
        if(null == bitmapOrg){
            return null;
        }

        int iWidth = bitmapOrg.getWidth();
        if(iWidth > 576){
            return null;
        }

        int iHeight = bitmapOrg.getHeight();
        int iTempWidth = (iWidth - 1) / 8 + 1;  //  (256+7)/8
        byte[] byteData = new byte[iTempWidth * iHeight];
        //初始化都没有打点
        for (int loop = 0; loop < iTempWidth * iHeight; loop++) {
            byteData[loop] = 0;
        }
        int iOffset = 0;
        // iOffset advances once per byte across all rows, so byteData is row-major with no padding
        // between rows.
        for (int m = 0; m < iHeight; m++) {
            for (int n = 0; n < iTempWidth; n++) {
                for (int l = 0; l < 8; l++) {
                    int k = (n << 3) + l;
                    if (k < iWidth) {
                        int iRgb = bitmapOrg.getPixel(k,m);
                        int iTemp = 0;
                        if (PixelIsBlack(iRgb, bwThreshold)) {
                            iTemp = 1;
                        }
                        //先把一个字节装满，修改这个字节的所有位。
                        if (iTemp != 0) {
                            byteData[iOffset] |=(byte)( 1 << l);
                        }
                    }
                }
                iOffset++;
            }
        }
        return byteData;
    }
    /**
     * Weights red, green and blue by 0.299, 0.587 and 0.114 and ignores alpha; pure red 0xFFFF0000
     * gives 255 * 0.299 = 76, which is below 128 and so counts as black, as does a transparent
     * pixel whose channels are all zero.
     */
    private boolean PixelIsBlack(int iColor, int iGrayThreshold) {
        int iRed = (iColor & 0x00ff0000) >> 16;
        int iGreen = (iColor & 0x0000ff00) >> 8;
        int iBlue = iColor & 0x000000ff;

        int iGray = (int) (((float) iRed) * 0.299 + ((float) iGreen)
                * 0.587 + ((float) iBlue) * 0.114);
        if (iGray < iGrayThreshold) {
            return true;
        }

        return false;
    }
    /**
     * Sends a 1-bit image of line_bytes * height bytes in chunks of at most max_lines rows each,
     * repeating the 13-byte header with a new origin and row count. Returns false without sending
     * when data is null, a size is negative, or data.length disagrees with the size.
     */
    private boolean ImageSingle(int x, int y, int width, int height, byte[] data, boolean inverse, IMAGE_ROTATE rotate, int xMul, int yMul) {
        if (null == data) {
            return false;
        }

        if ((width < 0) || (height < 0)) {
            return false;
        }

        int line_bytes = (width - 1) / 8 + 1;
        if (line_bytes * height != data.length) {
            return false;
        }

        // The image is sent in chunks of at most max_lines rows.
        int max_lines = 3984 / line_bytes;

        // Format word: bit 0 is inverse, bits 1-2 hold the IMAGE_ROTATE ordinal, xMul sits in bits
        // 8-11, and yMul is shifted left 14 under mask 0xf000.
        short iFormat = 0;
        iFormat |= inverse ? 0x01 : 0x00;
        iFormat = (short) (iFormat | (((rotate.ordinal() << 1) & 0x0006)));
        iFormat = (short) (iFormat | ((xMul << 8) & 0x0f00));
        iFormat = (short) (iFormat | ((yMul << 14) & 0xf000));

        _cmd[0] = 0x1a;
        _cmd[1] = 0x21;
        _cmd[2] = 0x01;
        // Width and format are set once; only the origin and the row count change per chunk.
        _cmd[7] = (byte) width;
        _cmd[8] = (byte) (width >> 8);
        _cmd[11] = (byte) iFormat;
        _cmd[12] = (byte) (iFormat >> 8);

        int off = 0;

        // With width 576, line_bytes is 72 and max_lines is 3984 / 72 = 55, so a 100-row image
        // goes out as 55 rows, then, after y moves 55 dots with xMul 0, the last 45.
        while (true) {

            _cmd[3] = (byte) x;
            _cmd[4] = (byte) (x >> 8);
            _cmd[5] = (byte) y;
            _cmd[6] = (byte) (y >> 8);


            if (height <= max_lines) {
                _cmd[9] = (byte) height;
                _cmd[10] = (byte) (height >> 8);

                SPPWrite(_cmd, 0, 13);
                SPPWrite(data, off * line_bytes, height * line_bytes);
                break;
            }

            _cmd[9] = (byte) max_lines;
            _cmd[10] = (byte) (max_lines >> 8);

            SPPWrite(_cmd, 0, 13);
            SPPWrite(data, off * line_bytes, max_lines * line_bytes);

            // The next chunk's origin advances by the rows already sent, scaled by multiplier + 1,
            // along the axis and sign chosen by rotate.
            switch (rotate) {
                case x0:
                    y += max_lines * (xMul + 1);
                    break;

                case x90:
                    x -= max_lines * (yMul + 1);
                    break;

                case x180:
                    y -= max_lines * (xMul + 1);
                    break;

                case x270:
                    x += max_lines * (yMul + 1);
                    break;
            }

            off += max_lines;
            height -= max_lines;
        }

        return true;
    }




    /**
     * Sends an 8-byte grid command with gridX and gridY low byte first and one attribute byte;
     * drawWatermarks sets it and then clears it.
     */
    private void jpl_text_set_grid(int gridX, int gridY, int attr) {
        _cmd[0] = 0x1a;
        _cmd[1] = 0x54;
        _cmd[2] = 0x7e;
        _cmd[3] = (byte) gridX;
        _cmd[4] = (byte) (gridX >> 8);
        _cmd[5] = (byte) gridY;
        _cmd[6] = (byte) (gridY >> 8);
        _cmd[7] = (byte) attr;
        SPPWrite(_cmd, 0, 8);
    }

    /**
     * Writes len bytes from start; on an exception it reports ERROR_UNKNOWN but, unlike SPPRead,
     * leaves the link open.
     */
    private boolean SPPWrite(byte[] pData, int start, int len) {
        if (!isConnect) {
             Log.d("", MSG_BT_UNCONNECT);
            if(null != mConnectListener){
                mConnectListener.onError(ERROR_DISCONNECT,MSG_BT_UNCONNECT);
            }
            return false;
        }

        try {
            myOutStream.write(pData, start, len);
            return true;
        } catch (Exception e) {
            if(null != mConnectListener){
                mConnectListener.onError(ERROR_UNKNOWN,"write exception");
            }

            return false;
        }
    }

    /**
     * Same checks as the ranged overload, writing the whole array.
     */
    private boolean SPPWrite(byte[] pData) {
        if (!isConnect) {
             Log.d("", MSG_BT_UNCONNECT);
            if(null != mConnectListener){
                mConnectListener.onError(ERROR_DISCONNECT,MSG_BT_UNCONNECT);
            }
            return false;
        }

        try {
            myOutStream.write(pData);
            return true;
        } catch (Exception e) {
            if(null != mConnectListener){
                mConnectListener.onError(ERROR_UNKNOWN,"write exception");
            }
            return false;
        }
    }


    /**
     * Sets the box that later draw-out commands fill: left, top, width and height, each as two
     * bytes, low first.
     */
    private boolean textAreaSetArea(int left, int top, int width, int height) {

        _cmd[0] = 0x1a;
        _cmd[1] = 0x74;
        _cmd[2] = 0x7f;
        _cmd[3] = (byte) left;
        _cmd[4] = (byte) (left >> 8);
        _cmd[5] = (byte) top;
        _cmd[6] = (byte) (top >> 8);
        _cmd[7] = (byte) width;
        _cmd[8] = (byte) (width >> 8);
        _cmd[9] = (byte) height;
        _cmd[10] = (byte) (height >> 8);

        return SPPWrite(_cmd, 0, 11);
    }

    /**
     * Sets line and character spacing, each as two bytes, low first, sharing bytes 0-1 with the
     * other text-area commands.
     */
    private boolean textAreaSetSpace(int lineSpace, int characSpace) {
        _cmd[0] = 0x1a;
        _cmd[1] = 0x74;
        _cmd[2] = 0x7e;

        _cmd[3] = (byte) lineSpace;
        _cmd[4] = (byte) (lineSpace >> 8);
        _cmd[5] = (byte) characSpace;
        _cmd[6] = (byte) (characSpace >> 8);

        return SPPWrite(_cmd, 0, 7);
    }

    /**
     * Chooses an ASCII and a GBK font by the same height thresholds as drawText and sends both ids
     * as two bytes each; for example, height 30 picks ASCII_12x24 (0x00) and GBK_24x24 (0x10), and
     * the 48 tier pairs ASCII_24x48 with GB2312_48x48.
     */
    private boolean setFont(int height) {
        FONT_ID fontAscii = FONT_ID.ASCII_12x24;
        FONT_ID fontGBK = FONT_ID.GBK_24x24;

        if (height >= 56) {
            fontAscii = FONT_ID.ASCII_28x56;
            fontGBK = FONT_ID.GBK_56x56;
        } else if (height >= 48) {
            fontAscii = FONT_ID.ASCII_24x48;
            fontGBK = FONT_ID.GB2312_48x48;
        } else if (height >= 32) {
            fontAscii = FONT_ID.ASCII_16x32;
            fontGBK = FONT_ID.GBK_32x32;
        } else if (height >= 24) {
            fontAscii = FONT_ID.ASCII_12x24;
            fontGBK = FONT_ID.GBK_24x24;
        } else if (height >= 20) {
            fontAscii = FONT_ID.ASCII_10x20;
            fontGBK = FONT_ID.GBK_20x20;
        } else {
            fontAscii = FONT_ID.ASCII_8x16;
            fontGBK = FONT_ID.GBK_16x16;
        }

        _cmd[0] = 0x1a;
        _cmd[1] = 0x74;
        _cmd[2] = 0x7d;
        _cmd[3] = (byte) fontAscii.value();
        _cmd[4] = (byte) (fontAscii.value() >> 8);
        _cmd[5] = (byte) fontGBK.value();
        _cmd[6] = (byte) (fontGBK.value() >> 8);

        return SPPWrite(_cmd, 0, 7);
    }

    /**
     * Packs bold 0x01, underline 0x02, italic 0x04, inverse 0x08, rotation 0x10/0x20/0x30 and the
     * two multipliers in bits 8-11 and 12-15 into one word; for example, bold and underline alone
     * give 0x0003, and other rotation values leave text unrotated.
     */
    private boolean setFontEffect(boolean bold, boolean underline, boolean italic,
                                  boolean antiColor, int rotation, int globalXMul, int globalYMul) {

        int iFontEffect = 0;
        iFontEffect |= bold ? 0x01 : 0x00;
        iFontEffect |= underline ? 0x02 : 0x00;
        iFontEffect |= italic ? 0x04 : 0x00;
        iFontEffect |= antiColor ? 0x08 : 0x00;

        if (90 == rotation) {
            iFontEffect |= 0x10;
        } else if (180 == rotation) {
            iFontEffect |= 0x20;
        } else if (270 == rotation) {
            iFontEffect |= 0x30;
        }

        int iFormat = 0;

        iFormat |= iFontEffect;

        iFormat |= (globalXMul & 0x0f) << 8;
        iFormat |= (globalYMul & 0x0f) << 12;

        _cmd[0] = 0x1a;
        _cmd[1] = 0x74;
        _cmd[2] = 0x7c;
        _cmd[3] = (byte) iFormat;
        _cmd[4] = (byte) (iFormat >> 8);

        return SPPWrite(_cmd, 0, 5);
    }

    /**
     * Draw-out without alignment: a 3-byte header, then the GBK text written as one array.
     */
    private void textAreaDrawOut(String text) {
        _cmd[0] = 0x1a;
        _cmd[1] = 0x74;
        _cmd[2] = 0x00;

        SPPWrite(_cmd, 0, 3);

        try {
            byte[] data = (text + "").getBytes("GBK");
            SPPWrite(data);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as the ALIGN overload, but takes the alignment byte as a raw int.
     */
    private void textAreaDrawOut(int align, String text) {
        _cmd[0] = 0x1a;
        _cmd[1] = 0x74;
        _cmd[2] = 0x02;
        _cmd[3] = (byte) align;

        SPPWrite(_cmd, 0, 4);

        try {
            byte[] data = (text + "").getBytes("GBK");
            SPPWrite(data);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the ALIGN ordinal, so LEFT, CENTER and RIGHT go out as 0, 1 and 2, and the enum's
     * order must not change.
     */
    private void textAreaDrawOut(ALIGN align, String text) {
        _cmd[0] = 0x1a;
        _cmd[1] = 0x74;
        _cmd[2] = 0x02;
        _cmd[3] = (byte) align.ordinal();

        SPPWrite(_cmd, 0, 4);

        try {
            byte[] data = (text + "").getBytes("GBK");
            SPPWrite(data);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }
    /**
     * Bits of the first status byte returned by the query in getPrinterState.
     */
    private static final int STATE_NOPAPER_UNMASK = 0x01;
    private static final int STATE_OVERHEAT_UNMASK = 0x02;
    private static final int STATE_BATTERYLOW_UNMASK = 0x04;
    private static final int STATE_PRINTING_UNMASK = 0x08;
    private static final int STATE_COVEROPEN_UNMASK = 0x10;
    /**
     * Queries status and maps the first reply byte to a code, checking bits in a fixed priority:
     * cover, paper, overheat, printing, low battery. For example, 0x09 has both the paper and
     * printing bits set and yields ERROR_LACK_PAPER; a busy printer returns the positive
     * STATE_PRINTING_UNMASK, which print() treats as keep waiting.
     */
    private int getPrinterState(int iTimeout_ms) {
        errStr = "Unknown";

        // if not already connected
        if (!isConnect) {
            errStr = MSG_BT_UNCONNECT;
            return ERROR_DISCONNECT;
        }

        // The query array doubles as the receive buffer, with the two reply bytes overwriting its
        // first two entries.
        byte[] state = {0x10, 0x04, 0x05};

        if (!SPPWrite(state)) {
            errStr = "";
            return ERROR_UNKNOWN;
        }

        if (!SPPReadTimeout(state, 2, iTimeout_ms)) {
            errStr = "";
            return ERROR_UNKNOWN;
        }

        if ((state[0] & STATE_COVEROPEN_UNMASK) != 0) {
            errStr = "";
            return ERROR_OPENED_LID;
        }

        if ((state[0] & STATE_NOPAPER_UNMASK) != 0) {
            errStr = "";
            return ERROR_LACK_PAPER;
        }

        if ((state[0] & STATE_OVERHEAT_UNMASK) != 0) {
            errStr = "";
            return ERROR_SUPERHEAT;
        }

        if ((state[0] & STATE_PRINTING_UNMASK) != 0) {
            errStr = "";
            return STATE_PRINTING_UNMASK;
        }

        if ((state[0] & STATE_BATTERYLOW_UNMASK) != 0) {
            errStr = "";
            return ERROR_LOW_BATTERY;
        }

        return SUCCESS;
    }




    /**
     * Sends the version query, reads 5 bytes as text in the default charset, and packs a dotted
     * version as major*10000 + minor*100 + patch: 6.0.3 gives 60003, 6.1 gives 60100, and any
     * other part count gives 1. On a read failure the version string gets a fixed placeholder and
     * printer_vesion keeps its previous value.
     */
    private boolean getPrintVersion()
    {
        if (!isConnect) {
             Log.d("", MSG_BT_UNCONNECT);
            if(null != mConnectListener){
                mConnectListener.onError(ERROR_DISCONNECT,MSG_BT_UNCONNECT);
            }
            return false;
        }

        _cmd[0] = 0x1d;
        _cmd[1] = 0x4a;
        _cmd[2] = 0x03;

        SPPWrite(_cmd, 0, 3);
        if(!SPPRead(_read_cmd, 0, 5, 5 * 1000)) {
             Log.d("", "getPrintVersion:fail");
            mDevInfo.setDeviceVersion("Unkown");
            return false;
        }else {
            String ret_str = new  String(_read_cmd, 0,  5);
            printer_vesion = 0;
            String[] str_list = ret_str.split("\\.");
            if (str_list.length == 3) {
                printer_vesion = 10000 * Integer.parseInt(str_list[0]) + 100 * Integer.parseInt(str_list[1]) + Integer.parseInt(str_list[2]);
            } else if (str_list.length == 2) {
                printer_vesion = 10000 * Integer.parseInt(str_list[0]) + 100 * Integer.parseInt(str_list[1]);
            } else {
                printer_vesion = 1;
            }
            mDevInfo.setDeviceVersion(ret_str);
             Log.d("", "getPrintVersion:" + ret_str);
            return true;
        }
    }


    @Override
    public void print(final PrintListener listener, final int timeActual) {
        // Blocks the caller: sends the 6-byte print command, then polls status every half second
        // while budget remains. Any code other than busy ends the wait, with SUCCESS going to
        // onSuccess and errors to onError with errStr; an exhausted budget gives
        // onError(ERROR_UNKNOWN). Each poll can itself wait up to 5 s, so real time can exceed
        // timeActual.
        mPrintListener = listener;

        if (!isConnect) {
             Log.d("", MSG_BT_UNCONNECT);
            if(null != mPrintListener){
                mPrintListener.onError(ERROR_DISCONNECT,MSG_BT_UNCONNECT);
            }
            return;
        }
        _cmd[0] = 0x1a;
        _cmd[1] = 0x4f;
        _cmd[2] = 0x00;
        _cmd[3] = 0x1a;
        _cmd[4] = 0x0c;
        _cmd[5] = 0x00;
        SPPWrite(_cmd, 0, 6);

        // Only the 500 ms sleeps are counted: timeActual 2000 allows at most four polls, and a
        // value of 0 or less reports ERROR_UNKNOWN without polling.
        int iTimeRemain = timeActual;
        while (iTimeRemain > 0) {
            int getError = getPrinterState(5 * 1000);
            if (getError != STATE_PRINTING_UNMASK) {
                if (null == mPrintListener) {
                    return;
                }
                if(SUCCESS == getError){
                    mPrintListener.onSuccess();
                }else {
                    mPrintListener.onError(getError,errStr);
                }

                return;
            }

            // If the sleep is interrupted, the budget is not reduced for that pass.
            try {
            Thread.sleep(500);
                iTimeRemain -= 500;
            } catch (Exception ex) { }
        }
        if(null != mPrintListener){
            mPrintListener.onError(ERROR_UNKNOWN,"");
        }

    }

    /**
     * Sent by ordinal as the alignment byte.
     */
    private enum ALIGN {
        LEFT, CENTER, RIGHT;
    }
    /**
     * Font ids are sent by setFont as two bytes, low first; values above 0xFF, such as GBK_56x56's
     * 0x119, use the high byte too.
     */
    private enum FONT_ID {
        ASCII_12x24(0x00),
        ASCII_8x16(0x01),
        ASCII_10x20(0x02),
        ASCII_16x32(0x03),
        ASCII_24x48(0x04),
        ASCII_32x64(0x05),
        ASCII_28x56(0x09),
        GBK_24x24(0x10),
        GBK_16x16(0x11),
        GBK_20x20(0x12),
        GBK_32x32(0x13),
        GB2312_48x48(0x14),
        GBK_28x28(0x116),
        GBK_56x56(0x119);


        private int _value;

        private FONT_ID(int Value) {
            this._value = Value;
        }

        public int value() {
            return _value;
        }
    }
    /**
     * The ordinal goes into bits 1-2 of the image format word and picks how ImageSingle moves
     * between chunks, so the order must stay x0, x90, x180, x270.
     */
    private  enum IMAGE_ROTATE {
        x0,
        x90,
        x180,
        x270
    }
}
