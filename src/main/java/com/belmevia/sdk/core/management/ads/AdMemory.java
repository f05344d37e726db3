/*
 * Keeps one counter per ad space, keyed by the ad space's string value, and stores the map as
 * inline ad elements with an id attribute. Every count operation first creates the map if it is
 * missing, so counts work before any XML was loaded, though getAdSpaces can still return null
 * until then.
 */
package com.belmevia.sdk.core.management.ads;

import com.belmevia.sdk.lib.q.z;

import java.util.HashMap;
import java.util.Map;

import org.simpleframework.xml.ElementMap;
import org.simpleframework.xml.Root;

@Root(name="AdMemory", strict=false)
public class AdMemory {

	@ElementMap(entry="ad", key="id", attribute=true, inline=true)
	private Map<String, Integer> _adSpaces;

	private void ensureAdSpacesInitialized() {
		if(_adSpaces == null) {
			_adSpaces = new HashMap<String, Integer>();
		}
	}

	public Map<String, Integer> getAdSpaces() {
		return _adSpaces;
	}

	public void setAdSpaces(Map<String, Integer> adSpaces) {
		_adSpaces = adSpaces;
	}

	public int getCount(AdSpaceId id) {
		ensureAdSpacesInitialized();

		Integer i = _adSpaces.get(id.value());
		// A space never counted reads as zero, so the first incCount on it stores and returns 1.
		return i != null ? i : 0;
	}

	public void resetCount(AdSpaceId id) {
		ensureAdSpacesInitialized();

		_adSpaces.put(id.value(), 0);
	}

	public int incCount(AdSpaceId id) {
		ensureAdSpacesInitialized();

		int i = getCount(id);
		_adSpaces.put(id.value(), ++i);

		return i;
	}

	public String toXml() {
		return z.a(this);
	}

	public static AdMemory fromXml(String xml) {
		// Null input gives a fresh empty memory without calling z.a.
		if(xml == null)
			return new AdMemory();
		return z.a(AdMemory.class, xml);
	}
}
