/*
 * Both helpers prefer the fragment over the activity. A non-null fragment supplies the host
 * activity and starts the request, so the result goes back to that fragment. When both are null,
 * getContext returns null and startActivityForResult does nothing.
 */
package com.belmevia.sdk.pub.activities.resulthandlers;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;

public class SCBaseResultHandler {
	
	protected static Activity getContext(Activity activity, Fragment fragment) {
		
		if(fragment != null){
			return fragment.getActivity();
		}
		else if(activity != null){
			return activity;
		}
		return null;
	}
	
	protected static void startActivityForResult(Activity activity, Fragment fragment, Intent intent, int requestCode){
		if(fragment != null){
			fragment.startActivityForResult(intent, requestCode);
		}
		else if(activity != null){
			activity.startActivityForResult(intent, requestCode);
		}
	}	

}
