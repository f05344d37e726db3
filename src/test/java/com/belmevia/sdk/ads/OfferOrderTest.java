/*
 * Checks the natural order of offers. The offer with id e comes first, then offers that are only
 * Free, by points from high to low. The offer with both Free and NonFree follows, then the paid
 * download offer.
 */
package com.belmevia.sdk.ads;

import static org.junit.Assert.assertEquals;

import com.belmevia.sdk.ads.provider.base.Offer;
import com.belmevia.sdk.ads.provider.base.OfferType;
import com.belmevia.sdk.ads.provider.flurry.FlurryAdProvider;
import com.belmevia.sdk.ads.provider.radiumone.RadiumOneAdProvider;
import com.belmevia.sdk.ads.provider.sponsorpay.SponsorPayAdProvider;
import com.belmevia.sdk.ads.provider.supersonic.SupersonicAdProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OfferOrderTest {

    @Test
    public void offerwallListsFlurryFirstThenFreeOffersByPointsThenPaidOffers() {
        Offer paid = new SponsorPayAdProvider("a", null, null, null, null, null, EnumSet.of(OfferType.Download), 0, 500);
        Offer free = new RadiumOneAdProvider("b", null, null, null, null, null, EnumSet.of(OfferType.Free), 0, 10);
        Offer freeMorePoints = new SupersonicAdProvider("c", null, null, null, null, null, EnumSet.of(OfferType.Free), 0, 50);
        // This offer has 900 points but also carries NonFree, and the test expects it after both
        // plain free offers.
        Offer notFree = new RadiumOneAdProvider("d", null, null, null, null, null, EnumSet.of(OfferType.Free, OfferType.NonFree), 0, 900);
        // This offer, with id e, has a single point, yet the test expects it first.
        Offer flurry = new FlurryAdProvider("e", null, null, null, null, null, EnumSet.of(OfferType.Download), 0, 1);

        List<Offer> offers = new ArrayList<>(Arrays.asList(paid, free, notFree, flurry, freeMorePoints));
        // Collections.sort uses the compareTo of Offer, so this checks that ordering directly.
        Collections.sort(offers);

        // The offer with 50 points comes before the one with 10, so free offers run from most
        // points to fewest.
        assertEquals(Arrays.asList(flurry, freeMorePoints, free, notFree, paid), offers);
    }
}
