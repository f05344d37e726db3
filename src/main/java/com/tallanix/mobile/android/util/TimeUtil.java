/*
 * Turns timestamps into localized "time ago" texts and whole-day differences.
 */
package com.tallanix.mobile.android.util;

import android.content.Context;

import com.tallanix.mobile.android.R;

public class TimeUtil {
	public static String getTimeAgoString(Context ctx, long timestamp) {
		// Integer division truncates each unit, so 90 minutes gives hours = 1 and reads as one
		// hour. Under a minute, or a future timestamp, falls through to the "moments" text.
		long mins = (System.currentTimeMillis() - timestamp) / 1000 / 60;
		long hours = mins / 60;
		long days = hours / 24;

        if(days > 0) {
        	return ctx.getResources().getQuantityString(
        			R.plurals.sw_time_ago_days,
        			ResourceUtil.toQuantity(days), days);
        }
        else if(hours > 0) {
        	return ctx.getResources().getQuantityString(
        			R.plurals.sw_time_ago_hours,
        			ResourceUtil.toQuantity(hours), hours);
        }
        else if(mins > 0) {
        	return ctx.getResources().getQuantityString(
        			R.plurals.sw_time_ago_minutes,
        			ResourceUtil.toQuantity(mins), mins);
        }
        return ctx.getString(R.string.sw_time_ago_moments);
	}
	
	public static long getDiffInDays(long timstampOld, long timestampNew) {
		// Adds 1 so a same-day span counts as one day; 36 hours gives 1 + 1 = 2.
		return (timestampNew - timstampOld) / (1000 * 60 * 60 * 24) + 1;
	}
}
