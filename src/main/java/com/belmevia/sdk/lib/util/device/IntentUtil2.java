/*
 * Launches activities by class, or opens URLs through ACTION_VIEW intents. The shorter
 * startActivity overloads forward to the full one with no new task and no extra flags.
 */
package com.belmevia.sdk.lib.util.device;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.net.URL;

public class IntentUtil2 {
	
	public static void startActivity(Context context, Class<?> cls){
		startActivity(context, cls, null);
	}
	
	public static void startActivity(Context context, Class<?> cls, Object extra){		
		startActivity(context, cls, false, extra);	
	}

	public static void startActivity(Context context, Class<?> cls, boolean newTask, Object extra, int... flags){
		Intent intent = new Intent(context, cls);
		// setFlags replaces any existing flags with NEW_TASK. The caller's flags are added
		// afterwards with addFlags, so they are kept on top of it.
		if(newTask){
			intent.setAction(Intent.ACTION_VIEW);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);		
		}
		if (extra != null){		
			IntentUtil3.putUuidExtra(intent, extra);
		}
		
		for(int flag : flags) {
			intent.addFlags(flag);
		}
		
		context.startActivity(intent);	
	}	
		
	public static void openUrl(Context context, URL url){
		openUrl(context, url.toString());		
	}

	public static void openUrl(Context context, String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW);				
		// NEW_TASK lets this start an activity from a context that is not an Activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setData(Uri.parse(url));	
		context.startActivity(intent);
	}

	
}
