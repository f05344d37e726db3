/*
 * Checks how C2CallConnection encodes a number-verify request and reads the status from the XML
 * answer, against a JDK HttpServer on a free loopback port. setUp gives C2CallSdk an application
 * context and affiliate credentials and starts TaskManager before starting the server. The
 * server's handler records each URL-decoded body in bodies and replies with the answer, httpStatus
 * and contentEncoding fields, which a test sets before calling. connection builds a connection to
 * that server with session key S42.
 */
package com.belmevia.sdk.sip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belmevia.sdk.pub.affiliate.AffiliateCredentials;
import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.runtime.TaskManager;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class C2CallConnectionTest {
    private HttpServer server;
    /**
     * Holds request bodies in arrival order; each test reads the first one.
     */
    private final List<String> bodies = new ArrayList<>();
    private int httpStatus = 200;
    private String answer = "<APIResponse><StatusCode>0</StatusCode></APIResponse>";
    private String contentEncoding = null;

    @Before
    public void setUp() throws Exception {
        Field context = C2CallSdk.class.getDeclaredField("_appContext");
        context.setAccessible(true);
        context.set(C2CallSdk.instance(), RuntimeEnvironment.getApplication());
        C2CallSdk.instance().setAffiliateCredentials(new AffiliateCredentials("aff1", "app1", "sec1"));
        TaskManager.getInstance().start();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/app-api/APIRequest", exchange -> {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = exchange.getRequestBody()) {
                for (int b = in.read(); b >= 0; b = in.read()) {
                    body.write(b);
                }
            }
            // The body is decoded so the assertions compare plain text; a %2B sent by the client
            // reads back as +.
            bodies.add(URLDecoder.decode(body.toString("UTF-8"), "UTF-8"));
            byte[] out = answer.getBytes("UTF-8");
            if (contentEncoding != null) exchange.getResponseHeaders().set("Content-Encoding", contentEncoding);
            exchange.sendResponseHeaders(httpStatus, out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        });
        server.start();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private C2CallConnection connection() {
        return new C2CallConnection("http://127.0.0.1:" + server.getAddress().getPort() + "/app-api/APIRequest", "S42");
    }

    @Test
    public void numberVerifySendsCommandWithPinPlaceholderAndReadsStatus() {
        answer = "<APIResponse><StatusCode>3</StatusCode><Comment>too many</Comment></APIResponse>";
        // The Comment element does not change the result; status 3 is returned as it is.
        assertEquals(3, connection().numberVerify("+4930123456", "Your code: ", true));

        String body = bodies.get(0);
        assertTrue(body, body.startsWith("command=CMD_NUMBER_VERIFY&sessionkey=S42&versionCode="));
        // The client appends %PIN to the message, so "Your code: " is sent as "Your code: %PIN".
        assertTrue(body, body.contains("&phoneNumber=+4930123456&pinMessage=Your code: %PIN&forcePinCall=true&"));
        // The affiliate credentials set in setUp close the body.
        assertTrue(body, body.endsWith("&affiliateid=aff1&appid=app1&secret=sec1"));
    }

    @Test
    public void answerWithContentEncodingHeaderIsStillRead() {
        // An identity Content-Encoding header must not stop the answer from being parsed.
        contentEncoding = "identity";
        answer = "<APIResponse><StatusCode>3</StatusCode></APIResponse>";
        assertEquals(3, connection().numberVerify("+4930123456", "PIN %PIN", false));
    }

    @Test
    public void numberVerifyWithoutAnswerGivesMinusOne() {
        httpStatus = 500;
        // A 500 reply gives -1, yet the request was still sent, and a message that already holds
        // %PIN keeps a single one.
        assertEquals(-1, connection().numberVerify("+4930123456", "PIN %PIN", false));
        assertTrue(bodies.get(0), bodies.get(0).contains("&pinMessage=PIN %PIN&forcePinCall=false&"));
    }
}
