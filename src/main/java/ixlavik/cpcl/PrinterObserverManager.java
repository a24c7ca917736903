package ixlavik.cpcl;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands the events of every printer link to the registered observers.
 */
public class PrinterObserverManager {

    private static final PrinterObserverManager INSTANCE = new PrinterObserverManager();

    private final List<PrinterObserver> observers = new CopyOnWriteArrayList<>();

    public static PrinterObserverManager getInstance() {
        return INSTANCE;
    }

    public void add(PrinterObserver observer) {
        if (!observers.contains(observer)) {
            observers.add(observer);
        }
    }

    void notifyState(PrinterInterface printerInterface, int state) {
        for (PrinterObserver observer : observers) {
            observer.printerObserverCallback(printerInterface, state);
        }
    }

    void notifyRead(PrinterInterface printerInterface, byte[] bt, int len) {
        for (PrinterObserver observer : observers) {
            observer.printerReadMsgCallback(printerInterface, bt, len);
        }
    }
}
