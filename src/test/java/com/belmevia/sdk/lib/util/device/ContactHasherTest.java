package com.belmevia.sdk.lib.util.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;
import java.util.Collections;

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
                ContactHasher.getHashedEmailsXml2(Arrays.asList("Bob@Example.com", "abc", null)));
        assertNull(ContactHasher.getHashedEmailsXml2(Collections.<String>emptyList()));
    }
}
