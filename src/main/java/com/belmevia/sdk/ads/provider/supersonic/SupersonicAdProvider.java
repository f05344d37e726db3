/*
 * Offer subclass for Supersonic. It passes every constructor argument unchanged to BaseOffer and
 * fixes only the title and sort group, leaving getItems to BaseOffer.
 */
package com.belmevia.sdk.ads.provider.supersonic;

import com.belmevia.sdk.ads.provider.base.BaseOffer;
import com.belmevia.sdk.ads.provider.base.OfferType;

import java.util.EnumSet;

public class SupersonicAdProvider extends BaseOffer {
	
	
	public SupersonicAdProvider(String name, String detailUrl, String imageUrl, String thumbUrl, String key, String clickUrl, EnumSet<OfferType> offerType, int orderId, int points) {
		super(name, detailUrl, imageUrl, thumbUrl, key, clickUrl, offerType, orderId, points);
	}

	@Override
	public int getSortGroup() {
		// Shares sort group 1 with the RadiumOne, SponsorPay and Trialpay offers.
		return 1;
	}

	@Override
	public String getTitle(boolean shortName) {
		// Returns "SSA" for the short name and "Supersonic" otherwise.
		return shortName ? "SSA" : "Supersonic";
	}
	

}
