/*
 * Robolectric tests of the date, device and watermark helpers. DateUtil is checked on parsing,
 * formatting and same-day tests around midnight. It is also checked on comparing a time of day
 * with now, under a default zone built so that the current local time is six in the morning.
 * DeviceUtil's identifier is checked from the Android ID and then from the telephony device ID,
 * and its two GPS checks from the providers' enabled flags.
 */
package com.brivitro.framework.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.location.LocationManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class ToolsTest {

    @Test
    public void dateUtilConvertsDatesAndTellsDaysApart() {
        // Parses date and minute, then formats back only the date.
        assertEquals("2015-10-02", DateUtil.formatYMD(DateUtil.strToDate("2015-10-02 12:00")));
        Calendar lastSecond = Calendar.getInstance();
        lastSecond.set(2015, Calendar.OCTOBER, 2, 23, 59, 59);
        long late = lastSecond.getTimeInMillis();
        assertEquals("20151002235959", DateUtil.formatYMDHMS(late));
        // Stepping 23·60·ONE_MIN back from 23:59:59 stays on the same day, while one second
        // forward passes midnight.
        assertTrue(DateUtil.isSameDay(late, late - 23 * DateUtil.ONE_MIN * 60));
        assertFalse(DateUtil.isSameDay(late, late + 1000));

        // In a zone where it is now six in the morning, 12:30 today is still to come.
        TimeZone zone = TimeZone.getDefault();
        long now = System.currentTimeMillis();
        // The offset is six hours minus the time elapsed since UTC midnight, so local time now is
        // 06:00; at 15:00 UTC, for example, the offset is −9 h.
        TimeZone.setDefault(new SimpleTimeZone((int) (6 * 3600000L - now % (24 * 3600000L)), "six"));
        try {
            // The date is formatted after the zone change, so it is today's date in that zone.
            assertTrue(DateUtil.compareToCurrentTime(new SimpleDateFormat("yyyy-MM-dd").format(new Date(now)) + " 12:30"));
        } finally {
            // The default zone is process-wide, so it is restored even when the assertion fails.
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void deviceUtilReadsIdentityAndLocationProviders() {
        Application application = RuntimeEnvironment.getApplication();
        // DeviceUtil takes its context from this static field.
        Util.application = application;
        Settings.Secure.putString(application.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2");
        // The identifier is the name-based UUID of the ID's bytes.
        assertEquals(UUID.nameUUIDFromBytes("a1b2".getBytes()).toString(), DeviceUtil.getDeviceID());
        // no Android ID: the telephony device ID stands in
        Settings.Secure.putString(application.getContentResolver(), Settings.Secure.ANDROID_ID, null);
        // Granted so the telephony device ID can be read.
        shadowOf(application).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf(application.getSystemService(TelephonyManager.class)).setDeviceId("356938035643809");
        assertEquals(UUID.nameUUIDFromBytes("356938035643809".getBytes()).toString(), DeviceUtil.getDeviceID());

        LocationManager locationManager = (LocationManager) application.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        // Only the network provider is on: the context-taking check accepts that, the no-argument
        // one does not.
        assertTrue(DeviceUtil.isGPSEnable(application));
        assertFalse(DeviceUtil.isGpsEnable());
    }

    @Test
    public void waterMarkBecomesTheViewBackground() {
        View view = new View(RuntimeEnvironment.getApplication());
        // Drawn into a bitmap that becomes the view's background; a positive width shows something
        // was rendered.
        new WaterMarkUtil().addWaterMark(view, "Dalvitra");
        BitmapDrawable background = (BitmapDrawable) view.getBackground();
        assertTrue(background.getBitmap().getWidth() > 0);
    }
}
