/*
 * Parses one login answer with APIResponseInfoAsList.create and reads back its status, session,
 * proxy list and named infos.
 */
package com.belmevia.sdk.pub.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class APIResponseInfoAsListTest {
    // A login answer of the backend: session, the SIP proxies to register with, and repeated infos.
    private static final String LOGIN = "<APIResponse><StatusCode>0</StatusCode><SessionId>s-1</SessionId>"
            + "<Proxy>127.0.0.1:5062</Proxy><Proxy>127.0.0.1:5064</Proxy>"
            + "<Info><name>Userid</name><value>u1</value></Info><Info><name>Line</name><value></value></Info>"
            + "<Info><name>Line</name><value>+4420</value></Info><Info><name>Userid</name><value>u2</value></Info>"
            + "</APIResponse>";

    @Test
    public void loginAnswerGivesSessionProxiesAndInfos() {
        APIResponseInfoAsList answer = APIResponseInfoAsList.create(LOGIN);
        assertEquals(0, answer.getStatusCode());
        assertEquals("s-1", answer.getSessionId());
        // Both Proxy elements come back in document order.
        assertEquals(Arrays.asList("127.0.0.1:5062", "127.0.0.1:5064"), answer.getProxyList());
        // Userid appears twice, and getInfo gives the first value, u1.
        assertEquals("u1", answer.getInfo("Userid"));
        // Line appears twice, once empty, yet only +4420 is listed, so empty values are left out.
        assertEquals(Arrays.asList("+4420"), answer.getInfos("Line"));
        // A name absent from the answer gives null.
        assertNull(answer.getInfo("SessionKey"));
    }
}
