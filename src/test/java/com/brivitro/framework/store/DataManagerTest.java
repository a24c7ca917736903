/*
 * Robolectric tests of the DataManager singleton's key-value store, initialised on a store named
 * cache before each test. Printer is the stored record type, and getKeyValue gives the key that
 * list lookups and updates match on. The tests put and read strings, objects and lists, and check
 * the app-id-scoped variants with clear(). They also cover absent keys and updateList's
 * replace-or-append rule.
 */
package com.brivitro.framework.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DataManagerTest {

    static class Printer implements DataManager.IKeyValue {
        String name;
        String address;

        Printer(String name, String address) {
            this.name = name;
            this.address = address;
        }

        /**
         * List lookups and updates match elements on this, so the address is the identity and the
         * name the payload.
         */
        @Override
        public String getKeyValue() {
            return address;
        }
    }

    private final DataManager store = DataManager.getInstance();

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        store.init(context, "cache");
    }

    @Test
    public void storesStringsObjectsListsAndPerAppIdValues() {
        store.putString("token", "abc");
        store.putObject("printer", new Printer("QR-380A", "00:11"));
        store.putList("printers", Arrays.asList(new Printer("A", "01"), new Printer("B", "02")));
        // Stored under app id 42 only; the unscoped key lang stays unset, which reads back as an
        // empty string.
        store.putString("42", "lang", "vi");

        assertEquals("abc", store.getString("token"));
        assertEquals("QR-380A", store.getObject("printer", Printer.class).name);
        List<Printer> printers = store.getList("printers", Printer.class);
        assertEquals("B", printers.get(1).name);
        // Finds the list element whose key value is 01.
        assertEquals("A", store.getListObject("printers", "01", Printer.class).name);
        assertEquals("vi", store.getString("42", "lang"));
        assertEquals("", store.getString("lang"));
        // Wipes only app id 42's values; the unscoped token survives.
        store.clear("42");
        assertEquals(Arrays.asList(), store.getAllStorage("42"));
        assertEquals("abc", store.getString("token"));
    }

    @Test
    public void absentKeysGiveNullObjectAndEmptyList() {
        assertNull(store.getObject("missing", Printer.class));
        assertTrue(store.getList("missing", Printer.class).isEmpty());
        assertNull(store.getListObject("missing", "01", Printer.class));
    }

    @Test
    public void updateListReplacesByKeyInPlaceOrAppends() {
        // Keys 01 and 02 append. The third call matches 01 and replaces A at index 0, so the list
        // stays two long.
        store.updateList("saved", new Printer("A", "01"));
        store.updateList("saved", new Printer("B", "02"));
        store.updateList("saved", new Printer("A2", "01"));

        List<Printer> saved = store.getList("saved", Printer.class);
        assertEquals(2, saved.size());
        assertEquals("A2", saved.get(0).name);
        assertEquals("B", saved.get(1).name);
    }
}
