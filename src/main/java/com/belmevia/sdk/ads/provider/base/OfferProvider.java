/*
 * A source of offers polled by MetaOfferProvider; returning null makes it skip that provider.
 */
package com.belmevia.sdk.ads.provider.base;

import java.util.List;

public interface OfferProvider {
    List<Offer> getOffers();
}
