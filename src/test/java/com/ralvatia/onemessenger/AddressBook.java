/*
 * A contacts provider for tests, fed from a static list: set() replaces the people and registers
 * the provider under the contacts authority. query() returns one cursor row per person, in list
 * order, filled only with the columns the projection asks for. Phone paths get the number and the
 * mobile type, email paths get no rows, and any other path gets name columns.
 */
package com.ralvatia.onemessenger;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The device's address book in a test: a contacts provider answering the phone, name and version
 * queries of ContactLoader with the people given (emails: none). Set it before AppUser.signUp,
 * whose profile step uploads the contacts.
 */
public class AddressBook extends ContentProvider {

    /**
     * Static, so set() and the provider instance that Robolectric builds see the same people;
     * set() clears the list before adding, so calls replace rather than append.
     */
    private static final List<String[]> PEOPLE = new ArrayList<>();

    /** Each person: number, first name, last name. */
    public static void set(String[]... people) {
        PEOPLE.clear();
        for (String[] p : people) {
            PEOPLE.add(p);
        }
        // Registers a fresh provider for the contacts authority, so later queries of the app land
        // on query() below.
        Robolectric.setupContentProvider(AddressBook.class, ContactsContract.AUTHORITY);
    }

    /** A person of this Peer, for set(). */
    public static String[] of(Peer peer, String firstName, String lastName) {
        return new String[]{peer.phone, firstName, lastName};
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        MatrixCursor c = new MatrixCursor(projection);
        String path = uri.getPath();
        // The email check sits in the loop condition, so an email path returns an empty cursor
        // that still has the requested columns.
        for (int i = 0; i < PEOPLE.size() && !path.startsWith("/data/emails"); i++) {
            String[] p = PEOPLE.get(i);
            Map<String, Object> row = new HashMap<>();
            // The id is the list position plus one, so the second person set gets contact_id 2.
            row.put("contact_id", i + 1);
            row.put("version", "1");
            if (path.startsWith("/data/phones")) {
                row.put("data1", p[0]);
                row.put("data2", ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
            } else {
                row.put("data2", p[1]);
                row.put("data3", p[2]);
                row.put("display_name", p[1] + " " + p[2]);
                row.put("in_visible_group", 1);
            }
            // Projected columns the row lacks come back null; a projection of {"contact_id",
            // "photo"} gives {1, null}.
            Object[] values = new Object[projection.length];
            for (int k = 0; k < projection.length; k++) {
                values[k] = row.get(projection[k]);
            }
            c.addRow(values);
        }
        return c;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
