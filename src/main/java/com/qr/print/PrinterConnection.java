/*
 * Holds one Bluetooth serial socket to a printer, with its streams in fields. opened guards every
 * call: while it is false, writes return false, reads return -1 or an empty array, and clearState
 * does nothing. An IOException in open, write or read closes the whole link, so callers must
 * reopen after any failure. Reads poll available() instead of blocking, so a silent printer cannot
 * hold a read past its timeout.
 */
package com.qr.print;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.UUID;

/**
 * The RFCOMM (SPP) link to a printer. flag 0 opens a secure socket, any other value an insecure
 * one.
 */
public class PrinterConnection {

    private static final String TAG = "PrinterConnection";
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    /**
     * Set only once open has both streams, and cleared first in closeConnection.
     */
    public boolean opened = false;

    private BluetoothSocket socket;
    private InputStream inputStream;
    private OutputStream outputStream;

    public BluetoothSocket getSocket() {
        return socket;
    }

    public boolean open(String address, int flag) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // With no adapter or a malformed address this returns false and leaves any open link
        // untouched.
        if (adapter == null || !BluetoothAdapter.checkBluetoothAddress(address)) {
            return false;
        }
        return open(adapter.getRemoteDevice(address), flag);
    }

    public boolean open(BluetoothDevice device, int flag) {
        // Reopening drops the previous socket first, so only one is ever held.
        if (opened) {
            closeConnection();
        }
        try {
            socket = flag == 0 ? device.createRfcommSocketToServiceRecord(SPP_UUID)
                    : device.createInsecureRfcommSocketToServiceRecord(SPP_UUID);
            socket.connect();
            inputStream = socket.getInputStream();
            outputStream = socket.getOutputStream();
            opened = true;
        } catch (IOException e) {
            Log.e(TAG, "open failed", e);
            // This also closes a socket that was created but never connected; opened stays false,
            // so open returns false.
            closeConnection();
        }
        return opened;
    }

    /**
     * The Bluetooth name of the printer this link is open to, or null.
     */
    public String readPrinterName() {
        if (!opened || socket == null || socket.getRemoteDevice() == null) {
            return null;
        }
        return socket.getRemoteDevice().getName();
    }

    public boolean write(byte[] data, int offset, int length) {
        if (!opened) {
            return false;
        }
        try {
            outputStream.write(data, offset, length);
            outputStream.flush();
            return true;
        } catch (IOException e) {
            Log.e(TAG, "write failed", e);
            closeConnection();
            return false;
        }
    }

    /**
     * Reads exactly length bytes into buffer, or returns false once timeoutMillis has passed.
     */
    public boolean readWithTimeout(byte[] buffer, int length, int timeoutMillis) {
        // A short read, a closed link or an interrupt all give false, though buffer may already
        // hold some bytes.
        return read(buffer, length, timeoutMillis) == length;
    }

    /**
     * Up to count bytes that arrive within a second; empty when none do.
     */
    public byte[] readBytes(int count) {
        byte[] buffer = new byte[count];
        int read = read(buffer, count, 1000);
        // read returns -1 when the link is closed, and max turns that into an empty array; if 2 of
        // 4 asked bytes arrive, the result has 2 bytes.
        return Arrays.copyOf(buffer, Math.max(read, 0));
    }

    private int read(byte[] buffer, int length, int timeoutMillis) {
        if (!opened) {
            return -1;
        }
        int read = 0;
        int waited = 0;
        try {
            // waited counts only the 10 ms idle sleeps, so bytes that trickle in stretch the total
            // time beyond timeoutMillis.
            while (read < length) {
                if (inputStream.available() > 0) {
                    read += inputStream.read(buffer, read, Math.min(length - read, inputStream.available()));
                } else if (waited >= timeoutMillis) {
                    break;
                } else {
                    Thread.sleep(10);
                    waited += 10;
                }
            }
        } catch (IOException e) {
            // The link is closed, but the count read so far is still returned.
            Log.e(TAG, "read failed", e);
            closeConnection();
        } catch (InterruptedException e) {
            // Restores the interrupt flag and returns what was read before the interrupt.
            Thread.currentThread().interrupt();
        }
        return read;
    }

    /**
     * Drops the bytes the printer sent that nobody has read, so the next reply is read alone.
     */
    public void clearState() {
        if (!opened) {
            return;
        }
        try {
            // Loops because skip may skip fewer bytes than asked.
            while (inputStream.available() > 0) {
                inputStream.skip(inputStream.available());
            }
        } catch (IOException e) {
            Log.e(TAG, "clear failed", e);
        }
    }

    public boolean closeConnection() {
        // Cleared before closing, so other calls stop at once even if close throws; returns false
        // only when socket.close throws.
        opened = false;
        inputStream = null;
        outputStream = null;
        if (socket == null) {
            return true;
        }
        try {
            socket.close();
            return true;
        } catch (IOException e) {
            Log.e(TAG, "close failed", e);
            return false;
        } finally {
            // Nulled even after a failed close, so the next open starts fresh.
            socket = null;
        }
    }
}
