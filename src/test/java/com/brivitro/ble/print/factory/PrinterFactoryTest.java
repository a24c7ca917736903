/*
 * Checks that PrinterFactory maps a device name to a driver class, and that each driver turns the
 * same drawing calls into its own printer commands. printLabel installs a FakePrinter at a fixed
 * MAC and connects the driver. It then draws one label of text, a line and a barcode, and prints
 * it. The tests inspect the bytes the fake received, either as CPCL text or as exact binary runs.
 * Other tests cover the failure paths: no paper, an unreachable device, a model the vendor check
 * refuses, and names that map to no driver. events collects listener results in order. printers
 * holds every connected driver so that tearDown can disconnect it before resetting the fake.
 */
package com.brivitro.ble.print.factory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;

import com.brivitro.printer.DeviceInfo;
import com.brivitro.printer.ZTOPrinter;
import com.brivitro.printer.listener.ConnectListener;
import com.brivitro.printer.listener.PrintListener;
import com.dalvitra.testing.FakePrinter;
import com.jq.android.jqprinter.ZTO_JQ_Printer;
import com.qr.print.QRPrinter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import demo_ad_sdk.ZTOPrint;
import ixlavik.cpcl.zkBluetoothPrinter;

@RunWith(RobolectricTestRunner.class)
public class PrinterFactoryTest {

    private static final String MAC = "00:11:22:33:44:55";
    /**
     * TEXT mixes Chinese and Latin characters, so each driver's text encoding is exercised; the
     * binary driver's output is checked against the GBK bytes of this string.
     */
    private static final String TEXT = "中通快递 ZTO 123";
    private static final String CODE = "731234567890";

    private final Context context = RuntimeEnvironment.getApplication();
    private final List<String> events = Collections.synchronizedList(new ArrayList<>());
    /**
     * Only printers made through printLabel or added by hand are listed here, and so only those
     * are disconnected in tearDown.
     */
    private final List<ZTOPrinter> printers = new ArrayList<>();

    /**
     * Records each connect outcome as a string; on success it includes the MAC the driver reports,
     * which the tests compare with the one they connected to.
     */
    private final ConnectListener connectListener = new ConnectListener() {
        @Override
        public void onSuccess(DeviceInfo deviceInfo) {
            events.add("connected " + deviceInfo.getMac());
        }

        @Override
        public void onError(int code, String message) {
            events.add("connect error");
        }
    };

    private final PrintListener printListener = new PrintListener() {
        @Override
        public void onSuccess() {
            events.add("printed");
        }

        @Override
        public void onError(int code, String message) {
            events.add("print error " + code);
        }
    };

    @After
    public void tearDown() {
        for (ZTOPrinter printer : printers) {
            printer.disConnect(0);
        }
        FakePrinter.reset();
    }

    /** Connects the factory's driver for name to a fake printer of that name, draws a label, prints. */
    private FakePrinter printLabel(String name, FakePrinter.State state) {
        // The assertion right after connect reads events.get(0) with no wait. Connect must
        // therefore report before it returns, and events must be empty on entry, which is why the
        // looping tests clear it.
        FakePrinter fake = FakePrinter.install(name, MAC);
        fake.setState(state);
        ZTOPrinter printer = PrinterFactory.getPrinter(name, context);
        printers.add(printer);
        printer.init(connectListener);
        printer.connect(MAC, 5000);
        assertEquals(name, "connected " + MAC, events.get(0));
        printer.setPageSize(576, 400);
        printer.drawText(10, 10, TEXT, 24, 0, 0, false, false);
        printer.drawLine(2, 0, 50, 500, 50, true);
        printer.drawBarCode(10, 60, CODE, 0, 0, 2, 80);
        printer.print(printListener, 5000);
        return fake;
    }

    /**
     * Naive subsequence search. i only runs while the part still fits, and an empty part matches
     * at once, even in empty data.
     */
    private static boolean contains(byte[] data, byte[] part) {
        outer:
        for (int i = 0; i + part.length <= data.length; i++) {
            for (int j = 0; j < part.length; j++) {
                if (data[i + j] != part[j]) {
                    continue outer;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Each int is narrowed to a byte, so a table can be written with unsigned values such as 0xF4,
     * which is stored as -12.
     */
    private static byte[] bytes(int... values) {
        byte[] b = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            b[i] = (byte) values[i];
        }
        return b;
    }

    /**
     * Requires the final event to be a successful print. It then checks each command as a
     * substring of the received text, and any failure message includes the whole text.
     */
    private void assertPrinted(FakePrinter fake, String... commands) {
        assertEquals("printed", events.get(events.size() - 1));
        String got = fake.receivedText();
        for (String command : commands) {
            assertTrue(command + " in " + got, got.contains(command));
        }
    }

    @Test
    public void qr380PrintsCpclThroughQrPrinter() {
        // The 400 given to setPageSize shows up as the height field of the CPCL page header, and
        // 576 shows up as PAGE-WIDTH.
        assertTrue(PrinterFactory.getPrinter("QR-380A", context) instanceof QRPrinter);
        FakePrinter fake = printLabel("QR-380A", FakePrinter.State.READY);
        assertPrinted(fake, "! 0 200 200 400 1\r\nPAGE-WIDTH 576\r\n", "TEXT 24 0 10 10 " + TEXT + "\r\n",
                "LINE 0 50 500 50 2\r\n", "B 128 1 2 80 10 60 " + CODE + "\r\n", "PRINT\r\n");
        // reversed text in the 20-dot font, which this printer cannot reverse, still prints
        printers.get(0).drawWatermarks(10, 200, "COD", 20, 0, 1);
        // endsWith shows the watermark was sent as one TEXT command straight after the draw call,
        // with no PRINT after it.
        assertTrue(fake.receivedText().endsWith("TEXT 3 1 10 200 COD\r\n"));
    }

    @Test
    public void zkPrintsCpclPage() {
        assertTrue(PrinterFactory.getPrinter("ZK-588", context) instanceof zkBluetoothPrinter);
        FakePrinter fake = printLabel("ZK-588", FakePrinter.State.READY);
        // This driver writes its barcode as BARCODE 128 1 1 where the QR driver wrote B 128 1 2.
        // The text is checked only as a substring, because the form of its text command is not
        // fixed here.
        assertPrinted(fake, "! 0 200 200 400 1\r\n", TEXT, "LINE 0 50 500 50 2\r\n",
                "BARCODE 128 1 1 80 10 60 " + CODE + "\r\n", "PRINT\r\n");
    }

    @Test
    public void hmPrintsCpclPage() {
        assertTrue(PrinterFactory.getPrinter("HM-A300", context) instanceof ZTOPrint);
        FakePrinter fake = printLabel("HM-A300", FakePrinter.State.READY);
        // This driver's page ends with FORM before PRINT, unlike the other CPCL drivers.
        assertPrinted(fake, "! 0 200 200 400 1\r\nPAGE-WIDTH 576\r\n", "TEXT 24 0 10 10 " + TEXT + "\r\n",
                "LINE 0 50 500 50 2\r\n", "BARCODE 128 2 1 80 10 60 " + CODE + "\r\n", "FORM\r\nPRINT\r\n");
    }

    @Test
    public void jlpPrintsItsBinaryCommands() throws InterruptedException {
        assertTrue(PrinterFactory.getPrinter("JLP352", context) instanceof ZTO_JQ_Printer);
        FakePrinter fake = printLabel("JLP352", FakePrinter.State.READY);
        // Even the binary command stream must contain the label text and the barcode digits as
        // readable runs.
        assertPrinted(fake, TEXT, CODE);
        byte[] got = fake.received();
        // text at 10,10 in the 24-dot font, then its GBK bytes
        byte[] text = TEXT.getBytes(Charset.forName("GBK"));
        // The expected text command is an 11-byte header followed by the GBK bytes of TEXT, so its
        // length is 11 plus their count.
        byte[] textCommand = new byte[11 + text.length];
        System.arraycopy(bytes(0x1A, 0x54, 0x01, 10, 0, 10, 0, 24, 0, 0, 0), 0, textCommand, 0, 11);
        System.arraycopy(text, 0, textCommand, 11, text.length);
        assertTrue(contains(got, textCommand));
        // The line, barcode and final commands are matched as exact byte runs, so any change in
        // how the driver encodes these calls breaks the test.
        assertTrue(contains(got, bytes(0x1A, 0x5C, 0x01, 0, 0, 50, 0, 0xF4, 0x01, 50, 0, 2, 0, 1)));
        assertTrue(contains(got, bytes(0x1A, 0x30, 0x00, 10, 0, 60, 0, 73, 80, 0, 2, 0)));
        assertTrue(contains(got, bytes(0x1A, 0x4F, 0x00, 0x1A, 0x0C, 0x00)));

        // another device leaving, a headset say, does not end the printer's link
        BluetoothDevice headset = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:66");
        // The broadcast names a different MAC from the printer's. The idle delivers it, and the
        // 1.5-second sleep gives a link that reacted wrongly time to drop before the second print.
        context.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, headset));
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(1500);
        printers.get(0).print(printListener, 5000);
        assertEquals("printed", events.get(events.size() - 1));
    }

    @Test
    public void zkFollowsTheModelItConnectsAndDrawsWholePages() {
        // The driver first connects a device that reports a model name, then the same instance
        // connects a second, unnamed device at another MAC. The final output must follow the
        // second device.
        FakePrinter.install("ZK-688", MAC);
        ZTOPrinter printer = PrinterFactory.getPrinter("ZK-688", context);
        printers.add(printer);
        printer.init(connectListener);
        printer.connect(MAC, 5000);
        // the same driver then connects a printer that tells no name: 588 fonts
        FakePrinter unnamed = FakePrinter.install(null, "00:11:22:33:44:77");
        printer.connect("00:11:22:33:44:77", 5000);
        assertEquals("connected 00:11:22:33:44:77", events.get(events.size() - 1));
        printer.setPageSize(576, 1000);
        // A size-20 text and a size-24 text are expected as T 55 and T 24 in the assertion below,
        // so the font chosen depends on the connected model.
        printer.drawText(10, 10, "A", 20, 0, 0, false, false);
        // a one-character line in a box
        printer.drawTextLineFeed(10, 40, 500, 100, "B", 24, 0, false, false);
        // a label-sized image, whose page passes 128 KiB
        Bitmap image = Bitmap.createBitmap(576, 920, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.BLACK);
        printer.drawBitmap(0, 80, image);
        printer.print(printListener, 5000);
        // Checked on the unnamed fake, since it holds the live link. The 576-pixel-wide image
        // packs 8 pixels per byte, giving 72 bytes per row, so it appears as EG 72 920, and its
        // all-black rows start FFFF. 72 times 920 is 66,240 bytes, which as hex becomes 132,480
        // characters, past 128 KiB (131,072).
        assertPrinted(unnamed, "T 55 0 10 10 A\r\n", "T 24 0 10 40 B\r\n", "EG 72 920 0 80 FFFF", "PRINT\r\n");
    }

    @Test
    public void outOfPaperGivesEachDriversNoPaperError() {
        // Each round clears events because printLabel reads events.get(0). Every driver made in
        // the loop stays in printers until tearDown.
        for (String name : new String[]{"QR-380A", "ZK-588", "HM-A300", "JLP352"}) {
            events.clear();
            printLabel(name, FakePrinter.State.NO_PAPER);
            // Every driver must map the out-of-paper state to the same code, -3.
            assertEquals(name, "print error -3", events.get(events.size() - 1));
        }
    }

    @Test
    public void unreachablePrinterFailsToConnect() {
        for (String name : new String[]{"QR-380A", "ZK-588", "HM-A300", "JLP352"}) {
            events.clear();
            // The device exists but cannot be reached, so each driver's connect must report
            // through onError, and do so before it returns.
            FakePrinter.install(name, MAC).setReachable(false);
            ZTOPrinter printer = PrinterFactory.getPrinter(name, context);
            printer.init(connectListener);
            printer.connect(MAC, 5000);
            assertEquals(name, "connect error", events.get(0));
        }
    }

    @Test
    public void qrPrinterOutside380IsRefusedByTheVendorCheck() {
        // The factory still returns a driver for this name, since init and connect are called on
        // it, but connecting must fail with exactly one error event.
        FakePrinter.install("QR-386A", MAC);
        ZTOPrinter printer = PrinterFactory.getPrinter("QR-386A", context);
        printer.init(connectListener);
        printer.connect(MAC, 5000);
        assertEquals(Collections.singletonList("connect error"), events);
    }

    @Test
    public void nameOfNoMakerGivesNoPrinter() {
        // A name with no known prefix and an empty name both give null rather than a default
        // driver.
        assertNull(PrinterFactory.getPrinter("MX-100", context));
        assertNull(PrinterFactory.getPrinter("", context));
    }
}
