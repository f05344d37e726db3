/*
 * Reads one search result object at construction. Text fields fall back to null and coordinates to
 * NaN, and SimplePlace.create uses the NaN to reject the result.
 */
package com.belmevia.sdk.pub.richmessage.places.json.search;

import org.json.JSONObject;

/**
 * One place of a nearby search: name, vicinity, reference and the position of its geometry.
 */
public class Results {
	private final String name, vicinity, reference;
	private final double lat, lng;

	public Results(JSONObject json) {
		name = json.optString("name", null);
		vicinity = json.optString("vicinity", null);
		// Falls back to place_id when reference is absent, so a result carrying only place_id
		// still gets a reference.
		reference = json.optString("reference", json.optString("place_id", null));
		JSONObject location = json.optJSONObject("geometry") == null ? null
				: json.optJSONObject("geometry").optJSONObject("location");
		// optDouble also yields NaN for a missing lat or lng inside a present location.
		lat = location == null ? Double.NaN : location.optDouble("lat");
		lng = location == null ? Double.NaN : location.optDouble("lng");
	}

	public String getName() {
		return name;
	}

	public String getVicinity() {
		return vicinity;
	}

	public String getReference() {
		return reference;
	}

	public double getLat() {
		return lat;
	}

	public double getLng() {
		return lng;
	}

	@Override
	public String toString() {
		return "Results{name=" + name + ", vicinity=" + vicinity + ", " + lat + "x" + lng + "}";
	}
}
