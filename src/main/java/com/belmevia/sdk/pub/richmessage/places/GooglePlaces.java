/*
 * Each public call builds a request path, lets url() add the configured base and the API key, and
 * fetches the body with get() on the calling thread. The body is then parsed as JSON into a
 * response object or decoded into a bitmap. A non-200 status or a network failure surfaces as
 * IOException, and bad JSON as JSONException.
 */
package com.belmevia.sdk.pub.richmessage.places;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.belmevia.sdk.R;
import com.belmevia.sdk.pub.common.SCStringLocation;
import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.pub.richmessage.places.json.details.GooglePlaceDetailResponse;
import com.belmevia.sdk.pub.richmessage.places.json.search.GooglePlacesResponse;
import com.belmevia.sdk.pub.util.Out;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Blocking calls of the places web service (nearby search, details) and of the static map images,
 * at the base URL and with the key of the sc_google_maps_api_url / sc_google_maps_api_key
 * resources.
 */
public class GooglePlaces {

	public static GooglePlacesResponse getPlaces(double latitude, double longitude, int radius) throws Exception {
		// Coordinates use Java's default double text: latitude 52.5 and longitude 13.4 give
		// location=52.5,13.4. The radius is passed unchanged. The body is decoded as UTF-8 before
		// parsing.
		return new GooglePlacesResponse(new String(get(url("place/nearbysearch/json?location=" + latitude + ","
				+ longitude + "&radius=" + radius)), "UTF-8"));
	}

	public static GooglePlaceDetailResponse getDetails(String reference) throws Exception {
		// URL-encoded so that characters such as + or / in the reference survive the query string.
		return new GooglePlaceDetailResponse(new String(get(url("place/details/json?reference="
				+ URLEncoder.encode(reference, "UTF-8"))), "UTF-8"));
	}

	/**
	 * Returns "name;address" of the place, or the reference itself when the place is unknown.
	 */
	public static String getAddressByReference(String reference) throws IOException {
		try {
			GooglePlaceDetailResponse resp = getDetails(reference);
			if (resp.getResult() == null)
				return reference;
			// A missing name or address shows as the text null, since the getters return null and
			// concatenation prints it, e.g. "Cafe;null".
			return resp.getResult().getName() + ";" + resp.getResult().getFormatted_address();
		} catch (IOException e) {
			// Rethrown as is so that the next catch does not wrap it again.
			throw e;
		} catch (Exception e) {
			// Anything else, such as a JSONException from parsing, is wrapped so that callers only
			// handle IOException.
			throw new IOException(e);
		}
	}

	public static String getLocationBitmapUrl(String location, int width, int height) {
		// The location is inserted unescaped and used for both center and marker. For example,
		// "52.5,13.4" at 300x200 gives
		// staticmap?center=52.5,13.4&zoom=15&size=300x200&markers=52.5,13.4 followed by the key.
		return url("staticmap?center=" + location + "&zoom=15&size=" + width + "x" + height + "&markers=" + location);
	}

	/**
	 * The map picture around the location; the URL it came from goes to url.
	 */
	public static Bitmap getLocationBitmap(SCStringLocation location, int width, int height, Out<String> url) throws IOException {
		String u = getLocationBitmapUrl(location.getLatitude() + "," + location.getLongitude(), width, height);
		// Set before the download, so the caller has the URL even when get() throws.
		Out.set(url, u);
		byte[] data = get(u);
		// decodeByteArray returns null when the bytes are not a decodable image.
		return BitmapFactory.decodeByteArray(data, 0, data.length);
	}

	private static String url(String path) {
		// The base URL and the key both come from resources through the SDK context. The path must
		// already carry a query, because the key is appended with &.
		return C2CallSdk.context().getString(R.string.sc_google_maps_api_url) + path + "&key="
				+ C2CallSdk.context().getString(R.string.sc_google_maps_api_key);
	}

	private static byte[] get(String url) throws IOException {
		HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
		try {
			// Any status other than 200 becomes an IOException naming the code and the URL.
			if (con.getResponseCode() != HttpURLConnection.HTTP_OK)
				throw new IOException("HTTP " + con.getResponseCode() + " for " + url);
			InputStream in = con.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			// read returns -1 at end of stream; the loop also stops on 0, which a blocking read
			// into a non-empty buffer does not return.
			for (int n; (n = in.read(buf)) > 0; )
				out.write(buf, 0, n);
			return out.toByteArray();
		} finally {
			// Runs on every path, including the error one.
			con.disconnect();
		}
	}
}
