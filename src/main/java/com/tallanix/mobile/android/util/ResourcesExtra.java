/*
 * Builds date and time formatters from pattern strings in the app's resources, and looks up view
 * ids by name in the app's package. When a pattern resource is empty, each formatter falls back to
 * the default SimpleDateFormat for the default locale.
 */
package com.tallanix.mobile.android.util;

import android.content.res.Resources;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.lib.xml.StringExtra;
import com.belmevia.sdk.pub.core.C2CallSdk;
import com.tallanix.mobile.android.R;

import java.text.SimpleDateFormat;

public class ResourcesExtra {
	
	/**
	 * Returns the standard date format object defined by resource.
	 * Key: sc_date_pattern_full
	 */
	public static SimpleDateFormat getStdDateFormat(final Resources res) {
		// A new formatter is created on every call, so callers never share one SimpleDateFormat,
		// which is not thread-safe.
		String pattern = res.getString(R.string.sc_date_pattern_full);
		if(StringExtra.isNullOrEmpty(pattern)) {
			// The no-argument constructor uses the default pattern and symbols of the default
			// locale.
			return new SimpleDateFormat();
		}
		return new SimpleDateFormat(pattern);
	}

	public static SimpleDateFormat getStdTimeFormatWithoutDate(final Resources res) {
		String pattern = res.getString(R.string.sc_date_pattern_without_date);
		if(StringExtra.isNullOrEmpty(pattern)) {
			return new SimpleDateFormat();
		}
		return new SimpleDateFormat(pattern);
	}

    public static SimpleDateFormat getStdTimeFormatShort(final Resources res) {
        String pattern = res.getString(R.string.sc_date_pattern_short_time);
        if(StringExtra.isNullOrEmpty(pattern)) {
            return new SimpleDateFormat();
        }
        return new SimpleDateFormat(pattern);
    }

    public static SimpleDateFormat getStdDateWithoutTimeFormat(final Resources res) {
		String pattern = res.getString(R.string.sc_date_pattern_without_time);
		if(StringExtra.isNullOrEmpty(pattern)) {
			return new SimpleDateFormat();
		}
		return new SimpleDateFormat(pattern);
	}


	/**
	 * Looks up an "id" resource by name in the running app's package. getIdentifier returns 0 when
	 * the name is unknown, so callers must treat 0 as not found. The log prints the id in hex.
	 */
	public static int getId(final String name) {
		String pak = C2CallSdk.instance().getContext().getPackageName();
		int r = C2CallSdk.instance().getContext().getResources().getIdentifier(name, "id", pak);
		Ln.d("fc_tmp", "getId() - package: %s :: %s / 0x%s", pak, name, Integer.toString(r, 16));
		return r;	
	}
	
}
