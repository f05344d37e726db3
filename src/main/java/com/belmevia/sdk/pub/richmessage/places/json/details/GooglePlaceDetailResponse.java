/*
 * Parses the JSON text of a details answer once at construction: the status string and, when a
 * result object is present, its name and formatted address. Missing fields stay null.
 */
package com.belmevia.sdk.pub.richmessage.places.json.details;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The answer of a place details query. getResult() is null when the answer holds no place.
 */
public class GooglePlaceDetailResponse {
	public static class Result {
		private final String name, formatted_address;

		Result(JSONObject json) {
			// optString with a null fallback gives null for a missing key, not an empty string.
			name = json.optString("name", null);
			formatted_address = json.optString("formatted_address", null);
		}

		public String getName() {
			return name;
		}

		public String getFormatted_address() {
			return formatted_address;
		}
	}

	private final String status;
	private final Result result;

	/**
	 * Throws JSONException when the text is not a JSON object.
	 */
	public GooglePlaceDetailResponse(String json) throws JSONException {
		JSONObject root = new JSONObject(json);
		status = root.optString("status", null);
		// A result that is missing or not an object gives null, which getAddressByReference treats
		// as an unknown place.
		result = root.optJSONObject("result") == null ? null : new Result(root.optJSONObject("result"));
	}

	public String getStatus() {
		return status;
	}

	public Result getResult() {
		return result;
	}

	@Override
	public String toString() {
		return "GooglePlaceDetailResponse{status=" + status + (result == null ? "" : ", " + result.getName()) + "}";
	}
}
