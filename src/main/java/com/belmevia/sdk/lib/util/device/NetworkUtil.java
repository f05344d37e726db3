/*
 * Answers connectivity questions from ConnectivityManager and WifiManager, and can try to bring
 * Wi-Fi back. isConnected and isWifiConnected fall back to ConnectivityReceiver's own flag when
 * the system reports no connection. recoverWifi combines the Wi-Fi checks, a reconnect request and
 * a wait for the second lock of TransferLocks to become true. Most methods turn exceptions into a
 * false, null or INVALID result instead of throwing.
 */
package com.belmevia.sdk.lib.util.device;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.pub.broadcast.ConnectivityReceiver;
import com.belmevia.sdk.service.mediator.TransferLocks;

public class NetworkUtil {

	public static boolean isSameNetwork(Context context, NetworkInfo netInfo){
		if(netInfo == null){
			return false;
		}
		ConnectivityManager conn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo aktiveNet = conn.getActiveNetworkInfo();		
		if(aktiveNet == null){
			return false;
		}
		// Both type and subtype must match, so two mobile networks with different subtypes count
		// as different.
		if(netInfo.getType() == aktiveNet.getType())
			if(netInfo.getSubtype() == aktiveNet.getSubtype()){
				return true;
			}							
		return false;
	}
	
	public static String getWifiSsid(Context context) {
		try {
			WifiInfo connectionInfo = ((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo();
			if (connectionInfo != null)
				return connectionInfo.getSSID();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	public static SupplicantState getWifiState(Context context) {
		try {
			WifiInfo connectionInfo = ((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo();
			// Missing connection info is reported as INVALID, the same value returned when the
			// call throws.
			if (connectionInfo == null)
				return SupplicantState.INVALID;
			return connectionInfo.getSupplicantState();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return SupplicantState.INVALID;
		
	}	
	
	public static boolean isConnected(Context context) {
		try{
			// A null context is answered with true, so it is treated as connected rather than as
			// lost.
			if(context == null) {
				Ln.d("fc_session", "isConnected: context == null, assuming connected...");
				return true;
			}
			ConnectivityManager conn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo netInfo = conn.getActiveNetworkInfo();
			boolean isConnected = ((netInfo != null) && (netInfo.isConnected()));
			
			// A negative system answer can be overridden by ConnectivityReceiver's state when that
			// receiver exists; a positive answer is never overridden.
			if(!isConnected && ConnectivityReceiver.instance() != null) {
				isConnected = ConnectivityReceiver.instance().isConnected();	
				Ln.d("fc_session", "isConnected - Overwrite from ConnectivityReceiver: %b", isConnected);
			}
			Ln.d("fc_session", "isConnected: %b", isConnected);
			return isConnected;
		} catch(Exception e) {
			Ln.e("fc_session", "Error: isConnected -  " + e.getMessage());
			return false;
		}
	}
	
	public static boolean isWifiConnected(Context context){
		try{
			ConnectivityManager connManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo netInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			boolean isWifiOn = false;
			if(netInfo != null && netInfo.isConnected()){
				isWifiOn = true;
			}
			
			Ln.d("fc_session", "isWifiConnected: %b", isWifiOn);
			// The fallback takes ConnectivityReceiver's isConnected() value as it is, the same
			// value that isConnected uses.
			if(!isWifiOn && ConnectivityReceiver.instance() != null) {
				isWifiOn = ConnectivityReceiver.instance().isConnected();	
				Ln.d("fc_session", "isConnected - Overwrite from ConnectivityReceiver: %b", isWifiOn);
			}			
		
			return isWifiOn;
		}catch(Exception ex){
			ex.printStackTrace();
			return false;
		}
	}
	
	public static boolean isWifiEnabled(Context context){
		final WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		return wifi.isWifiEnabled();
	}
	
	public static boolean reconnectWifi(Context context) {
		try{
			final WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			return wifi.reconnect();
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return false;
	}
	

	public static boolean recoverWifi(Context context) {
		
		try{
			WakeLockManager.getInstance().acquireWifiLock();
			WakeLockManager.getInstance().acquirePartialWakeLock(120000L);
			SupplicantState state = getWifiState(context);
			boolean isConnected = isWifiConnected(context);
			Ln.d("fc_c2dm", "\tWIFI: %s / %s", state, isConnected);
			// Wi-Fi that is already connected returns true at once, without a reconnect.
			if(!isConnected) {
				boolean isWifiOn = isWifiEnabled(context);
				Ln.d("fc_c2dm", "\tWIFI: reconnecting... - isWifiEnabled: %b", isWifiOn);
				// With Wi-Fi switched off no reconnect is tried and the result is false.
				if(!isWifiOn)
					return false;
				// The lock is reset to false before the reconnect request, so a true left over
				// from earlier cannot end the wait below at once.
				TransferLocks.getInstance().getSecondLock().setValue(false);
				boolean bRet = reconnectWifi(context);
				Ln.d("fc_c2dm", "\tWIFI: reconnecting... - done. Result: %b", bRet);
				if(bRet) {
					Ln.d("fc_c2dm", "\tWIFI: waiting for status change....");
					// If the lock does not turn true within the 35000 limit passed here, recovery
					// counts as failed.
					if(!TransferLocks.getInstance().getSecondLock().waitUntilTrue(35000L)) {
						Ln.e("fc_c2dm", "\tWIFI: Failed - Status change receiver was not called"); 
						return false;
					}
					Thread.sleep(1000);
					Ln.d("fc_c2dm", "\tWIFI: waiting for status change.... - done");
				}
			}			
			return true;
		}catch(Exception ex){
			ex.printStackTrace();
			return false;
		}
		
	}
	
	/** Returns the active network info */
	public static NetworkInfo getActiveNetworkInfo(Context context){
		final ConnectivityManager conn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return conn.getActiveNetworkInfo();
	}


}
