/*
 * Logs in through SipMediator against BackendStandIn, runs the profile and credit refresh tasks,
 * and checks what reaches SCProfileHandler, the facade and this test as a subscriber. The test
 * object subscribes through the facade after the login. Its two onEvent methods add each posted
 * value to a list, which awaitEvent polls until the very object under check is in it. Setup clears
 * sticky events and creates the SDK's update listeners before any task runs; teardown unsubscribes
 * and stops the backend.
 */
package com.belmevia.sdk.pub.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belmevia.sdk.b.c.refresh.RefreshCreditTask;
import com.belmevia.sdk.b.c.refresh.RefreshProfileTask;
import com.belmevia.sdk.comments.events.CreditUpdateEventListener;
import com.belmevia.sdk.comments.events.UserProfileEventListener;
import com.belmevia.sdk.pub.common.SCCredit;
import com.belmevia.sdk.pub.common.SCCurrency;
import com.belmevia.sdk.pub.common.SCRegistrationData;
import com.belmevia.sdk.pub.eventbus.SCEventCallback;
import com.belmevia.sdk.pub.eventbus.events.SCCreditUpdateEvent;
import com.belmevia.sdk.pub.eventbus.events.SCProfileUpdateEvent;
import com.belmevia.sdk.pub.facade.SCCoreFacade;
import com.belmevia.sdk.sip.BackendStandIn;
import com.belmevia.sdk.sip.SipMediator;
import com.belmevia.sdk.thirdparty.eventbus.EventBus;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Supplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The profile and credit the service's refresh tasks fetch from stubs/backend reach SCProfileHandler, the facade and subscribers. */
@RunWith(RobolectricTestRunner.class)
public class SCProfileHandlerTest {
    /**
     * Created for each test with the arguments that give voucher V5 the value 5, and stopped in
     * tearDown.
     */
    private BackendStandIn backend;
    /**
     * A copy-on-write list, as events may be added from the bus's thread while awaitEvent reads
     * it.
     */
    private final List<Object> events = new CopyOnWriteArrayList<>();

    /**
     * Not sticky, so subscribing does not replay an event the bus still holds.
     */
    @SCEventCallback(isSticky = false)
    private void onEvent(SCProfileUpdateEvent evt) {
        events.add(evt.getValue());
    }

    @SCEventCallback(isSticky = false)
    private void onEvent(SCCreditUpdateEvent evt) {
        events.add(evt.getValue());
    }

    // waits for the update of this value: an earlier test's login may still post its own
    private void awaitEvent(Supplier<Object> value) throws InterruptedException {
        // Compares by identity against a value fetched anew on each check, since the expected
        // object may change while waiting; 100 rounds of 50 ms allow five seconds.
        for (int i = 0; i < 100 && events.stream().noneMatch(v -> v != null && v == value.get()); i++) Thread.sleep(50);
        // Fails the test if the value never arrived.
        assertTrue(events.stream().anyMatch(v -> v != null && v == value.get()));
    }

    @Before
    public void setUp() throws Exception {
        backend = new BackendStandIn("--voucher", "V5=5");
        BackendStandIn.setUpSdkClient();
        // Sticky events left by earlier tests are dropped.
        EventBus.getDefault().removeAllStickyEvents();
        UserProfileEventListener.getInstance(); // the SDK's listeners first take the updates, then post them on
        CreditUpdateEventListener.getInstance();
    }

    @After
    public void tearDown() {
        SCCoreFacade.instance().unsubscribe(this);
        backend.stop();
    }

    @Test
    public void refreshedProfileAndCreditAreReportedAndPostedToSubscribers() throws Exception {
        SipMediator mediator = new SipMediator();
        mediator.register(new SCRegistrationData("Ann", "Lee", "Germany", "ann@mail.example", "Secret1", "dev1"), null);
        assertEquals(0, mediator.loginWithEmailPassword("ann@mail.example", "Secret1", "Android"));
        assertTrue(SCProfileHandler.instance().isProfileUserEmail("ann@mail.example")); // the login posts the profile it loaded
        SCCoreFacade.instance().subscribe(this);

        // Runs synchronously on the test thread, with null as its second argument.
        new RefreshProfileTask(mediator, null).run();
        SCProfileHandler handler = SCProfileHandler.instance();
        // The e-mail in another case still matches, so the check ignores case.
        assertTrue(handler.isProfileUserEmail("Ann@Mail.example"));
        // The stored user id is 20 characters long.
        assertTrue(handler.isProfileUserId(handler.getProfileUserId()) && handler.getProfileUserId().length() == 20);
        awaitEvent(handler::getProfile);

        assertTrue(mediator.getApiClient().redeemVoucher("V5"));
        new RefreshCreditTask(mediator).run();
        SCCredit credit = SCCoreFacade.instance().getCredit();
        // 50000 in the amount's own unit scales to 5.0 euros, the voucher's value, which is a
        // factor of 10000.
        assertEquals(50000, credit.getMoneyAmount().getAmount());
        assertEquals(5.0, credit.getMoneyAmount().getScaledAmount(), 1e-9);
        assertEquals(SCCurrency.Euro, credit.getMoneyAmount().getCurrency());
        // The event must carry the same credit object the facade returned.
        awaitEvent(() -> credit);
    }

    @Test
    public void profileUnchangedOnTheServerIsPostedWithItsCallMeLink() throws Exception {
        SipMediator mediator = new SipMediator();
        mediator.register(new SCRegistrationData("Ann", "Lee", "Germany", "ann@mail.example", "Secret1", "dev1"), null);
        assertEquals(0, mediator.loginWithEmailPassword("ann@mail.example", "Secret1", "Android"));
        SCCoreFacade.instance().subscribe(this);

        new RefreshProfileTask(mediator, null).run(); // the login stored this same profile
        SCProfileHandler handler = SCProfileHandler.instance();
        // The supplier gives null until the handler's profile has a call-me link, so the wait ends
        // only on a profile that carries one.
        awaitEvent(() -> handler.getProfile().getCallMeLink() != null ? handler.getProfile() : null);
    }
}
