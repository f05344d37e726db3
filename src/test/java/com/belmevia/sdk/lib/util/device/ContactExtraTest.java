/*
 * Builds a contact from the address book by its row id and checks that it carries the single
 * stored number, typed as mobile. A test ContactsProvider is registered under the contacts
 * authority, and the contact is read back through it.
 */
package com.belmevia.sdk.lib.util.device;

import static org.junit.Assert.assertEquals;

import android.provider.ContactsContract;

import com.belmevia.sdk.pub.db.data.SCFriendData;
import com.belmevia.sdk.pub.db.data.SCPhoneData;
import com.tallanix.mobile.android.host.ContactsProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ContactExtraTest {

    @Test
    public void addressBookContactGetsItsNumbers() {
        // Robolectric registers the provider under ContactsContract.AUTHORITY, so queries against
        // the contacts authority reach it.
        ContactsProvider contacts = Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
        long id = contacts.add("Ann", "+15551234567");

        // createContactWithId takes the id as a string, so the long from add is converted with
        // String.valueOf.
        SCFriendData f = ContactExtra.createContactWithId(RuntimeEnvironment.getApplication(), String.valueOf(id));

        assertEquals(1, f.getPhoneNumbers().size());
        SCPhoneData p = f.getPhoneNumbers().iterator().next();
        assertEquals("+15551234567", p.getNumber());
        // The test expects the stored number to come back with the type name NT_MOBILE.
        assertEquals("NT_MOBILE", p.getNumberType());
    }
}
