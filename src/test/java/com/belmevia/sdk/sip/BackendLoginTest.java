package com.belmevia.sdk.sip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.belmevia.sdk.affiliate.AffiliateManager;
import com.belmevia.sdk.pub.affiliate.AffiliateCredentials;
import com.belmevia.sdk.pub.common.SCRegistrationData;
import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.runtime.TaskManager;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Registration and e-mail login as the service's SipMediator does them, against stubs/backend. */
@RunWith(RobolectricTestRunner.class)
public class BackendLoginTest {
    private BackendStandIn backend;

    @Before
    public void setUp() throws Exception {
        backend = new BackendStandIn();
        Field context = C2CallSdk.class.getDeclaredField("_appContext");
        context.setAccessible(true);
        context.set(C2CallSdk.instance(), RuntimeEnvironment.getApplication());
        C2CallSdk.instance().setAffiliateCredentials(new AffiliateCredentials("aff1", "app1", "sec1"));
        TaskManager.getInstance().start();
        Field affiliate = AffiliateManager.class.getDeclaredField("affiliate"); // an earlier test's app affiliate salts the hash
        affiliate.setAccessible(true);
        affiliate.set(AffiliateManager.Companion.getInstance(), null);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void registeredUserGetsSessionKeyAndWrongPasswordIsRefused() {
        SipMediator mediator = new SipMediator();
        assertEquals(0, mediator.register(new SCRegistrationData("Ann", "Lee", "Germany", "ann@mail.example", "Secret1", "dev1"), null));

        assertEquals(2, mediator.loginWithEmailPassword("ann@mail.example", "secret2", "Android"));
        assertEquals(0, mediator.loginWithEmailPassword("ann@mail.example", "Secret1", "Android"));
        String session = mediator.getApiClient().getSessionId();
        assertFalse(session == null || session.isEmpty());
    }
}
