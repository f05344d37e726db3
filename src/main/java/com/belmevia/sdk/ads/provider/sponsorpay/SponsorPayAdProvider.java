/*
 * Offer subclass for SponsorPay. It passes every constructor argument unchanged to BaseOffer. It
 * fixes the title and sort group, and getItems depends on the offer's type set.
 */
package com.belmevia.sdk.ads.provider.sponsorpay;

import com.belmevia.sdk.ads.provider.base.BaseOffer;
import com.belmevia.sdk.ads.provider.base.OfferType;

import java.util.EnumSet;

public class SponsorPayAdProvider extends BaseOffer {
	
	
	public SponsorPayAdProvider(String name, String detailUrl, String imageUrl, String thumbUrl, String key, String clickUrl, EnumSet<OfferType> offerType, int orderId, int points) {
		super(name, detailUrl, imageUrl, thumbUrl, key, clickUrl, offerType, orderId, points);
	}

	@Override
	public boolean getItems() {
		// True only when the offer's type set contains Download. An offer with other types, or
		// with no types, gives false.
		return getType().contains(OfferType.Download);
	}

	@Override
	public int getSortGroup() {
		return 1;
	}

	@Override
	public String getTitle(boolean shortName) {
		// Returns "SP" for the short name and "SponsorPay" otherwise.
		return shortName ? "SP" : "SponsorPay";
	}
	

}
