package com.belmevia.sdk.lib.util.device;

import android.content.Context;
import android.content.res.Resources;

import com.belmevia.sdk.pub.core.C2CallSdk;

import java.text.DateFormat;

/** Looks resources up by name in the application's package. */
public class ResourceUtils {

	public static int getResourceIdentifier(String name, String type) {
		Context context = C2CallSdk.context();
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	/** The id of a view or menu item; 0 when there is none. */
	public static int getResourceId(String name) {
		return getResourceIdentifier(name, "id");
	}

	/** "android.resource://" URI of a raw resource; null when there is none. */
	public static String getRawResourceUri(String name) {
		int id = getResourceIdentifier(name, "raw");
		return id == 0 ? null : "android.resource://" + C2CallSdk.context().getPackageName() + "/" + id;
	}

	public static DateFormat createDateFormat(Resources resources) {
		return DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, resources.getConfiguration().locale);
	}
}
