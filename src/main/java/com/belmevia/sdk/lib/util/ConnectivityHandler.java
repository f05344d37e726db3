/*
 * Keeps one process-wide connectivity status and passes each real change on to registered
 * listeners, the service mediator and the event bus. start() derives Online or Offline from the
 * network type saved under sc_connected_network, seeding that preference from the active network
 * when it is missing, and forwards the result only while sc_connection_dirty (default true) is
 * set. notifyConnectivityChanged drops its very first call, then drops calls that repeat the
 * stored status unless the dirty flag is set. reset() sets the stored status to None so the next
 * notification counts as a change.
 */
package com.belmevia.sdk.lib.util;

import android.net.NetworkInfo;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.lib.util.device.NetworkUtil;
import com.belmevia.sdk.pub.common.SCConnectivityStatus;
import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.pub.core.IConnectivityListener;
import com.belmevia.sdk.pub.eventbus.events.SCConnectivityChangeEvent;
import com.belmevia.sdk.prefs.GlobalPrefs;
import com.belmevia.sdk.service.mediator.C2CallServiceMediator;
import com.belmevia.sdk.thirdparty.eventbus.EventBus;

import java.util.HashSet;
import java.util.Set;

public class ConnectivityHandler {
	// ================================================================================================
	// Private static member vars
	// ================================================================================================
	private static ConnectivityHandler instance = new ConnectivityHandler();

	// ================================================================================================
	// Private member vars
	// ================================================================================================
	private final Set<IConnectivityListener> listeners;
	/**
	 * Last forwarded status; starts as Online and is compared with each incoming status to
	 * suppress repeats.
	 */
	private SCConnectivityStatus status;
	/**
	 * Cleared by the first notifyConnectivityChanged call and never set back, so reset() does not
	 * re-arm it.
	 */
	private boolean ignoreFirst = true;
	
	// ================================================================================================
	// Construction
	// ================================================================================================

	private ConnectivityHandler() {
		listeners = new HashSet<IConnectivityListener>();
		status = SCConnectivityStatus.Online;
		Ln.d("fc_onlinestatus", "Init ConnectivityHandler ");
	}
	
	// ================================================================================================
	// Public static methods
	// ================================================================================================
	public static ConnectivityHandler getInstance() {
		return instance;
	}

	public void reset(){
		Ln.d("fc_onlinestatus", "ConnectivityHandler.reset()");
		status = SCConnectivityStatus.None;
	}
	
	public void start() {
		NetworkInfo ni = null;
		// -1 means no network type has been saved yet.
		int network = GlobalPrefs.getInstance().getInt("sc_connected_network", -1);
		
		{ 
			// If the device has an active network but nothing is saved, its type is saved now, so
			// the status below becomes Online.
			ni = NetworkUtil.getActiveNetworkInfo(C2CallSdk.instance().getContext());
			
			if (ni != null && network < 0) {
				Ln.i("fc_onlinestatus", "* * * Warning - ConnectivityHandler.start() - device seems to be connected, but there is no connection saved in GlobalPrefs -> do that now!");
				GlobalPrefs.getInstance().putInt("sc_connected_network", ni.getType());						
			}
		}
		
		boolean dirty = GlobalPrefs.getInstance().getBoolean("sc_connection_dirty", true);
		// Re-read so a value just written is used. Example: an active network with nothing saved
		// stores its type (>= 0), giving Online; no active network and nothing saved keeps -1,
		// giving Offline.
		network = GlobalPrefs.getInstance().getInt("sc_connected_network", -1);
		// This local shadows the field; the field changes only inside notifyConnectivityChanged.
		SCConnectivityStatus status = network >= 0 ? SCConnectivityStatus.Online : SCConnectivityStatus.Offline;
		
		
		Ln.d("fc_onlinestatus", "ConnectivityHandler.start() - network: %d, dirty: %b, status: %s, lastStatus: %s", 
				network, dirty, status, this.status);
		
		// With the flag false, start() sends nothing and the previous status stays.
		if (dirty) {
			notifyConnectivityChanged(status, ni);
		}
	}
	
	public void stop(){
		Ln.d("fc_onlinestatus", "ConnectivityHandler.stop() ");
	}
	
	/**
	 * Synchronized so the compare-and-store of this.status and the ignoreFirst switch act as one
	 * step across threads.
	 */
	public synchronized void notifyConnectivityChanged(SCConnectivityStatus status, final NetworkInfo networkInfo) {
		
		boolean dirty = GlobalPrefs.getInstance().getBoolean("sc_connection_dirty", true);

		Ln.d("fc_onlinestatus", "ConnectivityHandler.notifyConnectivityChanged() - %s / %s (dirty=%b), network info: %s", status, this.status, dirty, networkInfo);		
		
		// The first call of the process is dropped whatever its status, and the stored status is
		// forced to Online. A later Online call without the dirty flag is then dropped as well.
		if(ignoreFirst) {
			ignoreFirst = false;
			this.status = SCConnectivityStatus.Online;	// initial status is online
			Ln.d("fc_onlinestatus", "First connectivity notification -> this must be ignored");
			return;
		}
		
		// Example: stored Online, incoming Online, dirty false gives ignored; the same call with
		// dirty true is forwarded again.
		if(this.status == status && !dirty) {
			Ln.d("fc_onlinestatus", "Nothing changed -> ignore");
			return;
		}
		
		this.status = status;

		// Each listener runs on its own new thread, so a slow listener does not hold this lock,
		// and listeners run in no fixed order.
		for(IConnectivityListener l :listeners){
			new ConnectivityNotifier(l, status).start();
		}
		
		// Going offline also marks the mediator as logged out, if the mediator exists yet.
		if(status == SCConnectivityStatus.Offline){
			if(C2CallServiceMediator.getInstance() != null)
				C2CallServiceMediator.getInstance().setLoggedIn(false);
		}

		// Posted sticky so subscribers that register later still receive the latest status.
		EventBus.getDefault().postSticky(new SCConnectivityChangeEvent(status, networkInfo));
	}

	// ================================================================================================
	// Private Types
	// ================================================================================================
	private class ConnectivityNotifier extends Thread {
		
		private final IConnectivityListener listener;
		private final SCConnectivityStatus status;
		
		public ConnectivityNotifier(IConnectivityListener listener, SCConnectivityStatus status){
			this.listener = listener;
			this.status = status;
		}
		
		@Override
		public void run() {
			// A listener's exception is only printed and ends just that notifier thread.
			try {
				listener.onConnectivityChanged(status);					
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}
}
