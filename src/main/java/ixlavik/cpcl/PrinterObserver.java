package ixlavik.cpcl;

/**
 * Hears the connection state and the incoming bytes of every printer link.
 */
public interface PrinterObserver {

    /**
     * @param state 0 disconnected, 1 connected
     */
    void printerObserverCallback(PrinterInterface printerInterface, int state);

    void printerReadMsgCallback(PrinterInterface printerInterface, byte[] bt, int len);
}
