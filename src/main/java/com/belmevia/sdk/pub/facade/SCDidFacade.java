/*
 * Forwards number ordering, reservation, cancellation and extension to the C2CallServiceMediator
 * singleton, passing arguments unchanged and returning its results. The two query methods wrap the
 * mediator's raw results through the create factories of SCDidPricingTable and SCDidInfo. Beyond
 * its own eagerly built instance, the class holds no state.
 */
package com.belmevia.sdk.pub.facade;

import com.belmevia.sdk.service.mediator.C2CallServiceMediator;
import com.belmevia.sdk.pub.billing.util.SCBillingReceipt;
import com.belmevia.sdk.pub.client.SCDidInfo;
import com.belmevia.sdk.pub.client.SCDidPricingTable;

public class SCDidFacade {
    private static SCDidFacade instance = new SCDidFacade();

    public static SCDidFacade instance() {
        return instance;
    }

    private SCDidFacade() {

    }

    /**
     * The int result is the mediator's, returned untouched; its meaning is defined there.
     */
    public int orderNumber(int option, String country, String city, String publicNumberName,
            String buddySipUserName) {
        return C2CallServiceMediator.getInstance().didOrderNumber(option, country, city,
                publicNumberName, buddySipUserName);
    }

    public int reorderNumber(int option) {
        return C2CallServiceMediator.getInstance().reorderNumber(option);
    }

    public String reserveNumber(String country, String city, String publicNumberName) {
        return C2CallServiceMediator.getInstance().didReserveNumber(country, city,
                publicNumberName);
    }

    public int orderReservedNumber(int duration, String publicNumberName, String emailForBilling,
            String buddySipUserName, SCBillingReceipt bi, String reservedId) {
        return C2CallServiceMediator.getInstance().didOrderReservedNumber(duration,
                publicNumberName, emailForBilling, buddySipUserName, bi, reservedId);
    }

    public int cancelNumber(int ordernum) {
        return C2CallServiceMediator.getInstance().cancelNumber(ordernum);
    }

    public int extendNumber(int duration, String sipNumberId, String addressForBilling,
            SCBillingReceipt bi) {
        return C2CallServiceMediator.getInstance().didExtendNumber(duration, sipNumberId,
                addressForBilling, bi);
    }

    /**
     * Raw mediator data are converted by SCDidPricingTable.create on every call; nothing is cached
     * here.
     */
    public SCDidPricingTable getTarifInfo() {
        return SCDidPricingTable.create(C2CallServiceMediator.getInstance().getTarifInfo());
    }

    /**
     * pricing is forwarded unchanged to getDidInfo and the result wrapped by SCDidInfo.create.
     */
    public SCDidInfo getInfo(int pricing) {
        return SCDidInfo.create(C2CallServiceMediator.getInstance().getDidInfo(pricing));
    }
}
