/*
 * Wraps a list of ad records as the XML AdList root, with device, time and a filteredAndSorted
 * flag. It is either read from XML or built from a collection of offers, each converted through
 * the AdItem offer constructor.
 */
package com.belmevia.sdk.ads.model;

import com.belmevia.sdk.ads.provider.base.Offer;

import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "AdList", strict = false)
public class AdListResponse {
	/**
	 * Inline, so each Ad element sits directly under AdList; the list stays null when no Ad
	 * elements are present.
	 */
	@ElementList(entry="Ad", inline=true, required = false)
	private List<AdItem> ad;
	@Element(required = false)
	private String device;
	@Element(required = false)
	private String time;
	@Element(required = false)
	private boolean filteredAndSorted;
	
	
	public List<AdItem> getAds() {
		return ad;
	}

	
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("AdList{");
		sb.append("adList=").append(ad != null ? ad.size() : null);
		sb.append(", device='").append(device).append('\'');
		sb.append(", time='").append(time).append('\'');
		sb.append(", filteredAndSorted=").append(filteredAndSorted);
		sb.append('}');
		return sb.toString();
	}


	public AdListResponse() {
		
	}
	
	public AdListResponse(Collection<Offer> list) {
		// For a null or empty collection the list stays null rather than becoming empty.
		if(list == null || list.isEmpty()) {
			return;
		}
		
		// Items keep the iteration order of the given collection; null offers are skipped.
		this.ad = new LinkedList<AdItem>();
		for(Offer ad : list) {
			if(ad == null)
				continue;
			this.ad.add(new AdItem(ad));
		}
		
	}


}
