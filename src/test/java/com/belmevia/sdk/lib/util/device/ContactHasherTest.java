/*
 * Tests the XML of hashed e-mail addresses. Addresses are lowercased before hashing, short and
 * null entries are skipped, and an empty list gives null. The second test checks that a Turkish
 * default locale does not change the lowercasing, and so does not change the hash.
 */
package com.belmevia.sdk.lib.util.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;
import java.util.Collections;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ContactHasherTest {

    @Test
    public void hashesLowercasedAddressesAndSkipsShortOnes() {
        // MD5 of "bob@example.com"
        String hash = "4b9bb80620f03eb3719e0a061c14283d";
        assertEquals("<ADDRESSES><HASH>" + hash + "</HASH></ADDRESSES>",
                ContactHasher.getHashedEmailsXml(Arrays.asList("Bob@Example.com", "abc", null)));
        // With no addresses the result is null, not an empty ADDRESSES element.
        assertNull(ContactHasher.getHashedEmailsXml(Collections.<String>emptyList()));
    }

    @Test
    public void hashDoesNotDependOnTheDeviceLanguage() {
        Locale before = Locale.getDefault();
        // Under the Turkish locale, String.toLowerCase() with no argument turns "I" into a dotless
        // i. The expected hash therefore holds only if the code lowercases without the default
        // locale.
        Locale.setDefault(new Locale("tr", "TR"));
        try {
            // MD5 of "ivan@example.com", as a device in any other language sends it
            assertEquals("<ADDRESSES><HASH>2feb444c58cd098daac78bc257680383</HASH></ADDRESSES>",
                    ContactHasher.getHashedEmailsXml(Arrays.asList("Ivan@Example.com")));
        } finally {
            // The default locale is restored in finally so the changed locale cannot affect later
            // tests.
            Locale.setDefault(before);
        }
    }
}
