/*
 * Runs the app's contacts tab over an in-memory address book from ContactsProvider, registered
 * under the ContactsContract authority. The SDK's and the app's own content providers are
 * registered alongside it. The setup stores a login email in the SDK prefs before registering the
 * providers, and tearDown removes that email again. row polls the list adapter until a row with
 * the given title appears; each test then taps that row and builds the detail screen from the
 * intent it started. The tests check a row's user icon, the detail's name and number, and that a
 * number stored once plain and once with spaces is listed once.
 */
package com.tallanix.mobile.android.data.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.belmevia.sdk.prefs.GlobalPrefs;
import com.belmevia.sdk.pub.activities.SCContactsFragmentActivity;
import com.belmevia.sdk.pub.db.provider.C2CallContentProvider;
import com.tallanix.mobile.android.R;
import com.tallanix.mobile.android.activities.ContactDetailActivity;
import com.tallanix.mobile.android.db.core.TallanixContentProvider;
import com.tallanix.mobile.android.fragments.ContactsFragment;
import com.tallanix.mobile.android.host.ContactsProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The contacts tab's rows over the device's address book: they bind, and a tap opens the contact's detail. */
@RunWith(RobolectricTestRunner.class)
public class ContactsTabTest {

    /** The contacts tab's fragment on a host that takes its events. */
    public static class Tab extends SCContactsFragmentActivity {
        @Override
        protected Fragment onCreateFragment() {
            return new ContactsFragment();
        }
    }

    @Before
    public void signedInUsersDatabases() {
        GlobalPrefs.getInstance().putString("sc_login_email", "ann@mail.example");
        Robolectric.setupContentProvider(C2CallContentProvider.class, C2CallContentProvider.AUTHORITY);
        Robolectric.setupContentProvider(TallanixContentProvider.class, TallanixContentProvider.AUTHORITY);
    }

    @After
    public void noUserLeftForLaterTests() { // the SDK's prefs outlive a test
        GlobalPrefs.getInstance().remove("sc_login_email");
    }

    /**
     * Rows are built on demand through getView, so a row is found even if the list has not laid it
     * out.
     */
    private static View row(ListView list, String name) throws InterruptedException {
        for (int tries = 0; tries < 100; tries++) {
            shadowOf(Looper.getMainLooper()).idle();
            ListAdapter adapter = list.getAdapter();
            // The adapter can be null until the fragment sets it, so it is checked again on each
            // try.
            for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
                View v = adapter.getView(i, null, list);
                TextView title = v.findViewById(R.id.sc_frienditem_title);
                if (title != null && name.equals(title.getText().toString())) {
                    return v;
                }
            }
            Thread.sleep(50);
        }
        // After 100 tries 50 ms apart, about 5 s, the test fails with the missing name.
        throw new AssertionError("no row " + name);
    }

    @Test
    public void aRowBindsItsUserIconAndATapOpensTheDetailWithNameAndNumber() throws Exception {
        ContactsProvider book = Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
        // Alice has a single number.
        book.add("Alice", "+15557654321");
        Tab tab = Robolectric.buildActivity(Tab.class, new Intent()).setup().get();

        View alice = row(tab.findViewById(R.id.sc_std_list), "Alice");
        // For this address-book contact the app-user icon stays GONE.
        assertEquals(View.GONE, alice.findViewById(R.id.sw_contactitem_icon_tallanix_user).getVisibility());

        // The tap goes to the row's main area, which starts the detail screen as the next
        // activity.
        alice.findViewById(R.id.sc_frienditem_main).performClick();
        Intent detail = shadowOf(tab).getNextStartedActivity();
        assertEquals(ContactDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The detail screen is built from that exact intent, so it gets whatever extras the row
        // put in.
        ContactDetailActivity screen = Robolectric.buildActivity(ContactDetailActivity.class, detail).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Alice", ((TextView) screen.findViewById(R.id.sc_contact_detail_label_name)).getText().toString());
        // Only the last seven digits are compared, so any formatting of the prefix still passes.
        assertTrue(((TextView) screen.findViewById(R.id.sw_number_row_number)).getText().toString().endsWith("7654321"));
    }

    @Test
    public void aNumberStoredTwiceOnceWithSpacesShowsOnceInTheDetail() throws Exception {
        ContactsProvider book = Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
        // Bob has three numbers, and the first two differ only by spaces.
        book.add("Bob", "+15551234567", "+1 555 123 4567", "+15559876543");
        Tab tab = Robolectric.buildActivity(Tab.class, new Intent()).setup().get();

        row(tab.findViewById(R.id.sc_std_list), "Bob").findViewById(R.id.sc_frienditem_main).performClick();
        ContactDetailActivity screen = Robolectric.buildActivity(ContactDetailActivity.class, shadowOf(tab).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The numbers table must hold two rows: the spaced copy merges with the plain one, and the
        // third number stays.
        assertEquals(2, ((ViewGroup) screen.findViewById(R.id.sc_contact_detail_table_profile_numbers)).getChildCount());
    }
}
