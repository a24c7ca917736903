package ixlavik.cpcl;

import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands the events of every printer link to the registered observers.
 */
public class PrinterObserverManager {

    private static final String TAG = "PrinterObserverManager";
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

    // Every observer hears every link; one that fails must not keep the others from hearing it.

    void notifyState(PrinterInterface printerInterface, int state) {
        for (PrinterObserver observer : observers) {
            try {
                observer.printerObserverCallback(printerInterface, state);
            } catch (RuntimeException e) {
                Log.e(TAG, "observer failed", e);
            }
        }
    }

    void notifyRead(PrinterInterface printerInterface, byte[] bt, int len) {
        for (PrinterObserver observer : observers) {
            try {
                observer.printerReadMsgCallback(printerInterface, bt, len);
            } catch (RuntimeException e) {
                Log.e(TAG, "observer failed", e);
            }
        }
    }
}
