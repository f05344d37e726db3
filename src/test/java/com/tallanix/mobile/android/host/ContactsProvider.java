/*
 * Serves contact queries from one in-memory SQLite table where each row is a single data item, a
 * name or a phone number, carrying its contact's fields. The contacts and raw_contacts URIs are
 * therefore grouped views over those rows rather than tables of their own. Rows enter only through
 * add, which also notifies observers. The uri method maps a contact name to the Uri a picker
 * returns. The query method turns a URI's path segments into a source table plus WHERE terms, and
 * openFile writes a vCard from a contact's phone row.
 */
package com.tallanix.mobile.android.host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * The device's address book (the contacts provider under com.android.contacts) as far as the
 * program reads it: contacts, raw contacts and data rows (names, phones, emails), filtered by name,
 * phone lookup by the last 7 digits, and a contact's vCard. Its rows live in one in-memory table;
 * the host's step `contact <name> <number>` adds a contact with a mobile number.
 */
public class ContactsProvider extends ContentProvider {
    /**
     * Column list shared by the table definition and every view built in query, so each view
     * exposes the same columns as the data table. onCreate rewrites its first two entries to give
     * them an integer type.
     */
    private static final String COLUMNS = "contact_id, raw_contact_id, display_name, mimetype, data1, data2, data3, data4, data15, lookup, "
            + "photo_id, photo_uri, photo_thumb_uri, starred, has_phone_number, in_visible_group, account_name, account_type, "
            + "is_primary, is_super_primary, times_contacted, last_time_contacted, deleted";
    /**
     * Set in onCreate, so add, uri and query need the provider to have been created first.
     */
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        // The ids are integers, as the platform's provider keeps them, so a selection like contact_id = '7' matches.
        db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY, " + COLUMNS.replace("contact_id, raw_contact_id", "contact_id INTEGER, raw_contact_id INTEGER") + ")");
        return true;
    }

    /** Adds a contact with its name row and its mobile numbers; returns its id. */
    public long add(String name, String... numbers) {
        // The next id is one past the largest contact_id. On an empty table IFNULL turns MAX's
        // NULL into 0, so the first contact gets 1; after contacts 1 and 2 the next gets 3. All
        // rows of one contact share this id as both contact and raw contact id.
        long id = DatabaseUtils.longForQuery(db, "SELECT IFNULL(MAX(contact_id), 0) + 1 FROM data", null);
        insert(id, name, StructuredName.CONTENT_ITEM_TYPE, name, null);
        for (String number : numbers) {
            // One mobile-typed phone row per number. A contact added with no numbers has only its
            // name row, which uri, phone_lookup and openFile never match.
            insert(id, name, Phone.CONTENT_ITEM_TYPE, number, String.valueOf(Phone.TYPE_MOBILE));
        }
        getContext().getContentResolver().notifyChange(ContactsContract.Contacts.CONTENT_URI, null);
        getContext().getContentResolver().notifyChange(ContactsContract.Data.CONTENT_URI, null);
        return id;
    }

    private void insert(long id, String name, String mimetype, String data1, String data2) {
        ContentValues v = new ContentValues();
        v.put("contact_id", id);
        v.put("raw_contact_id", id);
        v.put("display_name", name);
        v.put("mimetype", mimetype);
        v.put("data1", data1);
        v.put("data2", data2);
        // Only a phone row gets data4, holding the number's digits alone, e.g. "+1 (555) 010-1234"
        // becomes "15550101234". phone_lookup compares against this column.
        v.put("data4", Phone.CONTENT_ITEM_TYPE.equals(mimetype) ? data1.replaceAll("[^0-9]", "") : null);
        v.put("lookup", "host" + id);
        v.put("has_phone_number", 1);
        v.put("in_visible_group", 1);
        v.put("account_name", "host");
        v.put("account_type", "com.google");
        for (String zero : new String[] {"starred", "is_primary", "is_super_primary", "times_contacted", "deleted"}) {
            v.put(zero, 0);
        }
        db.insert("data", null, v);
    }

    /** The Uri a picker gives for the named contact: its phone row for a phone picker, else the contact. */
    public Uri uri(String name, boolean phone) {
        // Only phone rows are searched, so a name is found only when that contact has a number;
        // with several matching rows the first one SQLite returns is used.
        try (Cursor c = db.rawQuery("SELECT _id, contact_id FROM data WHERE display_name = ? AND mimetype = ?",
                new String[] {name, Phone.CONTENT_ITEM_TYPE})) {
            if (!c.moveToFirst()) {
                return null;
            }
            // A phone picker gets the phone row's own _id under Phone.CONTENT_URI; any other gets
            // the contact id under Contacts.CONTENT_URI, which query serves through its contacts
            // branch.
            return phone ? ContentUris.withAppendedId(Phone.CONTENT_URI, c.getLong(0))
                    : ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, c.getLong(1));
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<String> p = uri.getPathSegments();
        SQLiteQueryBuilder q = new SQLiteQueryBuilder();
        // The WHERE starts as 1 so each later term can be appended as " AND ..." whether or not
        // another term came before it.
        q.appendWhere("1");
        switch (p.get(0)) {
            case "contacts":
                // GROUP BY collapses a contact's rows into one, with SQLite taking the ungrouped
                // columns from some row of the group, so data1 on a contact row is either its name
                // or one of its numbers.
                q.setTables("(SELECT contact_id AS _id, " + COLUMNS + " FROM data GROUP BY contact_id)");
                break;
            case "raw_contacts":
                q.setTables("(SELECT raw_contact_id AS _id, " + COLUMNS + " FROM data GROUP BY raw_contact_id)");
                break;
            case "phone_lookup":
                q.setTables("(SELECT contact_id AS _id, data1 AS number, data2 AS type, data3 AS label, " + COLUMNS
                        + " FROM data WHERE mimetype = '" + Phone.CONTENT_ITEM_TYPE + "')");
                // Compares the last 7 stored digits with the last 7 digits of the looked-up
                // number, so "+1 555 010 1234" and "010-1234" both match a stored "15550101234".
                q.appendWhere(" AND substr(data4, -7) = substr(");
                q.appendWhereEscapeString(p.get(1).replaceAll("[^0-9]", ""));
                q.appendWhere(", -7)");
                // Cuts the path to its first segment so the loop below does not read an all-digit
                // number segment again as an _id.
                p = p.subList(0, 1);
                break;
            default:
                q.setTables("data");
                if (p.contains("phones") || p.contains("emails")) {
                    q.appendWhere(" AND mimetype = ");
                    q.appendWhereEscapeString(p.contains("phones") ? Phone.CONTENT_ITEM_TYPE : Email.CONTENT_ITEM_TYPE);
                }
        }
        // contacts/ID[/photo], data/phones/ID, contacts/filter/TEXT, contacts/lookup/KEY[/ID]
        boolean id = false;
        // Only the first all-digit segment becomes an _id term; a segment after filter becomes a
        // LIKE on display_name, and one after lookup an exact lookup match. For example,
        // contacts/lookup/host3/3 adds lookup = 'host3' and _id = 3, while a segment such as photo
        // adds nothing.
        for (int i = 1; i < p.size(); i++) {
            if (!id && p.get(i).matches("[0-9]+")) {
                id = true;
                q.appendWhere(" AND _id = " + p.get(i));
            } else if (p.get(i - 1).equals("filter")) {
                q.appendWhere(" AND display_name LIKE ");
                q.appendWhereEscapeString("%" + p.get(i) + "%");
            } else if (p.get(i - 1).equals("lookup")) {
                q.appendWhere(" AND lookup = ");
                q.appendWhereEscapeString(p.get(i));
            }
        }
        Cursor c = q.query(db, projection, selection, selectionArgs, null, null, sortOrder);
        c.setNotificationUri(getContext().getContentResolver(), ContactsContract.AUTHORITY_URI);
        return c;
    }

    /** A contact's vCard (contacts/as_vcard/LOOKUP), as the rich-message contact picker reads it. */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        try (Cursor c = db.rawQuery("SELECT display_name, data1 FROM data WHERE lookup = ? AND mimetype = ?",
                new String[] {uri.getLastPathSegment(), Phone.CONTENT_ITEM_TYPE})) {
            // A path without as_vcard and a lookup key with no phone row both end as
            // FileNotFoundException, the one checked exception openFile may throw.
            if (!uri.getPathSegments().contains("as_vcard") || !c.moveToFirst()) {
                throw new FileNotFoundException(uri.toString());
            }
            // Named after the lookup key in the cache directory, e.g. host3.vcf, and written anew
            // on every open.
            File vcard = new File(getContext().getCacheDir(), uri.getLastPathSegment() + ".vcf");
            try (FileOutputStream os = new FileOutputStream(vcard)) {
                os.write(("BEGIN:VCARD\r\nVERSION:3.0\r\nFN:" + c.getString(0) + "\r\nTEL;TYPE=CELL:" + c.getString(1) + "\r\nEND:VCARD\r\n").getBytes("UTF-8"));
            } catch (IOException e) {
                throw new FileNotFoundException(e.toString());
            }
            return ParcelFileDescriptor.open(vcard, ParcelFileDescriptor.MODE_READ_ONLY);
        }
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
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
