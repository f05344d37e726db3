/*
 * Intent and Bundle helpers: passing an object through an Intent by its registry UUID, checking
 * whether any activity can handle an Intent, and rendering a Bundle as text.
 */
package com.belmevia.sdk.lib.util.device;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;

import com.belmevia.sdk.lib.util.pool.ObjectRegistry;

import java.util.List;
import java.util.UUID;

public class IntentUtil3 {
	/**
	 * The object itself never enters the Intent. ObjectRegistry.register returns a UUID whose two
	 * 64-bit halves are stored as long extras, together with a true flag, so the receiver has to
	 * rebuild the UUID from both halves and look it up in ObjectRegistry.
	 */
	public static UUID putUuidExtra(Intent intent, Object object) {
		UUID uuid = ObjectRegistry.register(object);
		intent.putExtra("com.belmevia.app.android.friendcaller.dataLeastSigBits", uuid.getLeastSignificantBits());
		intent.putExtra("com.belmevia.app.android.friendcaller.dataMostSigBits", uuid.getMostSignificantBits());
		intent.putExtra("com.belmevia.app.android.friendcaller.dataNonParcelabel", true);		
		return uuid;
	}
	
	public static boolean isIntentResolvable(Context context, Intent intent) {
		PackageManager manager = context.getPackageManager();
		// Flags 0 means no MATCH_DEFAULT_ONLY filtering, so activities without the DEFAULT
		// category also count as resolving the Intent.
		List<ResolveInfo> infos = manager.queryIntentActivities(intent, 0);
		return infos.size() > 0;
	}
	
	/**
	 * A null Bundle gives "". Otherwise the result has one "key : value" line per key in keySet
	 * order, and a null value is printed as "null".
	 */
	public static String bundleToString(Bundle bundle) {
		if(bundle == null)
			return "";
		
		StringBuilder sb = new StringBuilder();
		
		for(String key : bundle.keySet()) {
			Object value = bundle.get(key);
			sb.append(key).append(" : ").append(value).append("\n");
		}
		
		return sb.toString();
		
	}
}
