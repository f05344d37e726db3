/*
 * Builds the Bundles used for feed posts and reads string fields from JSON replies. Every bundle
 * builder here ends in getFeedBundle, and the invite and call-me variants fill most fields from
 * string resources.
 */
package com.belmevia.sdk.thirdparty.fbconnect;

import android.content.Context;
import android.os.Bundle;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.R;
import com.belmevia.sdk.lib.util.device.MapsUtil;
import com.belmevia.sdk.pub.richmessage.places.GooglePlaces;

import org.json.JSONException;
import org.json.JSONObject;

public class FBExtra {

	/**
	 * Returns null both for a null object and for a missing or non-string field, because the
	 * JSONException is caught.
	 */
	public static String getField(JSONObject json, String name) {

		if (json == null)
			return null;

		String ret = null;
		try {
			ret = json.getString(name);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return ret;

	}

	public static String getId(JSONObject json) {
		return getField(json, "id");
	}

	public static String getName(JSONObject json) {
		return getField(json, "name");
	}

	/**
	 * Produces a bundle holding only the message entry, because every other field is passed as
	 * null.
	 */
	public static Bundle getMessageBundle(Context context, String msg) {
		return getFeedBundle(context, null, null, msg, null, null, null);

	}

	/**
	 * The picture comes from GooglePlaces for the given size and the link comes from MapsUtil,
	 * both built from the same loc.
	 */
	public static Bundle getLocationBundle(Context context, String msg, String loc, int w, int h) {
		String pictureUrl = GooglePlaces.getLocationBitmapUrl(loc, w, h);
		String linkUrl = MapsUtil.buildMapsUrl(loc);

		Ln.d("fc_fb", "FbExtra.getLocationBundle() - %s / %s", pictureUrl, linkUrl);
		return getFeedBundle(context, null, null, msg, null, linkUrl, pictureUrl);

	}

	/**
	 * Uses the resource default text as the message.
	 */
	public static Bundle getDefaultInviteBundle(Context context) {

		return getDefaultInviteBundle(context, context.getString(R.string.sc_fb_invite_default_text));
	}
	
	public static Bundle getDefaultInviteBundle(Context context, String msg) {

		return getFeedBundle(context
				, context.getString(R.string.sc_fb_invite_label_name)
				, context.getString(R.string.sc_fb_invite_label_caption)
				, msg
				, context.getString(R.string.sc_fb_invite_description)
				, context.getString(R.string.sc_fb_invite_link_url)
				, context.getString(R.string.sc_fb_invite_picture_url)
				);
	}

	public static Bundle getDefaultShareCallMeBundle(Context context, String msg) {
		return getDefaultShareCallMeBundle(context, context.getString(R.string.sc_share_fb_callme_text), msg);
	}
	
	/**
	 * Arguments go in by position: text becomes the message, an empty string the description, msg
	 * the link, and the picture comes from a resource.
	 */
	public static Bundle getDefaultShareCallMeBundle(Context context, String text, String msg) {
		return getFeedBundle(context
				, context.getString(R.string.sc_share_fb_callme_name)
				, context.getString(R.string.sc_share_fb_calme_caption)
				, text
				,""
				, msg
				, context.getString(R.string.sc_share_fb_callme_picture_url)
				);
		
	}
	
	/**
	 * Null values are skipped, but an empty string is still added, so the call-me bundle carries
	 * an empty description entry.
	 */
	public static Bundle getFeedBundle(Context context, String name, String caption, String message, String description, String link, String image) {
		Bundle params = new Bundle();

		if (name != null)
			params.putString("name", name);
		if (caption != null)
			params.putString("caption", caption);
		if (message != null)
			params.putString("message", message);
		if (description != null)
			params.putString("decription", description);
		if (link != null)
			params.putString("link", link);
		if (image != null)
			params.putString("picture", image);

		return params;
	}
}
