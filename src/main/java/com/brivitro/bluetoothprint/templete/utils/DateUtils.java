package com.brivitro.bluetoothprint.templete.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

    /**
     * Hours, minutes, seconds, then day, month, year: 1700000000000 gives "22:13:20 14/11/2023" in UTC.
     */
    public static String getSpecHmsDmy(long time) {
        return new SimpleDateFormat("HH:mm:ss dd/MM/yyyy", Locale.getDefault()).format(new Date(time));
    }
}
