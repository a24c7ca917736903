/*
 * Robolectric tests, on SDK 35, of the screen for finding, pairing and choosing printers. The
 * screen is opened either through PrintModule.connectDevice with a language or by direct intents.
 * Saved printers are kept as a list in DataManager under KEY_BLUETOOTH_SHARE_NAME_ALL, and save
 * and saved write and read that list. found sends discovery broadcasts that fill the screen's
 * lists. row lays out a RecyclerView so its rows can be clicked. setUp resets the BluetoothManager
 * singleton, storage and the adapter as PrintModuleTest does, and tearDown drops any printer link.
 */
package com.brivitro.bluetoothprint.print.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import com.brivitro.bluetoothprint.PrintModule;
import com.brivitro.bluetoothprint.R;
import com.brivitro.bluetoothprint.databinding.BluetoothActivityBinding;
import com.brivitro.bluetoothprint.print.manager.BluetoothManager;
import com.brivitro.bluetoothprint.print.model.BlueToothInfo;
import com.brivitro.bluetoothprint.printcenter.PrinterManager;
import com.brivitro.framework.store.DataManager;
import com.dalvitra.testing.FakePrinter;
import com.dalvitra.testing.MainLooper;
import com.facebook.react.bridge.ReactApplicationContext;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class BluetoothActivityTest {
    private static final String MAC_A = "00:11:22:33:44:A1";
    private static final String MAC_B = "00:11:22:33:44:B2";
    /**
     * Granted only in tests that need the screen to search or connect. The denied-permissions test
     * leaves them ungranted so the screen has to ask.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.BLUETOOTH,
            Manifest.permission.BLUETOOTH_ADMIN};

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        FakePrinter.reset();
        // Clears the cached manager so that each test's getInstance(app) starts with no connection
        // and no state from the test before.
        Field field = BluetoothManager.class.getDeclaredField("mBluetoothManager");
        field.setAccessible(true);
        field.set(null, null);
        DataManager.getInstance().init(app, "DbName");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    }

    @After
    public void tearDown() {
        PrinterManager.getInstance().disconnect();
        FakePrinter.reset();
    }

    @Test
    public void connectDeviceOpensScreenThatPairsFoundPrinterAndReconnectsItAfterRestart() {
        FakePrinter.install("XT423", MAC_A);
        shadowOf(app).grantPermissions(PERMISSIONS);
        // connectDevice starts the screen through the application. The started intent is taken
        // from the shadow and built with setup so the screen runs through to resumed.
        new PrintModule(new ReactApplicationContext(app)).connectDevice("vi");
        Intent intent = shadowOf(app).getNextStartedActivity();
        BluetoothActivity activity = Robolectric.buildActivity(BluetoothActivity.class, intent).setup().get();
        BluetoothActivityBinding binding = activity.mDataBinding;
        // The language passed to connectDevice must become the locale of the screen's own
        // resources.
        assertEquals("vi", activity.getResources().getConfiguration().getLocales().get(0).getLanguage());

        // Nothing saved yet: the start falls back to a search, which finds the printer.
        MainLooper.runUntil(() -> Boolean.TRUE.equals(activity.mViewModel.isSearching.getValue()));
        // While searching, the search button offers cancel in the screen's language.
        assertEquals(localized("vi", R.string.cancel_search), binding.tvSearch.getText().toString());
        found("XT423", MAC_A, BluetoothDevice.DEVICE_TYPE_CLASSIC);
        // Tapping pair on the first found row must move the device into the bound list, leave the
        // found list empty and save MAC_A.
        row(binding.unbind, 0).findViewById(R.id.tv_pair).performClick();
        MainLooper.runUntil(() -> activity.mViewModel.bindedList.getValue().size() == 1);
        assertEquals(0, activity.mViewModel.unBindList.getValue().size());
        assertEquals(MAC_A, saved().get(0).getAddress());
        activity.finish();

        // A restart with the link gone reconnects the last printer and labels it bound.
        PrinterManager.getInstance().disconnect();
        // The restart passes the language as the lang extra directly, without going through
        // PrintModule.
        ActivityController<BluetoothActivity> restarted = Robolectric.buildActivity(BluetoothActivity.class,
                new Intent(app, BluetoothActivity.class).putExtra("lang", "vi")).setup();
        // With nothing connected at start and MAC_A saved, the screen must reconnect that printer
        // on its own; the wait is for that link.
        MainLooper.runUntil(() -> BluetoothManager.getInstance(app).isConnect());
        assertEquals(Arrays.asList(MAC_A), addresses(saved()));
        View first = row(restarted.get().mDataBinding.binded, 0);
        // While connected, the bound row reads bound and hides its delete button.
        assertEquals(View.VISIBLE, first.findViewById(R.id.tv_binded).getVisibility());
        assertEquals(View.GONE, first.findViewById(R.id.iv_delete).getVisibility());

        // Once the link is gone the rows drawn again offer delete and no longer read bound.
        PrinterManager.getInstance().disconnect();
        // Redrawing the rows makes them bind again against the current link state, which is now
        // disconnected.
        restarted.get().bindedAdapter.notifyDataSetChanged();
        first = row(restarted.get().mDataBinding.binded, 0);
        assertEquals(View.GONE, first.findViewById(R.id.tv_binded).getVisibility());
        assertEquals(View.VISIBLE, first.findViewById(R.id.iv_delete).getVisibility());
    }

    @Test
    public void screenFollowsTheLanguageItIsOpenedIn() {
        for (String lang : new String[]{"th", "zh"}) {
            new PrintModule(new ReactApplicationContext(app)).connectDevice(lang);
            BluetoothActivity activity = Robolectric.buildActivity(BluetoothActivity.class,
                    shadowOf(app).getNextStartedActivity()).setup().get();
            assertEquals(lang, activity.getResources().getConfiguration().getLocales().get(0).getLanguage());
            // Each pass opens a new screen from connectDevice; its search label must be in that
            // pass's language.
            assertEquals(localized(lang, R.string.to_search), activity.mDataBinding.tvSearch.getText().toString());
        }
    }

    @Test
    public void searchListsOnlyNewClassicPrintersAndDeleteMovesSavedOneBack() {
        // MAC_A is saved before launch, so its later discovery must not list it as new.
        save(info("XT423", MAC_A));
        shadowOf(app).grantPermissions(PERMISSIONS);
        BluetoothActivity activity = launch(new Intent());
        MainLooper.runUntil(() -> Boolean.TRUE.equals(activity.mViewModel.isSearching.getValue()));

        found("XT423", MAC_A, BluetoothDevice.DEVICE_TYPE_CLASSIC);
        found("BLE-TAG", "00:11:22:33:44:C3", BluetoothDevice.DEVICE_TYPE_LE);
        found("HM-A300", MAC_B, BluetoothDevice.DEVICE_TYPE_DUAL);
        found("HM-A300", MAC_B, BluetoothDevice.DEVICE_TYPE_DUAL);
        // Of the four broadcasts, the saved MAC_A is left out, the LE-only tag is left out, and
        // the dual device found twice is listed once, which leaves only MAC_B.
        assertEquals(Arrays.asList(MAC_B), addresses(activity.mViewModel.unBindList.getValue()));

        // Deleting the saved printer puts it back into the found list ahead of MAC_B, empties
        // storage, hides the paired header and shows the unbind toast.
        row(activity.mDataBinding.binded, 0).findViewById(R.id.iv_delete).performClick();
        assertEquals(Arrays.asList(MAC_A, MAC_B), addresses(activity.mViewModel.unBindList.getValue()));
        assertEquals(0, saved().size());
        assertEquals(View.GONE, activity.mDataBinding.tvPaired.getVisibility());
        assertEquals(activity.getString(R.string.unbind_success), ShadowToast.getTextOfLatestToast());

        // A saved printer that the found list holds already leaves the other found ones there.
        save(info("HM-A300", MAC_B));
        BluetoothActivity again = launch(new Intent());
        MainLooper.runUntil(() -> Boolean.TRUE.equals(again.mViewModel.isSearching.getValue()));
        // The found list is set by hand to hold both devices while only MAC_B is saved. Deleting
        // MAC_B must neither duplicate it nor drop MAC_A.
        again.mViewModel.unBindList.setValue(new ArrayList<>(Arrays.asList(info("XT423", MAC_A), info("HM-A300", MAC_B))));
        row(again.mDataBinding.binded, 0).findViewById(R.id.iv_delete).performClick();
        assertEquals(Arrays.asList(MAC_A, MAC_B), addresses(again.mViewModel.unBindList.getValue()));
    }

    @Test
    public void tappedSavedPrinterConnectsMovesToTopAndEndsLink4Print() {
        FakePrinter.install("HM-A300", MAC_B);
        save(info("XT423", MAC_A), info("HM-A300", MAC_B));
        shadowOf(app).grantPermissions(PERMISSIONS);
        // The link4print extra marks an open made for printing, so a successful connect should end
        // the screen.
        BluetoothActivity activity = launch(new Intent().putExtra("link4print", "link4print"));

        // Row 1 is MAC_B. Tapping it connects that printer, finishes with RESULT_OK, moves it to
        // the front of the saved list and makes it PrinterManager's current MAC.
        row(activity.mDataBinding.binded, 1).findViewById(R.id.item_blue).performClick();
        MainLooper.runUntil(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(Arrays.asList(MAC_B, MAC_A), addresses(saved()));
        assertEquals(MAC_B, PrinterManager.getInstance().getMac());
    }

    @Test
    public void printerRefusingTheLinkShowsConnectFail() {
        // The saved printer refuses the link, so tapping it must give the connect-fail toast and
        // no connection.
        FakePrinter.install("XT423", MAC_A).setReachable(false);
        save(info("XT423", MAC_A));
        shadowOf(app).grantPermissions(PERMISSIONS);
        BluetoothActivity activity = launch(new Intent());

        row(activity.mDataBinding.binded, 0).findViewById(R.id.item_blue).performClick();
        MainLooper.runUntil(() -> activity.getString(R.string.print_connect_fail).equals(ShadowToast.getTextOfLatestToast()));
        // The last dialog the screen showed is closed again after the failure.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(BluetoothManager.getInstance(app).isConnect());
    }

    @Test
    public void refusedPermissionsDoNothingAndBackFinishes() {
        FakePrinter.install("XT423", MAC_A);
        BluetoothActivity activity = launch(new Intent());
        // Without granted permissions, launch requests them. Every requested permission is then
        // answered as denied.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        int[] denied = new int[request.requestedPermissions.length];
        Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, denied);
        shadowOf(Looper.getMainLooper()).idle();

        // After refusal, no dialog is shown, no search runs and the adapter is not discovering;
        // back still finishes the screen.
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(Boolean.TRUE.equals(activity.mViewModel.isSearching.getValue()));
        assertFalse(BluetoothAdapter.getDefaultAdapter().isDiscovering());
        activity.mDataBinding.back.performClick();
        assertTrue(activity.isFinishing());
    }

    /**
     * Only the target class is set on the given intent, so any extras the caller put on it reach
     * the screen.
     */
    private BluetoothActivity launch(Intent intent) {
        intent.setClass(app, BluetoothActivity.class);
        return Robolectric.buildActivity(BluetoothActivity.class, intent).setup().get();
    }

    /**
     * Reads a string under a copy of the app configuration with the locale replaced. The expected
     * text therefore follows the language given, not the test's default locale.
     */
    private String localized(String lang, int id) {
        Configuration configuration = new Configuration(app.getResources().getConfiguration());
        configuration.setLocale(new Locale(lang));
        return app.createConfigurationContext(configuration).getString(id);
    }

    /**
     * Gives the device a name and type through its shadow, broadcasts it as found and idles the
     * main looper, so the screen has handled it before this returns.
     */
    private void found(String name, String mac, int type) {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
        shadowOf(device).setName(name);
        shadowOf(device).setType(type);
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static BlueToothInfo info(String name, String mac) {
        BlueToothInfo info = new BlueToothInfo();
        info.setName(name);
        info.setAddress(mac);
        return info;
    }

    /**
     * Replaces the whole stored list with the given printers, in the order given.
     */
    private static void save(BlueToothInfo... infos) {
        DataManager.getInstance().putObject(BluetoothManager.KEY_BLUETOOTH_SHARE_NAME_ALL, Arrays.asList(infos));
    }

    private static List<BlueToothInfo> saved() {
        return DataManager.getInstance().getList(BluetoothManager.KEY_BLUETOOTH_SHARE_NAME_ALL, BlueToothInfo.class);
    }

    private static List<String> addresses(List<BlueToothInfo> infos) {
        List<String> result = new ArrayList<>();
        for (BlueToothInfo info : infos) {
            result.add(info.getAddress());
        }
        return result;
    }

    /** Lays the list out and gives the row at that position. */
    private static View row(RecyclerView list, int position) {
        // A RecyclerView creates row views only after measure and layout, here at an exact 1080 by
        // 1920. A position with no laid-out row gives a null holder, which makes this throw a
        // NullPointerException.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Runs the main looper until the condition holds; connects finish on other threads. */
}
