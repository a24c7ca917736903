package com.brivitro.ble.print.print;

import com.brivitro.ble.print.listener.PrintResultListener;

/**
 * T is the bill data type; print receives it with orientation, listener and status.
 */
public interface BillCodePrint<T> {
    void print(T t, int orientation, PrintResultListener printListener, int status);

    void printFirstPagerLine();

    void printFirstPagerText();

    void printSecondPagerLine();

    void printSecondPagerText();

    void printThirdPagerLine();

    void printThirdPagerText();
}
