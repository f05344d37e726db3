/*
 * Offer subclass for Trialpay. It has no click URL parameter, and its getItems always returns
 * true.
 */
package com.belmevia.sdk.ads.provider.trialpay;

import com.belmevia.sdk.ads.provider.base.BaseOffer;
import com.belmevia.sdk.ads.provider.base.OfferType;

import java.util.EnumSet;

public class TrialpayAdProvider extends BaseOffer {
	
	
	public TrialpayAdProvider(String name, String detailUrl, String imageUrl, String thumbUrl, String key, EnumSet<OfferType> offerType, int orderId, int points) {
		// The key is passed twice, as both the key and the click URL, so an offer's click URL
		// always equals its key.
		super(name, detailUrl, imageUrl, thumbUrl, key, key, offerType, orderId, points);
	}

	@Override
	public boolean getItems() {
		return true;
	}

	@Override
	public int getSortGroup() {
		return 1;
	}

	@Override
	public String getTitle(boolean shortName) {
		// Returns "TP" for the short name and "Trialpay" otherwise.
		return shortName ? "TP" : "Trialpay";
	}
}
