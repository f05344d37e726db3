/*
 * Tests the parsing of server answers and the XMLObject element helpers. An APIResponse yields its
 * status code and its named Info values, where a later value for the same name replaces an earlier
 * one. The helpers must fill empty elements and find elements by one attribute while skipping
 * others.
 */
package com.belmevia.sdk.lib.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.belmevia.lib.xml.XMLObject;
import com.belmevia.lib.xml.XmlExtra;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ApiResponseTest {
    private static final String ANSWER = "<APIResponse><StatusCode>2</StatusCode><Comment>refused</Comment>"
            + "<Info><name>EncryptionKey</name><value>7#00ff#3600</value></Info>"
            + "<Info><name>UseLocalOfferwall</name><value>true</value></Info>"
            + "<Info><name>UseLocalOfferwall</name><value>false</value></Info></APIResponse>";

    @Test
    public void serverAnswerGivesStatusAndInfosLaterOneWins() throws Exception {
        // The answer holds three Info elements, two of which share the name UseLocalOfferwall.
        ApiResponse response = new ApiResponse(ANSWER);
        assertEquals(2, response.getStatusCode());
        // The info value comes back as the raw string, with no splitting.
        assertEquals("7#00ff#3600", response.getInfo("EncryptionKey"));
        // The second UseLocalOfferwall value, "false", replaces the first, "true".
        assertEquals("false", response.getInfo("UseLocalOfferwall"));
        // A name with no Info element gives null.
        assertNull(response.getInfo("SessionId"));
        // An answer with no APIResponse root has no StatusCode, and getStatusCode then returns -1.
        assertEquals(-1, new ApiResponse("<Other/>").getStatusCode());

        // The map is keyed by each Info's name element. Three elements collapse to two entries
        // because of the repeated name.
        Map<String, String> infos = XmlExtra.getMapOfKeyValueElments(
                XmlExtra.parseString(ANSWER).getDocumentElement(), "Info", "name", "value");
        assertEquals(2, infos.size());
        assertEquals("false", infos.get("UseLocalOfferwall"));
    }

    @Test
    public void xmlSettersFillEmptyElementsAndLookupsSkipOtherAttributes() throws Exception {
        // The first Member has only a role attribute, so lookups by id must pass over it to reach
        // the second Member.
        XMLObject stat = new XMLObject("<VStat><VPSent/><Peer id=\"a\"/><Member role=\"x\"/><Member id=\"u1\" name=\"Ann\"/></VStat>");
        stat.setElementString("VPSent", "5");
        // This writes "7" into the text of the Peer element whose id attribute is "a".
        stat.setElementStringForAttribute("Peer", "7", "id", "a");
        assertEquals("5", stat.getElementString("VPSent"));
        assertEquals("7", stat.getElementStringForAttribute("Peer", "id", "a"));
        // The lookup finds the Member with id u1 and returns its name attribute.
        assertEquals("Ann", stat.getAttributeForElementAndAttribute("Member", "id", "u1", "name"));
        // That Member has no mail attribute, so the result is null.
        assertNull(stat.getAttributeForElementAndAttribute("Member", "id", "u1", "mail"));
    }
}
