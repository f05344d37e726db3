/*
 * Builds a SimpleDateFormat from a pattern held in a string resource; an empty resource string
 * falls back to the default pattern and locale of the no-argument constructor.
 */
package com.belmevia.sdk.lib.util.device;

import android.content.Context;

import java.text.SimpleDateFormat;

public class DateFormatUtil {

	public static SimpleDateFormat	createDateFormat(Context this_C, int resId) {
		String pattern = this_C.getString(resId);
		return StringUtil2.isEmpty(pattern)
				? new SimpleDateFormat()
				: new SimpleDateFormat(pattern);
	}
	
}
