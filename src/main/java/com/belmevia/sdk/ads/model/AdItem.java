/*
 * Maps ad offers to XML-serializable ad records using Simple XML annotations. Either the XML
 * reader fills an instance through the no-argument constructor, or the Offer constructor copies an
 * offer's name, provider title, image URL, points, detail and click URLs. The bitmap is stored as
 * a hex string and the types as their string values. getAdTypes turns the stored type strings back
 * into an OfferType set.
 */
package com.belmevia.sdk.ads.model;

import com.belmevia.sdk.ads.provider.base.Offer;
import com.belmevia.sdk.ads.provider.base.OfferType;
import com.belmevia.sdk.lib.util.device.BitmapExtra;
import com.belmevia.sdk.lib.util.device.StringUtil2;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * With strict set to false, unknown XML elements are ignored when reading; each field below is
 * optional, so a missing element leaves that field null.
 */
@Root(name = "Ad", strict = false)
public class AdItem {
	@Element(name ="provider", required = false)
	private String provider;
	@Element(name ="key", required = false)
	private String key;
	@Element(name ="title", required = false)
	private String title;
	@Element(name ="description", required = false)
	private String description;
	@Element(name ="url", required = false)
	private String url;
	@Element(name ="imageUrl", required = false)
	private String imageUrl;
	@Element(name ="imageData", required = false)
	private String imageData;
	@Element(name ="rewardAmount", required = false)
	private String rewardAmount;
	@Element(name ="expireDate", required = false)
	private String expireDate;
	@Element(name ="clientType", required = false)
	private String clientType;
	@Element(name ="excludeInCountries", required = false)
	private String excludeInCountries;
	@Element(name ="includeInCountries", required = false)
	private String includeInCountries;
	/**
	 * Each type is written as its own inline type element directly under Ad, not inside a wrapper
	 * element.
	 */
	@ElementList(entry="type", inline=true, required = false)
	private List<String> type;
	@Element(name ="free", required = false)
	private String free;
	@Element(name ="edited", required = false)
	private String edited;
	@Element(name ="used", required = false)
	private String used;
	@Element(name ="extra", required = false)
	private String extra;
	@Element(name ="priority", required = false)
	private String priority;
	@Element(name ="push", required = false)
	private String push;
	@Element(name ="pushOnly", required = false)
	private String pushOnly;

	@Element(name ="manualAd", required = false)
	private String manualAd;


	public String getImageUrl() {
		return imageUrl;
	}
	
	public String getKey() {
		return key;
	}

	public String getProvider() {
		return provider;
	}

	public String getRewardAmount() {
		return rewardAmount;
	}
	
	public String getTitle() {
		return title;
	}
	
	/**
	 * Returns an empty set rather than null when no types were read. Because the result is an
	 * EnumSet, a type string that appears twice is kept only once.
	 */
	public EnumSet<OfferType> getAdTypes() {
		EnumSet<OfferType> result = EnumSet.noneOf(OfferType.class);
		
		if(type == null) {
			return result;
		}
		
		for(String typeItem : type) {
			OfferType t = OfferType.fromValue(typeItem);
			result.add(t);	
		}
		
		return result;
	}
	
	public String getUrl() {
		return url;
	}

	public AdItem() {
		
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("Ad{");
		sb.append("title='").append(title).append('\'');
		sb.append(", provider='").append(provider).append('\'');
		sb.append(", free='").append(free).append('\'');
		sb.append(", priority='").append(priority).append('\'');
		sb.append('}');
		return sb.toString();
	}

	/**
	 * A null offer leaves every field null. Steps run in order, and an exception is only printed,
	 * so fields assigned before the failing step keep their values and the rest stay null.
	 */
	public AdItem(Offer ad) {
		if(ad == null)
			return;
		try {
			copyTypes(ad);
			encodeImage(ad);
			title=(ad.getName());
			// Stores the offer's long title, such as a provider's display name, rather than its
			// short one.
			provider=(ad.getTitle(false));
			imageUrl=(ad.getValue(true));
			// Concatenating with an empty string gives the decimal text of the points, so 150
			// becomes "150".
			rewardAmount=("" + ad.getPoints());
			description=(ad.getDetailUrl());
			url=(ad.getClickUrl());
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Only the full-size bitmap is used, never the thumbnail; if there is no bitmap or it cannot
	 * be converted to bytes, imageData stays null.
	 */
	private void encodeImage(Offer ad) {

		boolean thumb = false;

		if(ad.getBitmap(thumb) == null) {
			return;
		}

		byte[] data = BitmapExtra.toByteArray(ad.getBitmap(thumb));

		if(data == null)
			return;

		imageData = StringUtil2.bytesToHex(data);

	}

	/**
	 * Leaves type null when the offer has no types, so no type elements are written. If every type
	 * has an empty value, the list stays empty but non-null.
	 */
	private void copyTypes(Offer ad) {
		if(ad.getType() == null || ad.getType().isEmpty()) {
			return;
		}

		type = new ArrayList<String>();
		for(OfferType t : ad.getType()) {
			String s = t.getValue();
			if(StringUtil2.isEmpty(s))
				continue;
			type.add(s);
		}
	}

	public String getDescription() {
		return description;
	}

	public String getImageData() { return imageData; }
}
