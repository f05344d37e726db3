/*
 * Process-wide switch for whether ads may be shown. Once turned off, it turns itself back on five
 * minutes after the last disable.
 */
package com.belmevia.sdk.ads.provider.base;

public class AdAvailability {
	private static AdAvailability instance = new AdAvailability();
	private boolean available = true;
	private long disabledAt = 0; 
	
	public static AdAvailability getInstance() {
		return instance;
	}
	
	public boolean isAvailable() {
		
		// ads become available again five minutes after being disabled
		if(System.currentTimeMillis() > disabledAt + 300000L) {
			// disabledAt starts at 0, so before any disable this is always true; after a disable
			// at time t it reopens at any check later than t + 300000 ms.
			available = true;
		}
		return available;
	}
	
	public boolean isBlocked() {
		return false;
	}
	
	public void setAvailable(boolean available) {
		this.available = available;
		if(!available) {
			// Only disabling records a timestamp, so each disable restarts the five-minute wait.
			this.disabledAt = System.currentTimeMillis();
		}
	}
	
}
