/*
 * QRPrinter passes printer states here as codes -1 to -6.
 */
package com.brivitro.printer.listener;

public interface PrintListener {

    void onSuccess();

    void onError(int code, String message);
}
