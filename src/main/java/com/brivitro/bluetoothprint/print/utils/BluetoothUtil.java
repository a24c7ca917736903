package com.brivitro.bluetoothprint.print.utils;

import android.content.res.Resources;

public class BluetoothUtil {

    /**
     * dp 转 px，按系统屏幕密度四舍五入
     */
    public static int dp2px(float dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}
