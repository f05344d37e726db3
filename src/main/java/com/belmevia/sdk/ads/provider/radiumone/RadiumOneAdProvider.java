/*
 * Offer subclass for RadiumOne. It passes every constructor argument unchanged to BaseOffer and
 * fixes only the provider title and sort group; getItems is inherited from BaseOffer.
 */
package com.belmevia.sdk.ads.provider.radiumone;

import com.belmevia.sdk.ads.provider.base.BaseOffer;
import com.belmevia.sdk.ads.provider.base.Offer;
import com.belmevia.sdk.ads.provider.base.OfferType;

import java.util.EnumSet;

public class RadiumOneAdProvider extends BaseOffer implements Offer  {

	public RadiumOneAdProvider(String name, String detailUrl,
			String imageUrl, String thumbUrl, String key, String clickUrl, EnumSet<OfferType> offerType, int orderId, int points) {
		super(name, detailUrl, imageUrl, thumbUrl, key, clickUrl, offerType, orderId, points);
	}

	@Override
	public String getTitle(boolean shortName) {
		// Returns "R1" when a short name is requested and "RadiumOne" otherwise.
		return shortName ? "R1" : "RadiumOne";
	}

	@Override
	public int getSortGroup() {
		// Shares sort group 1 with SponsorPay, Supersonic and Trialpay.
		return 1;
	}

}
