/*
 * Offer subclass for Flurry. It passes every constructor argument unchanged to BaseOffer and fixes
 * the provider title, the sort group and the getItems result.
 */
package com.belmevia.sdk.ads.provider.flurry;

import com.belmevia.sdk.ads.provider.base.BaseOffer;
import com.belmevia.sdk.ads.provider.base.OfferType;

import java.util.EnumSet;

public class FlurryAdProvider extends BaseOffer {
	
	
	public FlurryAdProvider(String name, String detailUrl, String imageUrl, String thumbUrl, String key, String clickUrl, EnumSet<OfferType> offerType, int orderId, int points) {
		super(name, detailUrl, imageUrl, thumbUrl, key, clickUrl, offerType, orderId, points);
	}

	@Override
	public boolean getItems() {
		// Returns true for every Flurry offer, whatever its type.
		return true;
	}

	@Override
	public int getSortGroup() {
		// Returns 10, whereas the other providers here return 1.
		return 10;
	}

	@Override
	public String getTitle(boolean shortName) {
		// The short name is used when shortName is true, the full name otherwise.
		return shortName ? "Fly" : "Flurry";
	}
	

}
