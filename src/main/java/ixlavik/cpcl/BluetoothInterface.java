/*
 * Shares the socket, output stream and state across three threads: the caller, one writer thread
 * and the reader thread that connect starts. connect returns at once; the outcome arrives through
 * PrinterObserverManager as state 1, or 0 on failure, followed by read notifications. writeMsg
 * waits for its write, while writeMsgAsync queues behind earlier writes. Both fail quietly while
 * out is null. disConnect closes the link and stops the writer thread for good.
 */
package ixlavik.cpcl;

import android.bluetooth.BluetoothSocket;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * RFCOMM (SPP) link. Writes go out in order on one thread; a reader thread hands incoming bytes to
 * the observers and reports the link's end as state 0.
 */
public class BluetoothInterface implements PrinterInterface<BluetoothEdrConfigBean> {

    private static final String TAG = "BluetoothInterface";
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    private BluetoothEdrConfigBean config;
    /**
     * Volatile because the reader thread writes these, while the caller and writer threads read
     * them.
     */
    private volatile BluetoothSocket socket;
    private volatile OutputStream out;
    private volatile ConnectStateEnum state = ConnectStateEnum.NoConnect;
    /**
     * One daemon thread keeps writes in order and does not keep the process alive.
     */
    private final ExecutorService writer = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, TAG + "-write");
        t.setDaemon(true);
        return t;
    });

    @Override
    public void setConfigObject(BluetoothEdrConfigBean config) {
        this.config = config;
    }

    @Override
    public void connect(BluetoothEdrConfigBean config) {
        this.config = config;
        // Set before the thread starts, so getConnectState shows Connecting at once.
        state = ConnectStateEnum.Connecting;
        Thread link = new Thread(new Runnable() {
            @Override
            public void run() {
                InputStream in;
                try {
                    socket = BluetoothInterface.this.config.getDevice().createRfcommSocketToServiceRecord(SPP_UUID);
                    // This blocking connect runs on the new thread, not the caller's.
                    socket.connect();
                    in = socket.getInputStream();
                    out = socket.getOutputStream();
                } catch (IOException e) {
                    Log.e(TAG, "connect failed", e);
                    // close resets state to NoConnect and releases the partly opened socket before
                    // 0 is reported.
                    close();
                    PrinterObserverManager.getInstance().notifyState(BluetoothInterface.this, 0);
                    return;
                }
                // Set before notifying 1, so observers already see Connected; this thread then
                // stays in read for the life of the link.
                state = ConnectStateEnum.Connected;
                PrinterObserverManager.getInstance().notifyState(BluetoothInterface.this, 1);
                read(in);
            }
        }, TAG + "-read");
        link.setDaemon(true);
        link.start();
    }

    private void read(InputStream in) {
        byte[] buffer = new byte[1024];
        try {
            int len;
            // Blocks until data arrives; -1 at end of stream ends the loop, and close from another
            // thread makes the blocked read throw, which also ends it.
            while ((len = in.read(buffer)) >= 0) {
                if (len > 0) {
                    // A copy, so observers keep their bytes after the buffer is reused.
                    PrinterObserverManager.getInstance().notifyRead(this, Arrays.copyOf(buffer, len), len);
                }
            }
        } catch (IOException e) {
            Log.d(TAG, "link closed: " + e.getMessage());
        }
        // Every end of reading, whether end of stream, error or disConnect, leads to one state 0
        // notification.
        close();
        PrinterObserverManager.getInstance().notifyState(this, 0);
    }

    private void close() {
        // socket is not cleared, so getBluetoothSocket still returns the closed socket afterwards.
        state = ConnectStateEnum.NoConnect;
        out = null;
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                Log.e(TAG, "close failed", e);
            }
        }
    }

    @Override
    public void disConnect() {
        close();
        // The writer is not restarted, so after disConnect this instance fails writeMsg and drops
        // writeMsgAsync data, even after a new connect.
        writer.shutdown();
    }

    @Override
    public ConnectStateEnum getConnectState() {
        return state;
    }

    @Override
    public BluetoothSocket getBluetoothSocket() {
        return socket;
    }

    private boolean write(byte[] data, int len) {
        // A local copy, so close nulling out during the call cannot cause a NullPointerException;
        // writing to a closed stream throws and gives false.
        OutputStream o = out;
        if (o == null || data == null) {
            return false;
        }
        try {
            o.write(data, 0, len);
            o.flush();
            return true;
        } catch (IOException e) {
            Log.e(TAG, "write failed", e);
            return false;
        }
    }

    @Override
    public boolean writeMsg(final byte[] data) {
        try {
            // Blocks the caller until the writer thread has run this after any queued async
            // writes. Rejection after shutdown, interruption or null data all give false.
            return writer.submit(() -> write(data, data.length)).get();
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public void writeMsgAsync(byte[] data) {
        writeMsgAsync(data, data.length);
    }

    @Override
    public void writeMsgAsync(byte[] data, int len) {
        // The copy is taken now so the caller may reuse its buffer; a len longer than data pads
        // the copy with zero bytes.
        final byte[] copy = Arrays.copyOf(data, len);
        if (!writer.isShutdown()) {
            writer.execute(() -> write(copy, copy.length));
        }
    }
}
