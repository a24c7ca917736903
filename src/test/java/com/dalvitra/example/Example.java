/*
 * Runs the app's native modules end to end from the command line and prints what happens, instead
 * of asserting. `main` passes the arguments through a system property and runs the single `run`
 * method under the Robolectric runner. `run` does three things in turn. It prints twice: first
 * through the Bluetooth screen, which discovers and pairs the fake printer, then again once
 * connected until the modules emit "dismissDialog". It picks the installed contact. It reports a
 * location fix. `call` invokes module methods by name, and `row` lays out the device list so its
 * first row can be clicked.
 */
package com.dalvitra.example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ContentUris;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.brivitro.bluetoothprint.PrintModule;
import com.brivitro.bluetoothprint.R;
import com.brivitro.bluetoothprint.print.activity.BluetoothActivity;
import com.dalvitra.MainApplication;
import com.dalvitra.contacts.ContactsActivity;
import com.dalvitra.location.LocationActivity;
import com.dalvitra.testing.FakeContacts;
import com.dalvitra.testing.FakePrinter;
import com.dalvitra.testing.MainLooper;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

/**
 * The example: does the host's part and no more. It starts the app under Robolectric, calls the
 * native modules as JS would with the input given on the command line, and prints each event the
 * modules emit and what the (fake) printer received. Not a test.
 *
 * Arguments: bills.json lang country printerName contactName contactPhone latitude longitude
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Example {
    /**
     * The fake printer's MAC, used both for installation and for the discovered device.
     */
    private static final String MAC = "00:11:22:33:44:E5";
    /**
     * Set by the event listener once "dismissDialog" arrives. The second print waits on it.
     */
    private boolean dismissed;

    public static void main(String[] commandLine) {
        // Robolectric runs the example in its own class loader: the arguments cross as a property.
        System.setProperty("example.args", String.join("\n", commandLine));
        // Runs only the `run` method. The exit status is 0 on success and 1 if it failed, after
        // each failure is printed.
        Result result = new JUnitCore().run(Request.method(Example.class, "run"));
        for (Failure failure : result.getFailures()) {
            System.out.println("example failed: " + failure.getMessage());
            failure.getException().printStackTrace(System.out);
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        // Arguments are rejoined on newlines, so an argument that itself contains a newline would
        // shift every later index.
        String[] args = System.getProperty("example.args").split("\n");
        // The whole bills file is read as UTF-8 and passed to the module as one string.
        String bills = new String(Files.readAllBytes(Paths.get(args[0])), StandardCharsets.UTF_8);
        String lang = args[1];
        String country = args[2];
        String contactName = args[4];
        String contactPhone = args[5];
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();

        // The host: a React context whose JS side prints what it hears, and the app's modules.
        ReactApplicationContext context = new ReactApplicationContext(app);
        context.setEventListener((name, data) -> {
            System.out.println("JS event " + name + ": " + data);
            // `|=` keeps the flag true once the event has been seen, whatever events follow.
            dismissed |= name.equals("dismissDialog");
        });
        Map<String, NativeModule> modules = new HashMap<>();
        for (ReactPackage reactPackage : app.getPackages()) {
            for (NativeModule module : reactPackage.createNativeModules(context)) {
                modules.put(module.getName(), module);
            }
        }
        System.out.println("native modules: " + modules.keySet() + "; Expo packages: " + app.getExpoPackages().size());
        // All permissions the flows need are granted up front, so none of the screens stops to
        // ask.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.BLUETOOTH,
                Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission.READ_CONTACTS);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);

        // Print: no printer connected yet, so the printer screen opens; it finds the printer and
        // the pair button connects it.
        FakePrinter printer = FakePrinter.install(args[3], MAC);
        call(modules, "Print", "print", lang, bills, country);
        Intent screenIntent = shadowOf(app).getNextStartedActivity();
        BluetoothActivity screen = Robolectric.buildActivity(BluetoothActivity.class, screenIntent).setup().get();
        // The device the screen discovers carries the printer name from the arguments and the same
        // MAC the fake printer was installed under.
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(MAC);
        shadowOf(device).setName(args[3]);
        shadowOf(device).setType(BluetoothDevice.DEVICE_TYPE_CLASSIC);
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        // Idling delivers the "found" broadcast to the screen, which adds the device to its list.
        shadowOf(Looper.getMainLooper()).idle();
        // Clicks pair on the first row, so only the first discovered device is used.
        row(screen.mDataBinding.unbind).findViewById(R.id.tv_pair).performClick();
        MainLooper.runUntil(screen::isFinishing);
        System.out.println("printer screen: connected " + args[3] + ", result " + shadowOf(screen).getResultCode());

        // Cleared before the second print, so only a dismiss from that print ends the wait.
        dismissed = false;
        call(modules, "Print", "print", lang, bills, country);
        MainLooper.runUntil(() -> dismissed);
        System.out.println("the printer received:\n" + printer.receivedText());

        // Contacts: the phone's contacts hold the given one, and the user picks it.
        FakeContacts.install(contactName, contactPhone);
        call(modules, "AddressBookManager", "goAddressBookView");
        ContactsActivity contacts = Robolectric.buildActivity(ContactsActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        ShadowActivity.IntentForResult pick = shadowOf(contacts).getNextStartedActivityForResult();
        shadowOf(contacts).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, 1)));

        // Location: the platform reports the given fix.
        call(modules, "LocationManager", "startLocation");
        Robolectric.buildActivity(LocationActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        // Coordinates are parsed as doubles from the last two arguments. Text that is not a number
        // throws and ends the run.
        fix.setLatitude(Double.parseDouble(args[6]));
        fix.setLongitude(Double.parseDouble(args[7]));
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Calls a module method by name, as the bridge does for JS. */
    private static void call(Map<String, NativeModule> modules, String module, String method, Object... values)
            throws Exception {
        // Same lookup as the bridge: the first public method with a matching name and parameter
        // count. A missing module is null here and fails.
        NativeModule target = modules.get(module);
        for (Method candidate : target.getClass().getMethods()) {
            if (candidate.getName().equals(method) && candidate.getParameterCount() == values.length) {
                candidate.invoke(target, values);
                return;
            }
        }
        throw new NoSuchMethodException(module + "." + method);
    }

    private static View row(RecyclerView list) {
        // Measures and lays out the list at 1080 x 1920, so the RecyclerView creates and binds its
        // rows. The holder at position 0 is null if the list is empty.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(0).itemView;
    }
}
