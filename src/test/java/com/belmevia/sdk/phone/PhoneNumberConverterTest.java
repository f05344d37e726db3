/*
 * Checks that an E164 converter for country code 49 turns the national number 0301234 into
 * +49301234, with the code in place of the leading zero, and leaves off the plus when given false.
 */
package com.belmevia.sdk.phone;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PhoneNumberConverterTest {

    @Test
    public void nationalNumberWithoutPlusKeepsItsCountryCode() {
        PhoneNumberConverter c = new PhoneNumberConverter(NumberFormat2.E164, "49");
        assertEquals("+49301234", c.convert("0301234"));
        assertEquals("49301234", c.convert("0301234", false));
    }
}
