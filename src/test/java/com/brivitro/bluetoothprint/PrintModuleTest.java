/*
 * Tests PrintModule, the React Native bridge module, with a FakePrinter connected through
 * BluetoothManager. print takes a language, a JSON array of bills and a country. When it finishes,
 * it emits one dismissDialog event to JS, carrying the printed codes or an empty string. The tests
 * check three things: that the codes come back in order, that language and country pick the
 * template, that each failure shows a toast and still dismisses, and that printing with no printer
 * opens BluetoothActivity. setUp clears the BluetoothManager singleton through reflection,
 * initialises storage, enables the adapter and captures every emitted event. tearDown disconnects
 * so that no link carries over to the next test.
 */
package com.brivitro.bluetoothprint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;

import com.brivitro.bluetoothprint.print.activity.BluetoothActivity;
import com.brivitro.bluetoothprint.print.manager.BluetoothManager;
import com.brivitro.bluetoothprint.print.model.BlueToothInfo;
import com.brivitro.bluetoothprint.printcenter.PrinterManager;
import com.brivitro.bluetoothprint.templete.listener.OnPrinterConnectListener;
import com.brivitro.framework.store.DataManager;
import com.dalvitra.testing.FakePrinter;
import com.dalvitra.testing.MainLooper;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeArray;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PrintModuleTest {
    private static final String MAC = "00:11:22:33:44:C3";
    /**
     * Three bills, in code order ZT7001 to ZT7003, which the print-order test relies on.
     */
    private static final String BILLS = "[" + bill("ZT7001", "张三") + "," + bill("ZT7002", "李四") + ","
            + bill("ZT7003", "王五") + "]";

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<Object[]> events = new ArrayList<>();
    private PrintModule module;

    /**
     * Builds the JSON by plain concatenation with no escaping, so the values passed in must not
     * contain quotes or backslashes.
     */
    private static String bill(String code, String name) {
        return "{\"billCode\":\"" + code + "\",\"consigneeName\":\"" + name + "\",\"consigneeMobile\":\"0912345678\","
                + "\"consigneeAddress\":\"上海市青浦区\",\"shipperName\":\"Nguyen Van A\",\"destination\":\"上海\","
                + "\"chargeWeight\":\"1.5\",\"payType\":\"寄付\"}";
    }

    @Before
    public void setUp() throws Exception {
        FakePrinter.reset();
        // Clears the static instance so that getInstance(app) builds a fresh manager. Without
        // this, one test would inherit the connection and state of the one before it.
        Field field = BluetoothManager.class.getDeclaredField("mBluetoothManager");
        field.setAccessible(true);
        field.set(null, null);
        DataManager.getInstance().init(app, "DbName");
        // With the adapter enabled, connecting and searching are not stopped at the adapter check.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        ReactApplicationContext context = new ReactApplicationContext(app);
        // Each emitted event is stored as a pair: index 0 holds the event name and index 1 holds
        // its payload, as the assertions read them.
        context.setEventListener((name, data) -> events.add(new Object[]{name, data}));
        module = new PrintModule(context);
    }

    @After
    public void tearDown() {
        PrinterManager.getInstance().disconnect();
        FakePrinter.reset();
    }

    @Test
    public void printsEachBillAndTellsJsTheCodesInOrder() {
        FakePrinter printer = connect("QR-380A");
        module.print("zh", BILLS, "CN");
        // Printing finishes off the test thread, so the main looper is run until the first event
        // arrives.
        MainLooper.runUntil(() -> !events.isEmpty());

        assertEquals("dismissDialog", events.get(0)[0]);
        // The payload lists the bill codes in the order they were printed.
        assertEquals(Arrays.asList("ZT7001", "ZT7002", "ZT7003"), ((WritableNativeArray) events.get(0)[1]).toArrayList());
        String text = printer.receivedText();
        int first = text.indexOf("ZT7001");
        int second = text.indexOf("ZT7002");
        // first >= 0 and the strict order together prove that all three codes were sent, and in
        // order: first, then second, then third.
        assertTrue(first >= 0 && first < second && second < text.indexOf("ZT7003"));
        // The label word is one that only the Chinese template prints, and the test expects it
        // here together with the consignee name.
        assertTrue(text.contains("目的地") && text.contains("张三"));
    }

    @Test
    public void countryAndLanguageChooseTheTemplate() {
        FakePrinter printer = connect("QR-380A");
        List<String> printed = new ArrayList<>();
        // Each job is a language and country pair. Clearing the printer and events first means
        // each saved text holds only that job's output.
        for (String[] job : new String[][]{{"zh", "VN"}, {"vi", "VN"}, {"th", "TH"}}) {
            printer.clear();
            events.clear();
            module.print(job[0], "[" + bill("ZT7001", "Tran") + "]", job[1]);
            MainLooper.runUntil(() -> !events.isEmpty());
            printed.add(printer.receivedText());
        }
        // Chinese text with country VN still gets the Chinese label, while Vietnamese with VN and
        // Thai with TH do not. The last two must also differ from each other.
        assertTrue(printed.get(0).contains("目的地"));
        assertFalse(printed.get(1).contains("目的地"));
        assertFalse(printed.get(2).contains("目的地"));
        assertNotEquals(printed.get(1), printed.get(2));
    }

    @Test
    public void failuresToastAndDismissOrOpenThePrinterScreen() {
        // no printer connected: dismiss, then the printer screen opens for printing
        module.print("vi", BILLS, "VN");
        // This is read without a wait: with no printer connected, the dismiss with an empty
        // payload is sent synchronously, and the printer screen is started with the link4print
        // extra.
        assertEquals("", events.get(0)[1]);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(BluetoothActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("link4print", intent.getStringExtra("link4print"));

        // out of paper
        events.clear();
        FakePrinter printer = connect("QR-380A");
        printer.setState(FakePrinter.State.NO_PAPER);
        module.print("zh", BILLS, "CN");
        MainLooper.runUntil(() -> !events.isEmpty());
        assertEquals("", events.get(0)[1]);
        // Out of paper ends the job with an empty payload and the need-paper toast.
        assertEquals(app.getString(R.string.print_status_need_paper), ShadowToast.getTextOfLatestToast());
        // the failure is the job's one answer: no timeout follows it
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        // Nine seconds of main-looper time pass, yet only the one failure event exists, so no
        // later timeout answer follows it.
        assertEquals(1, events.size());

        // a bill without its code
        events.clear();
        printer.setState(FakePrinter.State.READY);
        // A bill with no billCode is rejected with the express-info toast. The wait is on the
        // toast because it may appear after the dismiss event.
        module.print("zh", "[{\"consigneeName\":\"张三\"}]", "CN");
        String error = app.getString(R.string.express_info_error);
        MainLooper.runUntil(() -> error.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("dismissDialog", events.get(0)[0]);
        assertEquals("", events.get(0)[1]);
    }

    @Test
    public void measureLayoutResolvesItsMap() {
        Object[] resolved = new Object[1];
        module.measureLayout(1, 2, new Promise() {
            @Override
            public void resolve(Object value) {
                resolved[0] = value;
            }

            @Override
            public void reject(String code, Throwable throwable) {
            }
        });
        // measureLayout resolves with a map whose relativeY is the second argument as a double,
        // 2.0; reject is left empty because it is not expected here.
        assertEquals(2.0, ((WritableMap) resolved[0]).toHashMap().get("relativeY"));
    }

    /**
     * Installs a fake of the given name and connects it through the real BluetoothManager path
     * with a listener that does nothing. It then returns only once the manager reports a
     * connection.
     */
    private FakePrinter connect(String name) {
        FakePrinter printer = FakePrinter.install(name, MAC);
        BlueToothInfo info = new BlueToothInfo();
        info.setName(name);
        info.setAddress(MAC);
        BluetoothManager.getInstance(app).connectToDevice(info, app, new OnPrinterConnectListener() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError(int msg) {
            }
        });
        MainLooper.runUntil(() -> BluetoothManager.getInstance(app).isConnect());
        return printer;
    }
}
