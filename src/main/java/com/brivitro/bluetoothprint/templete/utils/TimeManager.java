package com.brivitro.bluetoothprint.templete.utils;

/**
 * The time printed on the sheets.
 */
public class TimeManager {
    private static TimeManager sInstance;

    private TimeManager() {
    }

    public static synchronized TimeManager getInstance() {
        if (sInstance == null) {
            sInstance = new TimeManager();
        }
        return sInstance;
    }

    /**
     * @return now, in milliseconds since the epoch
     */
    public long getTime() {
        return System.currentTimeMillis();
    }
}
