package com.brivitro.ble.print.print;

import com.brivitro.ble.print.listener.PrintResultListener;

/**
 * T is the bill data type; print receives it with the timeout, listener and status.
 */
public interface BillCodePrint<T> {
    void print(T t, int overTime, PrintResultListener printListener, int status);

    void printFirstPagerLine();

    void printFirstPagerText();

    void printSecondPagerLine();

    void printSecondPagerText();

    void printThirdPagerLine();

    void printThirdPagerText();
}
