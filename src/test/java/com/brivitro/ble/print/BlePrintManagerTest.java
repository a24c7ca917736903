/*
 * Robolectric tests that run a small BlePrintManager subclass against a FakePrinter. The first
 * test connects by name and MAC, prints a list of bill codes, and then checks that printing after
 * disconnect fails. The second test checks that a bad MAC fails to connect, and the third feeds
 * discovery broadcasts to search. Callbacks append strings to the shared events list, and the
 * tests compare that list in order. waitForEvents drives the main looper until enough events
 * arrive. tearDown resets the fake so that an installed device does not leak into the next test.
 */
package com.brivitro.ble.print;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.brivitro.ble.print.listener.ConnectListener;
import com.brivitro.ble.print.listener.PrintResultListener;
import com.brivitro.ble.print.listener.SearchListener;
import com.brivitro.ble.print.listener.SearchState;
import com.brivitro.ble.print.print.BillCodePrint;
import com.brivitro.printer.ZTOPrinter;
import com.brivitro.printer.listener.PrintListener;
import com.dalvitra.testing.FakePrinter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BlePrintManagerTest {

    /** The README's example: prints each bill code as a barcode with its number under it. */
    static class BillPrintManager extends BlePrintManager<String> {
        BillPrintManager(Context context) {
            super(context);
        }

        /**
         * Returns null when no printer is given. Otherwise it returns a BillCodePrint that draws
         * one barcode label per bill and passes the printer's result back to the listener together
         * with the bill's index.
         */
        @Override
        public BillCodePrint<String> createPrinter(final ZTOPrinter printer, Context context) {
            if (printer == null) {
                return null;
            }
            return new BillCodePrint<String>() {
                @Override
                public void print(final String billCode, int overTime, final PrintResultListener listener, final int index) {
                    // The label is a 576 by 240 page. The barcode starts at y 20 and is 120 high,
                    // so it ends at y 140. The text line at y 160 sits 20 dots below the barcode,
                    // still inside the 240-dot page.
                    printer.setPageSize(576, 240);
                    printer.drawBarCode(40, 20, billCode, 0, 0, 2, 120);
                    printer.drawText(40, 160, billCode, 24, 0, 0, false, false);
                    // Each outcome carries the caller's index, so the listener can match answers
                    // to bills. Success reports the bill code and failure reports the printer's
                    // message, which is why the tests see the code in the second field on success.
                    printer.print(new PrintListener() {
                        @Override
                        public void onSuccess() {
                            listener.onResult(true, billCode, index);
                        }

                        @Override
                        public void onError(int code, String message) {
                            listener.onResult(false, message, index);
                        }
                    }, overTime);
                }

                // The page-part hooks do nothing in this subclass, so print alone decides what is
                // sent for each bill.
                @Override public void printFirstPagerLine() { }
                @Override public void printFirstPagerText() { }
                @Override public void printSecondPagerLine() { }
                @Override public void printSecondPagerText() { }
                @Override public void printThirdPagerLine() { }
                @Override public void printThirdPagerText() { }
            };
        }
    }

    /**
     * The list is synchronized because the manager's callbacks may append from a thread other than
     * the test thread while waitForEvents reads its size.
     */
    private final List<String> events = Collections.synchronizedList(new ArrayList<>());

    @After
    public void tearDown() {
        FakePrinter.reset();
    }

    /**
     * Polls for up to 200 rounds of 50 ms, about 10 seconds. Each round runs the tasks queued on
     * the main looper, so callbacks the manager posts there can fire. It returns quietly on
     * timeout, and the assertion that follows then reports what did arrive.
     */
    private void waitForEvents(int count) throws InterruptedException {
        for (int i = 0; i < 200 && events.size() < count; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    @Test
    public void connectsByNameAndMacThenPrintsEachBill() throws Exception {
        FakePrinter fake = FakePrinter.install("ZK-588", "00:11:22:33:44:55");
        BillPrintManager manager = new BillPrintManager(RuntimeEnvironment.getApplication());
        manager.connect("ZK-588", "00:11:22:33:44:55", 5000, new ConnectListener() {
            @Override
            public void onSuccess(boolean connected) {
                // Records whether the connect callback ran on the main looper; the assertion below
                // expects it did, so the manager must post results there.
                events.add("connected " + connected + " on main " + (Looper.myLooper() == Looper.getMainLooper()));
            }

            @Override
            public void onError(int code, String message) {
                events.add("error " + code);
            }
        });
        waitForEvents(1);
        assertEquals(Arrays.asList("connected true on main true"), events);
        assertTrue(manager.getConnectStatus());

        events.clear();
        // Two bills are printed in one call and must be answered in order, with indexes 0 and 1,
        // as the next assertion checks.
        manager.print(Arrays.asList("781234567890", "781234567891"), 5000,
                (ok, bill, index) -> events.add(ok + " " + bill + " " + index));
        waitForEvents(2);
        assertEquals(Arrays.asList("true 781234567890 0", "true 781234567891 1"), events);
        String got = fake.receivedText();
        // The leading space and the trailing CRLF make each code match only as the last field of a
        // command line, not as part of some other text.
        assertTrue(got, got.contains("BARCODE 128") && got.contains(" 781234567890\r\n") && got.contains(" 781234567891\r\n"));

        manager.disConnect();
        events.clear();
        // This is not followed by a wait: once disconnected, the manager must answer the print
        // synchronously, with its not-connected message and index 0.
        manager.print(Arrays.asList("781234567892"), 5000, (ok, msg, index) -> events.add(ok + " " + msg + " " + index));
        assertEquals(Arrays.asList("false 没有连接打印机 0"), events);
        manager.release();
    }

    @Test
    public void connectThatThrowsLeavesNoPrinter() throws Exception {
        BillPrintManager manager = new BillPrintManager(RuntimeEnvironment.getApplication());
        // A string that is not a MAC must make connect report onError with code 0 rather than
        // throw, and it must leave the manager unconnected.
        manager.connect("ZK-588", "not a mac", 5000, new ConnectListener() {
            @Override
            public void onSuccess(boolean connected) {
                events.add("connected");
            }

            @Override
            public void onError(int code, String message) {
                events.add("error " + code);
            }
        });
        waitForEvents(1);
        assertEquals(Arrays.asList("error 0"), events);
        assertFalse(manager.getConnectStatus());
        manager.release();
    }

    /**
     * Makes a remote device for the MAC and sets its type through the shadow, so the search filter
     * can be tested by device type.
     */
    private static BluetoothDevice device(String mac, int type) {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
        shadowOf(device).setType(type);
        return device;
    }

    @Test
    public void searchReportsClassicAndDualDevicesAndAdapterState() {
        Context context = RuntimeEnvironment.getApplication();
        BillPrintManager manager = new BillPrintManager(context);
        manager.setBluetoothStateListener(open -> events.add("open " + open));
        manager.search(new SearchListener() {
            @Override
            public void onStateChange(SearchState state) {
                events.add(state.name());
            }

            @Override
            public void onResult(BluetoothDevice found) {
                events.add(found.getAddress());
            }
        }, 10000);
        // Broadcasts are only queued here; the single idle on the main looper below delivers all
        // of them, in the order they were sent.
        context.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_STARTED));
        for (BluetoothDevice found : Arrays.asList(device("00:00:00:00:00:01", BluetoothDevice.DEVICE_TYPE_CLASSIC),
                device("00:00:00:00:00:02", BluetoothDevice.DEVICE_TYPE_LE),
                device("00:00:00:00:00:03", BluetoothDevice.DEVICE_TYPE_DUAL))) {
            context.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, found));
        }
        context.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        context.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        // Expected trace: START, then the classic and dual devices. The LE-only device at address
        // 02 is dropped. FINISH follows, and then the adapter turning off reaches the Bluetooth
        // state listener as open false.
        assertEquals(Arrays.asList("START", "00:00:00:00:00:01", "00:00:00:00:00:03", "FINISH", "open false"), events);
        manager.release();
    }
}
