/*
 * Robolectric tests of three-part waybill printing against an installed fake printer that records
 * the bytes it receives. PrinterDevice is connected through connect(), which blocks on a latch. It
 * then prints the fixed sheet() through a chosen template, and print() gathers each callback as an
 * "ok msg status" string. PrintExpressManager is driven through printData with bill JSON built
 * from BILL, while the events list collects what the React context emits. setUp reinstalls the
 * fake and clears the manager singleton before each test, and tearDown resets the fake.
 */
package com.brivitro.bluetoothprint.templete;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.brivitro.bluetoothprint.PrintModule;
import com.brivitro.bluetoothprint.R;
import com.brivitro.bluetoothprint.templete.data.ThreeLinkSheetData;
import com.brivitro.bluetoothprint.templete.listener.OnPrinterConnectListener;
import com.dalvitra.testing.FakePrinter;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.WritableNativeArray;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ThreeLinkSheetTest {

    private static final String MAC = "00:11:22:33:44:55";
    /**
     * The %s, %d, %s and %s slots fill billCode, payTypeId, consigneePhone and isInsure in that
     * order. The fixed agentAmount 100000 and fcAmount 20000 give the 100,000 and 120,000 totals
     * checked below.
     */
    private static final String BILL = "{\"billCode\":\"%s\",\"payType\":\"cash\",\"payTypeId\":%d,\"agentAmount\":100000,"
            + "\"fcAmount\":20000,\"consigneeName\":\"Lan\",\"consigneePhone\":\"%s\",\"consigneeProvince\":\"北京市\","
            + "\"consigneeCity\":\"朝阳区\",\"consigneeAddress\":\"建国路1号\",\"shipperName\":\"Minh\","
            + "\"shipperMobile\":\"0987654321\",\"shipperProvince\":\"上海市\",\"shipperCity\":\"浦东新区\","
            + "\"shipperAddress\":\"世纪大道2号\",\"packageType\":\"doc\",\"netWeight\":1.5,\"isInsure\":\"%s\","
            + "\"insureFee\":5000,\"remark\":\"fragile\",\"sortCode\":\"A1\"}";

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Synchronized so the listener can add from any thread while the test reads; cleared between
     * printData calls so each check sees only its own events.
     */
    private final List<String> events = Collections.synchronizedList(new ArrayList<>());
    private FakePrinter fake;

    @Before
    public void setUp() {
        // Fresh fake per test answering as model ZK-588 at MAC; connect() below passes the same
        // name and address.
        fake = FakePrinter.install("ZK-588", MAC);
        ReactApplicationContext js = new ReactApplicationContext(context);
        // Records each event as its name plus the array's contents, e.g. "dismissDialog
        // [781234567890]".
        js.setEventListener((name, data) -> events.add(name + " " + ((WritableNativeArray) data).toArrayList()));
        // Built on the listening context; the instance itself is not kept.
        new PrintModule(js);
        // Drops the cached manager so getInstance() in a test builds a new one after this test's
        // fake is installed.
        PrintExpressManager.sInstance = null;
    }

    @After
    public void tearDown() {
        FakePrinter.reset();
    }

    /**
     * Blocks until onSuccess counts the latch down. onError does nothing, so a failed connect
     * shows up as the ten-second await returning false.
     */
    private static void connect(PrinterDevice device, String name) throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        device.connect(RuntimeEnvironment.getApplication(), name, MAC, 5000, new OnPrinterConnectListener() {
            @Override
            public void onSuccess() {
                done.countDown();
            }

            @Override
            public void onError(int msg) {
            }
        });
        assertTrue(done.await(10, TimeUnit.SECONDS));
    }

    /**
     * Phones arrive already masked and amounts at zero, so the checks below see these fields
     * printed as given.
     */
    private static ThreeLinkSheetData sheet() {
        ThreeLinkSheetData data = new ThreeLinkSheetData();
        data.setBillCode("781234567890");
        data.setAgentAmount(0.0);
        data.setFcAmount(0.0);
        data.setPayType("cash");
        data.setDestination("A1");
        data.setPackageCollection(" ");
        data.setConsigneeName("Lan");
        data.setConsigneeMobile("091****678");
        data.setConsigneeProvince("北京市");
        data.setConsigneeCity("朝阳区");
        data.setConsigneeDistrict("");
        data.setConsigneeAddress("建国路1号");
        data.setShipperName("Minh");
        data.setShipperMobile("098****321");
        data.setShipperProvince("上海市");
        data.setShipperCity("浦东新区");
        data.setShipperDistrict("");
        data.setShipperAddress("世纪大道2号");
        data.setPackageType("doc");
        data.setChargeWeight(1.5);
        data.setInsureFee(0.0);
        data.setRemark("fragile");
        data.setMark(true);
        return data;
    }

    /**
     * The list is returned right after print, so only callbacks made before print returns are
     * seen; an entry reads like "true <resource id> 0".
     */
    private List<String> print(PrinterDevice device, PrintTemplate template) {
        List<String> results = new ArrayList<>();
        device.print(template, sheet(), 5000, (ok, msg, status) -> results.add(ok + " " + msg + " " + status));
        return results;
    }

    @Test
    public void printerDevicePrintsNormalAndVitnamSheets() throws Exception {
        PrinterDevice device = new PrinterDevice();
        connect(device, "ZK-588");
        // R.string ids are ints, so the expected text carries the numeric resource id, not the
        // message.
        String succeeded = "true " + R.string.print_succ + " 0";

        assertEquals(Arrays.asList(succeeded), print(device, new NormalThreeLinkSheetPrintImpl(context)));
        String got = fake.receivedText();
        // The bill code must appear both as a Code 128 barcode and as a text line ending in CRLF.
        assertTrue(got, got.contains("BARCODE 128") && got.contains(" 781234567890\r\n"));
        assertTrue(got, got.contains("091****678") && got.contains("098****321"));
        assertTrue(got, got.contains("北京市朝阳区建国路1号") && got.contains("上海市浦东新区世纪大道2号"));

        fake.clear();
        // Same device and sheet, other template; clear() above keeps the first sheet's bytes out
        // of this check.
        assertEquals(Arrays.asList(succeeded), print(device, new VitnamThreeLinkSheetPrintImpl(context)));
        got = fake.receivedText();
        assertTrue(got, got.contains(" 781234567890\r\n") && got.contains("091****678") && got.contains("098****321"));
        // Vietnamese labels and the addresses go out as images
        assertTrue(got, got.contains("EG "));
        assertFalse(got, got.contains("北京市"));
    }

    @Test
    public void printDataPrintsEachBillAndEmitsItsCode() throws Exception {
        PrintExpressManager manager = PrintExpressManager.getInstance();
        connect(manager.printerDevice, "ZK-588");
        // The first bill has pay type 1, a 10-digit phone and insurance on. The second has pay
        // type 2, a 7-digit phone and isInsure "0".
        manager.printData("zh", context, "[" + String.format(BILL, "781234567890", 1, "0912345678", "1")
                + "," + String.format(BILL, "781234567891", 2, "1234567", "0") + "]");

        // One event lists both codes in input order. It is checked without waiting, so printData
        // prints and emits before returning.
        assertEquals(Arrays.asList("dismissDialog [781234567890, 781234567891]"), events);
        String got = fake.receivedText();
        assertTrue(got, got.contains(" 781234567890\r\n") && got.contains(" 781234567891\r\n"));
        // phones keep all but the last 7 digits, 4 masked, the last 3; 7 digits or fewer stay
        assertTrue(got, got.contains("091****678") && got.contains("098****321") && got.contains("1234567"));
        // 0912345678 splits as 091, 2345 masked, 678, so the raw number must not reach the
        // printer; 1234567 has seven digits and prints whole.
        assertFalse(got, got.contains("0912345678"));
        // COSTD (2) collects the freight with the agent amount; other pay types the agent amount
        assertTrue(got, got.contains("100,000") && got.contains("120,000"));
        // isInsure "0" drops the insure fee
        assertTrue(got, got.contains("保价费: 5000.0 VND") && got.contains("保价费: 0.0 VND"));

        fake.clear();
        events.clear();
        // "vi" selects the image-based sheet, where the insure-fee label never appears as text.
        manager.printData("vi", context, "[" + String.format(BILL, "781234567892", 1, "0912345678", "1") + "]");
        assertEquals(Arrays.asList("dismissDialog [781234567892]"), events);
        assertTrue(fake.receivedText().contains("EG "));
        assertFalse(fake.receivedText().contains("保价费"));
    }

    @Test
    public void noDeviceOrUnsupportedPrinterIsReported() {
        // A device that was never connected reports print_device_unconnect with status 0 through
        // the callback, before print returns.
        assertEquals(Arrays.asList("false " + R.string.print_device_unconnect + " 0"),
                print(new PrinterDevice(), new NormalThreeLinkSheetPrintImpl(context)));

        List<Integer> errors = new ArrayList<>();
        // Model XY-100 is refused with print_device_unsupport, reported before connect returns
        // since the list is checked without waiting.
        new PrinterDevice().connect(context, "XY-100", MAC, 5000, new OnPrinterConnectListener() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError(int msg) {
                errors.add(msg);
            }
        });
        assertEquals(Arrays.asList(R.string.print_device_unsupport), errors);
    }

    @Test
    public void textWidthEstimates() {
        NormalThreeLinkSheetPrintImpl normal = new NormalThreeLinkSheetPrintImpl(context);
        // Needed for the empty-text case, which returns the page width itself.
        normal.pageWidth = 576;
        // 16 dots margin; Chinese a full size, everything else half
        assertEquals(46, normal.getStringDoatLenght("A1 ", 20));
        // 20 for 中, plus 10 for A, plus the 16 margin gives 46, the same as the three half-width
        // characters of "A1 ".
        assertEquals(46, normal.getStringDoatLenght("中A", 20));
        assertEquals(576, normal.getStringDoatLenght("", 20));
        VitnamThreeLinkSheetPrintImpl vitnam = new VitnamThreeLinkSheetPrintImpl(context);
        // 32 dots margin; other characters (accented letters too) a third
        assertEquals(78, vitnam.getStringDoatLenght("ABC-1", 20));
        assertEquals(32 + 20 + 6, vitnam.getStringDoatLenght("中Đ", 20));
    }
}
