/*
 * Decides whether this device needs push registration and starts it through C2CallGCMRegistrar and
 * GCMServerUtilities. One eager singleton checks device support once, when the class loads.
 * registerAsync compares the current sender id and primary affiliate API key with the values
 * stored in GlobalPrefs on the last call, then stores the current values. It then does one of
 * three things: registers with GCM, does nothing, or sends the existing registration id to the
 * server on an AsyncTask. unregisterAsync removes the registration from GCM and from the server,
 * also off the calling thread.
 */
package com.belmevia.sdk.thirdparty.gcm;

import android.content.Context;
import android.os.AsyncTask;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.R;
import com.belmevia.sdk.affiliate.AffiliateManager;
import com.belmevia.sdk.lib.util.device.StringUtil2;
import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.prefs.GlobalPrefs;

/**
 * GCM helper for the C2Call SDK.
 */
public class GcmManager {

	/**
	 * Read from the string resource once, when the class is initialized, so a resource change
	 * needs a new process to take effect here.
	 */
	public static final String SENDER_ID = C2CallSdk.context().getString(R.string.sc_google_api_project_id);
	
	/**
	 * Eager instance, so the constructor's device check runs as part of class initialization
	 * rather than on first use.
	 */
	private static final GcmManager __instance = new GcmManager();
	
	
	/**
	 * Starts true and is cleared only when checkDevice throws UnsupportedOperationException in the
	 * constructor.
	 */
	private boolean _isAvailable = true;

	private GcmManager(){
		try{
			C2CallGCMRegistrar.checkDevice(C2CallSdk.instance().getContext());
		} catch(UnsupportedOperationException e){
			_isAvailable = false;
		}
	}
	
	public static GcmManager instance(){
		return __instance;
	}
	
	public boolean isAvailable(){
		return _isAvailable;
	}
	
	/**
	 * Hides a secret value for logging; only shows whether it is set.
	 */
	private static String maskSecret(String value){
		// Keeps API keys out of the log while still showing whether each value is null.
		return value == null ? null : "****";
	}
	
	/**
	 * Checks if the GCM stuff (api key and project id) has changed 
	 */
	private boolean hasGcmSetupChanged(Context context){
		// An exception anywhere, including a missing primary entry, returns true, which makes
		// registerAsync do a full GCM registration. For example, on a first run nothing is stored
		// yet, so a non-empty sender id differs from the stored one and the result is true.
		try {

			String cur_project_id = SENDER_ID;
			String cur_api_key = AffiliateManager.getInstance().getPrimaryEntry().getGcmApiKey();

			String last_project_id = GlobalPrefs.getInstance().getString("sc_google_project_id", null);
			String last_api_key = GlobalPrefs.getInstance().getString("sc_gcm_api_key", null);

			boolean has_changed = !StringUtil2.nullToEmpty(cur_project_id).equals(StringUtil2.nullToEmpty(last_project_id)) || 
					!StringUtil2.nullToEmpty(cur_api_key).equals(StringUtil2.nullToEmpty(last_api_key));

			Ln.d("fc_gcm", "GcmManager.hasGcmSetupChanged() - \n\tcurrent projectid: %s\n\tlast projectid: %s\n\tcurrent gcm apikey: %s\n\t last gcm apikey: %s\n\t==> has changed: %b", cur_project_id, last_project_id, maskSecret(cur_api_key), maskSecret(last_api_key), has_changed);
			return has_changed;
		} catch (Exception e){
			e.printStackTrace();
			return true;
		}
	}
	
	/**
	 * Writes under the same two keys that hasGcmSetupChanged reads. A failure is swallowed and
	 * leaves the old values, so the next call may report a change again.
	 */
	private void saveGcmSetup(){
		try {

			String cur_api_key = AffiliateManager.getInstance().getPrimaryEntry().getGcmApiKey();
			GlobalPrefs.getInstance().putString("sc_google_project_id", SENDER_ID);
			GlobalPrefs.getInstance().putString("sc_gcm_api_key", cur_api_key);

		} catch (Exception e){
			e.printStackTrace();
		}
	}
	

	/**
	 * Returns false only when the device check throws. Otherwise it returns true before any
	 * registration has finished, so true does not mean the device is registered.
	 */
	public synchronized boolean registerAsync(final Context context){
		
		// Despite its name, this holds the sender id, and it is what gets passed to GCM
		// registration.
		String api_key = SENDER_ID;

		try {
			Ln.e("fc_gcm", "GcmManager.register() : " + api_key);
			//Make sure that the device supports GCM
			C2CallGCMRegistrar.checkDevice(context);
		} catch (Exception e){
			Ln.e("fc_gcm", "* * * Warning: GcmManager.register() - GCM not available for this device?");
			return false;
		}
		
		//Make sure the manifest was properly set
		C2CallGCMRegistrar.checkManifest(context);


		//Get GCM registration id
		final String regId = C2CallGCMRegistrar.getRegistrationId(context);
		
		// Must run before saveGcmSetup; if the order were reversed, the comparison would always
		// see the values just saved and never detect a change.
		boolean has_gcm_setup_changed = hasGcmSetupChanged(context);
		
		//save the current setup.
		saveGcmSetup();

		// An empty stored id or a changed sender id or API key forces a fresh GCM registration;
		// otherwise only the server side is checked.
		if (regId.equals("") || has_gcm_setup_changed){
			//Register with GCM.
			Ln.e("fc_gcm", "GcmManager.register() - no existing regId found / or setup changed -> register to GCM with API key: %s", api_key);
			C2CallGCMRegistrar.register(context, api_key);

		} else {
			//Device is already registered on GCM, check server.
			if (C2CallGCMRegistrar.isRegisteredOnServer(context)) {

				//Skips registration.
				Ln.e("fc_gcm", "GcmManager.register() - Device is already registered on server - id: %s", regId);

			} else {

				//Try to register again, but not in the UI thread.
				AsyncTask<Void, Void, Void> mRegisterTask = new AsyncTask<Void, Void, Void>() {

					@Override
					protected Void doInBackground(Void... params) {
						try {
							Ln.e("fc_gcm", "GcmManager.register() - registering on FriendCallerServer...");

							// Runs on the AsyncTask worker thread; regId is the value captured
							// before the task was created.
							boolean registered = GCMServerUtilities.register(context, regId);
							Ln.e("fc_gcm", "GcmManager.register() - registering on FriendCallerServer... - done. Success: %b", registered);
						} catch (Exception e){
							e.printStackTrace();
						}
						return null;
					}

					@Override
					protected void onPostExecute(Void result) {
					}

				};
				// The parameters are unused; doInBackground ignores them.
				mRegisterTask.execute(null, null, null);

			}

		}
		return true;
	}

	/**
	 * Catches and prints every exception, so callers get no signal of failure. When no
	 * registration id is stored, only a log line is written.
	 */
	public synchronized void unregisterAsync(final Context context){

		try {
			
			// Captured before the task runs, so the server unregister uses this id even after the
			// GCM unregister call has run.
			final String regId = C2CallGCMRegistrar.getRegistrationId(context);

			if (regId.equals("")) {
				//Device is not registered on GCM
				Ln.d("fc_gcm", "GcmManager.unregisterAsync() - no existing regId found -> register to GCM");

			} else {
				//Try to unregister per AsyncTask.
				AsyncTask<Void, Void, Void> mUnregisterTask = new AsyncTask<Void, Void, Void>() {

					@Override
					protected Void doInBackground(Void... params) {

						try {
							
							Ln.d("fc_gcm", "GcmManager.unregisterAsync() - registering on C2Call Server...");

							//Try to unregister from GCM.
							C2CallGCMRegistrar.unregister(context);
							
							//Try to unregister from C2Callserver
							GCMServerUtilities.unregister(context, regId);
						} catch (Exception e){
							e.printStackTrace();
						}
						return null;
					}

					@Override
					protected void onPostExecute(Void result) {
					}

				};
				mUnregisterTask.execute(null, null, null);
			}

		} catch (Exception e){
			e.printStackTrace();
		}


	}


}
