/*
 * Exposes a React Native module named AddressBookManager whose goAddressBookView method opens
 * ContactsActivity. The constructor stores the context in a static field, which ContactsActivity
 * later reads to emit its result.
 */
package com.dalvitra.contacts;

import android.content.Intent;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

/**
 * 联系人类
 * 用于和js进行交互
 */

public class ContactsModule extends ReactContextBaseJavaModule {

    public static ReactApplicationContext reactApplicationContext;

    public ContactsModule(ReactApplicationContext reactContext) {
        super(reactContext);
        reactApplicationContext = reactContext;
    }

    @ReactMethod
    public void goAddressBookView() {
        Intent intent = new Intent();
        // A new task is required because the start comes from a non-activity context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setClass(reactApplicationContext, ContactsActivity.class);
        reactApplicationContext.startActivity(intent);
    }


    @Override
    public String getName() {
        return "AddressBookManager";
    }


}
