/*
 * setUp starts a BackendStandIn and sets up the SDK client before every test, and tearDown stops
 * the backend after it. The test registers a user through SipMediator and expects 0. A wrong
 * password then returns 2, and the right one returns 0 along with a non-empty session id.
 */
package com.belmevia.sdk.sip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.belmevia.sdk.pub.common.SCRegistrationData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Registration and e-mail login as the service's SipMediator does them, against stubs/backend. */
@RunWith(RobolectricTestRunner.class)
public class BackendLoginTest {
    private BackendStandIn backend;

    @Before
    public void setUp() throws Exception {
        backend = new BackendStandIn();
        BackendStandIn.setUpSdkClient();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void registeredUserGetsSessionKeyAndWrongPasswordIsRefused() {
        SipMediator mediator = new SipMediator();
        // 0 is the success code, and the same e-mail and password are used for the logins below.
        assertEquals(0, mediator.register(new SCRegistrationData("Ann", "Lee", "Germany", "ann@mail.example", "Secret1", "dev1"), null));

        // The password differs from the registered Secret1, so the login is refused with code 2.
        assertEquals(2, mediator.loginWithEmailPassword("ann@mail.example", "secret2", "Android"));
        assertEquals(0, mediator.loginWithEmailPassword("ann@mail.example", "Secret1", "Android"));
        String session = mediator.getApiClient().getSessionId();
        // The session id must be neither null nor empty after a successful login.
        assertFalse(session == null || session.isEmpty());
    }
}
