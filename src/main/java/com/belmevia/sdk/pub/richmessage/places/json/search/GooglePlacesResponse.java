/*
 * Parses nearby-search JSON once at construction into the status and a list of Results, one per
 * element of the results array.
 */
package com.belmevia.sdk.pub.richmessage.places.json.search;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The answer of a nearby search: its status and the places found.
 */
public class GooglePlacesResponse {
	private final String status;
	private final List<Results> results = new ArrayList<Results>();

	public GooglePlacesResponse(String json) throws JSONException {
		JSONObject root = new JSONObject(json);
		status = root.optString("status", null);
		JSONArray array = root.optJSONArray("results");
		// A missing results array leaves the list empty; an element that is not an object throws
		// JSONException from getJSONObject.
		for (int i = 0; array != null && i < array.length(); ++i)
			results.add(new Results(array.getJSONObject(i)));
	}

	public String getStatus() {
		return status;
	}

	public List<Results> getResults() {
		// Returns the internal list itself, so changes made by the caller show in this response.
		return results;
	}
}
