/*
 * Starts the SDK's content provider under its own authority for a stored login e-mail, then
 * inserts a friend and reads it back with a query for all columns. It also asks a freshly started
 * provider for the friends table's type.
 */
package com.belmevia.sdk.pub.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.belmevia.sdk.prefs.GlobalPrefs;
import com.belmevia.sdk.pub.db.data.SCFriendData;
import com.belmevia.sdk.pub.db.provider.C2CallContentProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The SDK's content provider answers a query for all columns of a table whose rows hold foreign collections. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class C2CallContentProviderTest {

    /** The provider of a signed-in user (ann). */
    private static C2CallContentProvider startProvider() {
        GlobalPrefs.init(RuntimeEnvironment.getApplication());
        GlobalPrefs.getInstance().putString("sc_login_email", "ann@mail.example");
        // Set before the provider is set up, so AUTHORITY already holds providertest when it is
        // read.
        C2CallContentProvider.initAuthority("providertest");
        return Robolectric.setupContentProvider(C2CallContentProvider.class, C2CallContentProvider.AUTHORITY);
    }

    @Test
    public void aQueryForAllColumnsReturnsTheRows() {
        C2CallContentProvider provider = startProvider();
        Uri friends = C2CallContentProvider.getDataUri(SCFriendData.ENTITY_PL);
        ContentValues values = new ContentValues();
        values.put("_id", "u1");
        values.put(SCFriendData.EMAIL, "bob@mail.example");
        provider.insert(friends, values);

        // A null projection asks for all columns, and the cursor is closed when the block ends.
        try (Cursor rows = provider.query(friends, null, null, null, null)) {
            assertTrue(rows.moveToFirst());
            assertEquals(1, rows.getCount());
            // The e-mail column is read by name, so its position among all columns does not
            // matter.
            assertEquals("bob@mail.example", rows.getString(rows.getColumnIndexOrThrow(SCFriendData.EMAIL)));
        }
    }

    @Test
    public void theTypeOfATableIsKnownBeforeAnyQuery() {
        C2CallContentProvider provider = startProvider();

        // Asked on a new provider before any query has run; the type is the directory prefix with
        // nothing after the slash.
        assertEquals("vnd.android.cursor.dir/", provider.getType(C2CallContentProvider.getDataUri(SCFriendData.ENTITY_PL)));
    }
}
