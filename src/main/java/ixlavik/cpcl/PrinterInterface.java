package ixlavik.cpcl;

import android.bluetooth.BluetoothSocket;

/**
 * One link to a printer. Connecting is asynchronous: the result reaches the observers of
 * {@link PrinterObserverManager}, as do the bytes the printer sends.
 */
public interface PrinterInterface<T> {

    void setConfigObject(T config);

    void connect(T config) throws Exception;

    void disConnect();

    ConnectStateEnum getConnectState();

    BluetoothSocket getBluetoothSocket();

    /** Writes and returns once the bytes are sent. */
    boolean writeMsg(byte[] data);

    void writeMsgAsync(byte[] data);

    void writeMsgAsync(byte[] data, int len);
}
