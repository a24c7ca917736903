/*
 * A content provider that stands in for the phone's contacts in the tests and the example.
 * `install` stores the contact's name and phone in static fields and registers the provider under
 * the contacts authority. Every query, whatever its URI or selection, returns one row. In that
 * row, the number and display-name columns hold those values and any other requested column is
 * null. Writes change nothing.
 */
package com.dalvitra.testing;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import org.robolectric.Robolectric;

import java.util.HashMap;
import java.util.Map;

/** The phone's contacts (tests and the example only): one phone row, whichever row is asked for. */
public class FakeContacts extends ContentProvider {
    /**
     * Static, so the provider instance that Robolectric creates sees the values `install` sets
     * before registering it.
     */
    private static String name;
    private static String phone;

    public static void install(String contactName, String contactPhone) {
        name = contactName;
        phone = contactPhone;
        Robolectric.setupContentProvider(FakeContacts.class, ContactsContract.AUTHORITY);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sort) {
        Map<String, String> row = new HashMap<>();
        row.put(ContactsContract.CommonDataKinds.Phone.NUMBER, phone);
        row.put(ContactsContract.Contacts.DISPLAY_NAME, name);
        // A projection is required: `projection.length` throws on null.
        MatrixCursor cursor = new MatrixCursor(projection);
        Object[] values = new Object[projection.length];
        for (int i = 0; i < projection.length; i++) {
            // Columns other than number and display name come back as null.
            values[i] = row.get(projection[i]);
        }
        cursor.addRow(values);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        // Reports every URI as a single phone item.
        return ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Nothing is stored: insert returns null and delete and update report 0 rows.
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
