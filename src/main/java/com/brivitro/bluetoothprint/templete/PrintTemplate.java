/*
 * Base for bill-code print templates: it keeps the context from construction and, after setDevice,
 * the device's printer, which getPrinter returns (null before setDevice) and logs whether it is
 * null.
 */
package com.brivitro.bluetoothprint.templete;

import android.content.Context;
import android.util.Log;

import com.brivitro.ble.print.print.BillCodePrint;
import com.brivitro.printer.ZTOPrinter;

/**
 * 描述：打印模板
 */
public abstract class PrintTemplate<T> implements BillCodePrint<T> {
    protected Context mContext;
    protected ZTOPrinter printer;

    public PrintTemplate(final Context context) {
        mContext = context;
    }

    public void setDevice(final PrinterDevice device) {
        printer = device.getPrinter();
    }

    /**
     * 获取当前打印设备
     *
     * @return ZTOPrinter 对象
     */
    public ZTOPrinter getPrinter() {
        Log.i("zxa","printer == null"+(printer == null));
        return printer;
    }

}
