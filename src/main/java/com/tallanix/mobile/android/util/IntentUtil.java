/*
 * Helpers to check whether any activity can handle an intent, to wrap one intent inside another as
 * an extra, and to dump an intent and its extras as text.
 */
package com.tallanix.mobile.android.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;

import java.util.List;

public class IntentUtil {
	public static boolean isIntentAvailable(final Context ctx, final Intent intent) {
		final PackageManager mgr = ctx.getPackageManager();
		// Flags 0 means no extra match filtering.
		List<ResolveInfo> list = mgr.queryIntentActivities(intent, 0);
		return list.size() > 0; 
	}
	
	public static Intent createForwardIntent(final Context context, final Class cls, final Intent forward_data) {
		final Intent forward_intent = new Intent(context, cls);
		if(forward_data != null)
			forward_intent.putExtra("extra_data_forward_bundle", forward_data);
		return forward_intent;
	}
	
	public static String toString(final Intent intent) {
		if(intent == null)
			return null;
		final StringBuilder builder = new StringBuilder();
		builder.append(intent.toString());
		final Bundle b = intent.getExtras();
		// With no extras, only Intent.toString() is returned.
		if(b == null)
			return builder.toString();
		builder.append("\n\t");
		// Appends one "key : value" line per extra, in the Bundle's key order.
		for(String k : b.keySet()) {
			final Object v = b.get(k);
			builder.append(k);
			builder.append(" : ");
			builder.append(v);
			builder.append("\n");
		}
		return builder.toString();
	}
}
