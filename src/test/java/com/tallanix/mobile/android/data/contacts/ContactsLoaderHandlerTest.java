/*
 * Checks two contact loader handlers without running a real loader. handler builds a
 * ContactsLoaderHandler whose context gives the application and no loader managers, then sets its
 * filter query. The first test reads the selection, arguments and sort order of the CursorLoader
 * that the handler creates. The second test builds a friend loader handler over a real support
 * loader manager and destroys it twice; it passes if the second onDestroy throws nothing.
 */
package com.tallanix.mobile.android.data.contacts;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.app.LoaderManager;
import android.content.Context;

import androidx.fragment.app.FragmentActivity;
import androidx.loader.content.CursorLoader;

import com.belmevia.sdk.pub.gui.core.loaderhandler.ILoaderHandlerContext;
import com.belmevia.sdk.pub.gui.core.loaderhandler.SCFriendLoaderHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ContactsLoaderHandlerTest {

    private static ContactsLoaderHandler handler(final String search) {
        final ILoaderHandlerContext loaderContext = new ILoaderHandlerContext() {
            public Context getLoaderContext() { return RuntimeEnvironment.getApplication(); }
            public LoaderManager getLoaderManager() { return null; }
            public androidx.loader.app.LoaderManager getSupportLoaderManager() { return null; }
        };
        // The other constructor arguments are null, and onCreateLoader still works with only the
        // context supplied.
        final ContactsLoaderHandler h = new ContactsLoaderHandler(() -> loaderContext, null, null, null, null);
        h.setFilterQuery(search);
        return h;
    }

    @Test
    public void contactsLoaderKeepsContactsWithPhoneNumbersAndMatchesSearchTextAsABoundArgument() {
        // Loader id 7 with no search keeps only the phone-number condition and passes no
        // arguments.
        final CursorLoader all = (CursorLoader) handler(null).onCreateLoader(7, null);
        assertEquals("1 AND has_phone_number=1", all.getSelection());
        assertArrayEquals(new String[0], all.getSelectionArgs());

        // The quote in the search text appears only in the bound argument, wrapped in % for a
        // substring LIKE. It never appears in the selection string itself.
        final CursorLoader search = (CursorLoader) handler("an'n").onCreateLoader(7, null);
        assertEquals("1 AND has_phone_number=1 AND display_name  LIKE ?", search.getSelection());
        assertArrayEquals(new String[]{"%an'n%"}, search.getSelectionArgs());
        // Search results sort by display name regardless of case.
        assertEquals("display_name COLLATE NOCASE", search.getSortOrder());

        // Any other loader id, 3 here, gives no loader at all.
        assertNull(handler("ann").onCreateLoader(3, null));
    }

    @Test
    public void friendLoaderHandlerDestroyedASecondTimeLeavesTheLoaderManagerAlone() {
        final FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        final ILoaderHandlerContext loaderContext = new ILoaderHandlerContext() {
            public Context getLoaderContext() { return activity; }
            public LoaderManager getLoaderManager() { return null; }
            public androidx.loader.app.LoaderManager getSupportLoaderManager() { return androidx.loader.app.LoaderManager.getInstance(activity); }
        };
        final SCFriendLoaderHandler h = new SCFriendLoaderHandler(() -> loaderContext, null, null, null, 1);
        // There is no assertion: repeating onDestroy must simply raise nothing.
        h.onDestroy();
        h.onDestroy();
    }
}
