/*
 * Lists the negative status codes for printer failures. PrinterManager compares them with
 * PrintException codes, passes them to PrintCallback as state, and uses ERROR_DISCONNECT for the
 * print timeout.
 */
package com.brivitro.bluetoothprint.printcenter;

public class PrinterType {
    /**
     * 连接中断
     */
    public static final int ERROR_DISCONNECT = -1;
    /**
     * 机身开盖
     */
    public static final int ERROR_OPENED_LID = -2;
    /**
     * 缺纸
     */
    public static final int ERROR_LACK_PAPER = -3;
    /**
     * 过热
     */
    public static final int ERROR_SUPERHEAT = -4;
    /**
     * 电量不足
     */
    public static final int ERROR_LOW_BATTERY = -5;
    /**
     * 未知错误
     */
    public static final int ERROR_UNKNOWN = -6;
    /**
     * 网络连接问题
     */
    public static final int ERROR_NET = -100;
}
