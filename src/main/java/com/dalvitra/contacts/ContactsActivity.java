/*
 * Lets the user pick a phone contact and reports the choice to JavaScript. On creation it asks for
 * the read-contacts permission. If granted, it launches the system picker; otherwise it calls
 * PermissionPageManagement.goToSetting and closes. The pick returns through onActivityResult,
 * which reads the number and display name from the returned row and emits them as a
 * selectContactDone event. That event goes through the context stored by ContactsModule, so that
 * module must have been constructed first.
 */
package com.dalvitra.contacts;

import android.Manifest;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.dalvitra.location.PermissionPageManagement;
import com.tbruyelle.rxpermissions2.RxPermissions;

public class ContactsActivity extends AppCompatActivity {

    private static final int PICK_CONTACT = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RxPermissions rxPermissions = new RxPermissions(this);
        //请求读取联系人权限
        rxPermissions.request(Manifest.permission.READ_CONTACTS).subscribe(granted -> {
            if (granted) {
                Uri uri = Uri.parse("content://contacts");
                Intent intent = new Intent(Intent.ACTION_PICK, uri);
                // Restricting the type to phone entries makes the returned URI point at a phone
                // data row, whose data1 column holds the number read below.
                intent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
                startActivityForResult(intent, PICK_CONTACT);
            } else {
                PermissionPageManagement.goToSetting(this);
                finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other request code, or a cancelled pick, closes the activity without emitting an
        // event.
        if (requestCode == PICK_CONTACT && resultCode == RESULT_OK) {
            Cursor cursor = null;
            try {
                //查询选择到的联系人信息
                Uri uri = data.getData();
                String[] projection = {"data1", "display_name"};
                cursor = this.getContentResolver().query(uri, projection, null, null, null);
                // A failure in the query or in the column lookups lands in the catch below, which
                // closes the cursor and emits nothing; the activity closes either way.
                cursor.moveToFirst();
                String phoneNumber = cursor.getString(cursor.getColumnIndex("data1"));
                String name = cursor.getString(cursor.getColumnIndex("display_name"));
                cursor.close();

                WritableNativeMap writableMap = new WritableNativeMap();
                writableMap.putString("name", name);
                writableMap.putString("phone", phoneNumber);
                ContactsModule.reactApplicationContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                        .emit("selectContactDone", writableMap);
            } catch (Exception e) {
                // 查询失败时直接关闭页面
                if (cursor != null) {
                    cursor.close();
                }
            }
            finish();
        } else {
            finish();
        }
    }
}
