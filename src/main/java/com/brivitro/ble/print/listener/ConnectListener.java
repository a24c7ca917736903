/*
 * Reports a connection outcome, or an error with a code and message.
 */
package com.brivitro.ble.print.listener;

public interface ConnectListener {
    void onSuccess(boolean connected);

    void onError(int code, String message);
}
