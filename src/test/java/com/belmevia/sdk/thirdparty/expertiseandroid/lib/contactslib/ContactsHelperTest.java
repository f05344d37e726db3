/*
 * Checks that ContactsHelper.update, built on the Robolectric application, returns false for a new
 * Person that has no raw contacts to save.
 */
package com.belmevia.sdk.thirdparty.expertiseandroid.lib.contactslib;

import static org.junit.Assert.assertFalse;

import com.belmevia.sdk.thirdparty.expertiseandroid.lib.contactslib.model.Person;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Saving contacts through the helper. */
@RunWith(RobolectricTestRunner.class)
public class ContactsHelperTest {

    @Test
    public void personWithoutRawContactsSavesNothing() throws Exception {
        assertFalse(new ContactsHelper(RuntimeEnvironment.getApplication()).update(new Person()));
    }
}
