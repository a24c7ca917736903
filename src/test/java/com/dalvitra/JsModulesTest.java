/*
 * Starts the app under Robolectric as a React host would and tests the native modules JS calls. A
 * React context's event listener records each event name and payload into two parallel lists.
 * Every module from the app's packages is stored by its name. Each test calls a module
 * reflectively with `callJs` and opens the activity the module started with `open`. It then drives
 * that activity through shadows (permissions, results, location fixes) and checks the events and
 * payloads sent back. `signOut` clears the Facebook token after every test.
 */
package com.dalvitra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.Settings;

import com.dalvitra.contacts.ContactsActivity;
import com.dalvitra.facebook.FacebookLoginActivity;
import com.dalvitra.location.LocationActivity;
import com.dalvitra.testing.FakeContacts;
import com.facebook.AccessToken;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.WritableMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The modules JS reaches through the app's package, their screens, and the events JS gets.
 */
@RunWith(RobolectricTestRunner.class)
public class JsModulesTest {

    private MainApplication app;
    /**
     * Keyed by each module's `getName`, so a later module with the same name would replace an
     * earlier one.
     */
    private final Map<String, NativeModule> modules = new HashMap<>();
    /**
     * `events` and `data` grow together: `data.get(i)` is the payload of `events.get(i)`.
     */
    private final List<String> events = new ArrayList<>();
    private final List<Object> data = new ArrayList<>();

    @Before
    public void startApp() {
        app = (MainApplication) RuntimeEnvironment.getApplication();
        ReactApplicationContext reactContext = new ReactApplicationContext(app);
        reactContext.setEventListener((name, payload) -> {
            events.add(name);
            data.add(payload);
        });
        for (ReactPackage reactPackage : app.getPackages()) {
            for (NativeModule module : reactPackage.createNativeModules(reactContext)) {
                modules.put(module.getName(), module);
            }
        }
    }

    @After
    public void signOut() {
        // Clears the signed-in account, so that a token set in one test cannot make another test's
        // login succeed.
        AccessToken.setCurrentAccessToken(null);
    }

    /** Calls a module method the way the JS bridge does: by module and method name. */
    private void callJs(String module, String method, Object... args) throws Exception {
        // Takes the first public method whose name and parameter count match. Argument types are
        // not compared. An unknown module name makes `modules.get` return null and fails here.
        for (Method m : modules.get(module).getClass().getMethods()) {
            if (m.getName().equals(method) && m.getParameterCount() == args.length) {
                m.invoke(modules.get(module), args);
                return;
            }
        }
        throw new NoSuchMethodException(module + "." + method);
    }

    private Intent nextStarted() throws InterruptedException {
        ShadowApplication shadowApp = shadowOf(app);
        // Waits up to 100 × 50 ms = 5 seconds for an activity start. It returns null if none came,
        // and `open` then fails on the null intent.
        for (int i = 0; i < 100 && shadowApp.peekNextStartedActivity() == null; i++) {
            Thread.sleep(50);
        }
        return shadowApp.getNextStartedActivity();
    }

    private <T extends Activity> T open(Class<T> type) throws InterruptedException {
        Intent intent = nextStarted();
        // The started intent must target the expected activity class before that activity is built
        // from it.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // `setup` takes the activity through create, start and resume with the module's intent.
        // The looper is then idled so work posted during start-up runs.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return controller.get();
    }

    private void assertSettingsPageStarted(Intent intent) {
        // The settings page must be this app's details page, addressed by its package URI.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, intent.getAction());
        assertEquals("package:com.dalvitra", intent.getDataString());
    }

    @Test
    public void startHandsTheHostTheFourModulesAndTheExpoPackages() {
        // Exactly four native modules, with these four names, and eleven Expo packages.
        assertEquals(4, modules.size());
        assertTrue(modules.keySet().containsAll(List.of("Print", "AddressBookManager", "LocationManager",
                "FacebookLoginManager")));
        assertEquals(11, app.getExpoPackages().size());
    }

    @Test
    public void pickedContactGoesToJs() throws Exception {
        // The fake provider answers any contacts query with this one row, so the id in the picked
        // URI below (7) does not matter.
        FakeContacts.install("Li Lei", "13800138000");
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        callJs("AddressBookManager", "goAddressBookView");
        ContactsActivity activity = open(ContactsActivity.class);

        // The screen asks the system picker for a contact. Its result is fed back as if the user
        // picked the row with id 7.
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, 7)));

        // Exactly one event: the pick produces no other event.
        assertEquals(List.of("selectContactDone"), events);
        Map<String, Object> contact = ((WritableMap) data.get(0)).toHashMap();
        assertEquals("Li Lei", contact.get("name"));
        assertEquals("13800138000", contact.get("phone"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void refusedContactsPermissionOpensSettings() throws Exception {
        callJs("AddressBookManager", "goAddressBookView");
        ContactsActivity activity = open(ContactsActivity.class);

        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // The request was made because the permission was never granted. -1 is the platform's
        // "denied" result.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{-1});

        assertSettingsPageStarted(shadowOf(app).getNextStartedActivity());
        // A refusal sends no event to JS; the screen opens settings and finishes.
        assertTrue(events.isEmpty());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void oneLocationFixGoesToJs() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION);
        callJs("LocationManager", "startLocation");
        LocationActivity activity = open(LocationActivity.class);

        // The fix is reported through the location manager's shadow. The payload carries the
        // coordinates as strings.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.23);
        fix.setLongitude(121.47);
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(fix);
        shadowOf(android.os.Looper.getMainLooper()).idle();

        assertEquals(List.of("getLocationDone"), events);
        Map<String, Object> location = ((WritableMap) data.get(0)).toHashMap();
        assertEquals("31.23", location.get("latitude"));
        assertEquals("121.47", location.get("longitude"));
        assertTrue(activity.isFinishing());

        // left before a fix came: the updates end with the screen
        callJs("LocationManager", "startLocation");
        // Built directly from the started intent, then destroyed before any fix arrives. The later
        // fix must not add a second event.
        ActivityController<LocationActivity> left = Robolectric.buildActivity(LocationActivity.class, nextStarted()).setup();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        left.destroy();
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(fix);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(List.of("getLocationDone"), events);
    }

    @Test
    public void locationOffOrRefusedFails() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION);
        // With location switched off, starting location fails at once, before any fix.
        shadowOf(app.getSystemService(LocationManager.class)).setLocationEnabled(false);
        callJs("LocationManager", "startLocation");
        open(LocationActivity.class);
        assertEquals(List.of("getLocationFailed"), events);

        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        callJs("LocationManager", "startLocation");
        LocationActivity refused = open(LocationActivity.class);
        ShadowActivity.PermissionsRequest request = shadowOf(refused).getLastRequestedPermission();
        // One permission is granted (0) and one denied (-1). A single denial is enough to fail.
        refused.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{0, -1});
        assertEquals(List.of("getLocationFailed", "getLocationFailed"), events);
    }

    @Test
    public void locationPermissionOpensSettings() throws Exception {
        // This call goes straight to the settings page, with no activity of its own.
        callJs("LocationManager", "setLocationPermission");
        assertSettingsPageStarted(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void googleViewNavigatesInMapsElseOpensTheStore() throws Exception {
        // Arguments are longitude then latitude: "2.35" and "48.85" become q=48.85,2.35 below.
        // With no Maps app that can resolve the intent, the store page opens instead.
        callJs("LocationManager", "gotoGoogleView", "2.35", "48.85");
        assertEquals("market://details?id=com.google.android.apps.maps",
                shadowOf(app).getNextStartedActivity().getDataString());

        Intent navigation = new Intent(Intent.ACTION_VIEW, Uri.parse("google.navigation:q=48.85,2.35"))
                .setPackage("com.google.android.apps.maps");
        ResolveInfo maps = new ResolveInfo();
        maps.activityInfo = new ActivityInfo();
        maps.activityInfo.packageName = "com.google.android.apps.maps";
        maps.activityInfo.name = "com.google.android.maps.MapsActivity";
        // Registering Maps for the exact navigation intent makes it resolvable, so the second call
        // starts navigation in that package.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(navigation, maps);
        callJs("LocationManager", "gotoGoogleView", "2.35", "48.85");
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals("google.navigation:q=48.85,2.35", started.getDataString());
        assertEquals("com.google.android.apps.maps", started.getPackage());
    }

    @Test
    public void facebookLoginIsCancelledUnlessAnAccountIsSignedIn() throws Exception {
        // With no current token, login emits a cancel event and the screen finishes.
        callJs("FacebookLoginManager", "fbLogin");
        FacebookLoginActivity cancelled = open(FacebookLoginActivity.class);
        assertEquals(List.of("fbLoginCancel"), events);
        assertTrue(cancelled.isFinishing());

        AccessToken.setCurrentAccessToken(new AccessToken("token-1", "app-1", "user-1"));
        callJs("FacebookLoginManager", "fbLogin");
        open(FacebookLoginActivity.class);
        // Index 1, because the events list still holds the earlier cancel event.
        assertEquals("fbLoginDone", events.get(1));
        Map<String, Object> account = ((WritableMap) data.get(1)).toHashMap();
        assertEquals("user-1", account.get("userId"));
        assertEquals("token-1", account.get("token"));
    }
}
