package com.belmevia.sdk.sip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.belmevia.sdk.pub.client.SCDidPricingTable;
import com.belmevia.sdk.pub.common.SCProfile;
import com.belmevia.sdk.pub.common.SCRegistrationData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A number ordered at stubs/backend through the SipMediator calls the SDK's call service makes for the order screen. */
@RunWith(RobolectricTestRunner.class)
public class BackendOrderNumberTest {
    private BackendStandIn backend;
    private SipMediator ann;
    private SCDidPricingTable.Country country;
    private int area;

    @Before
    public void setUp() throws Exception {
        backend = new BackendStandIn();
        BackendStandIn.setUpSdkClient();
        ann = new SipMediator();
        ann.register(new SCRegistrationData("Ann", "Lee", "Germany", "ann@mail.example", "Secret1", "dev1"), null);
        assertEquals(0, ann.loginWithEmailPassword("ann@mail.example", "Secret1", "Android"));
        country = SCDidPricingTable.create(ann.getApiClient().getDidTarifInfo()).countries.get(0);
        area = country.getAllAreaCodes().get(0);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /**
     * Returns the number reserved for that country and area; a null answer fails the test at once.
     */
    private String reserve() throws InterruptedException {
        Thread.sleep(200); // TaskManager hands an identical request still held under its tag the same answer
        String number = ann.getNumberPrice(country.countryCode, "" + area, null);
        assertNotNull(number);
        return number;
    }

    @Test
    public void freeNumberOrderedFromAReservationShowsAmongTheUsersLines() throws Exception {
        String number = reserve();
        assertEquals(0, ann.purchaseNumber(0, country.name, number, "SWY_FREE_6M", null, null));
        Thread.sleep(200);
        SCProfile profile = SCProfile.fromXml(ann.getApiClient().getUser());
        // The ordered number becomes both the profile's DID number and its first extension, index
        // 0.
        assertEquals(number, profile.getDidNumber());
        assertEquals(number, profile.getDidExt(0));
    }

    @Test
    public void freeOfferIsOnceAndPaidPlansNeedAReceipt() throws Exception {
        assertEquals(0, ann.purchaseNumber(0, country.name, reserve(), "SWY_FREE_6M", null, null));
        String second = reserve();
        // The free six-month offer was used by the first order, so a second free order is refused
        // with 8. The twelve-month plan, with both trailing arguments null, is refused with 7.
        assertEquals(8, ann.purchaseNumber(0, country.name, second, "SWY_FREE_6M", null, null));
        assertEquals(7, ann.purchaseNumber(0, country.name, second, "SWY_12M", null, null));
        Thread.sleep(200);
        // Neither refused order added a line, so there is no extension at index 1.
        assertNull(SCProfile.fromXml(ann.getApiClient().getUser()).getDidExt(1));
    }
}
