/*
 * Maps an ad item's provider key to a network with a case-insensitive match. An empty or unmatched
 * key gives None, whose null key never matches, since equalsIgnoreCase(null) is false.
 */
package com.belmevia.sdk.ads.provider.base;

import com.belmevia.sdk.lib.util.device.StringUtil2;

public enum OfferNetwork {
    None(null), Flurry("flurry"), Aarki("aarki"), SponsorPay("sponsorpay"), TrialPay("trailpay"), RadiumOne("radiumone"), MdotM("mdotm"), SuperSonic("supersonic");

    private String key;

    private static final OfferNetwork[] allValues = values();

    OfferNetwork(String key) {
        this.key = key;
    }

    public static OfferNetwork fromKey(String key) {
        if (StringUtil2.isEmpty(key)) {
            return None;
        }
        for (OfferNetwork network : allValues) {
            if (key.equalsIgnoreCase(network.key)) {
                return network;
            }
        }

        return None;
    }
}
