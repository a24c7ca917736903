/*
 * Makes a new instance of each native module on every call, each given the same React context.
 */
package com.dalvitra;

import com.brivitro.bluetoothprint.PrintModule;
import com.dalvitra.contacts.ContactsModule;
import com.dalvitra.facebook.FacebookLoginModule;
import com.dalvitra.location.LocationModule;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.Arrays;
import java.util.List;

/**
 * The app's native modules, as JS sees them: Print, AddressBookManager, LocationManager and
 * FacebookLoginManager.
 */
public class MainPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // Arrays.asList gives a fixed-size list, so the host cannot add to or remove from it.
        return Arrays.<NativeModule>asList(
                new PrintModule(reactContext),
                new ContactsModule(reactContext),
                new LocationModule(reactContext),
                new FacebookLoginModule(reactContext));
    }
}
