/*
 * Callbacks mirroring the Activity lifecycle, each given the Activity concerned; onCreate also
 * receives its saved-state Bundle.
 */
package com.belmevia.sdk.pub.core;

import android.app.Activity;
import android.os.Bundle;

public interface IActivityStateObserver {

	void onCreate(Activity activity, Bundle savedInstanceState);

	void onStart(Activity activity);

	void onResume(Activity activity);
	
	void onPause(Activity activity);
	
	void onStop(Activity activity);
	
	void onDestroy(Activity activity);

}
