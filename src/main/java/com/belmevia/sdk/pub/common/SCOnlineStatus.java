/*
 * Lists presence states, each with an integer code, and create(int) maps codes back to states. The
 * enum also offers availability predicates and localized labels read from the SDK's string
 * resources.
 */
package com.belmevia.sdk.pub.common;

import android.content.res.Resources;

import com.belmevia.sdk.R;
import com.belmevia.sdk.pub.core.C2CallSdk;

public enum SCOnlineStatus {
	
    None(-1),
	Offline(0),
	Online(1),
	Forward(2),
	Invisible(3),
	Away(4),
	Busy(5),
	ActiveGroup(6),
	OnlineVideo(7),
	Push(8)
	;
	
	private int _value = -1;
	
	private SCOnlineStatus(int value) {
		_value = value;
	}
	
	public boolean isAvailable() {
		// Online, OnlineVideo, ActiveGroup and Forward count as available; Busy, Away, Invisible
		// and Push do not.
		return (this == Online || this == OnlineVideo || this == ActiveGroup || this == OnlineVideo || this == Forward);
	}
	
	/**
	 * Every state except Offline counts as online, including None and Busy.
	 */
	public boolean isOnline() {
		return this != SCOnlineStatus.Offline;
	}

	public boolean isNotImplementedYet() {
		return (this == Away || this == Invisible);
	}
	
	public int value() {
		return _value;
	}
	
	@Override
	public String toString() {
		// Needs C2CallSdk.instance() to supply a context, because the labels come from its
		// resources.
		final Resources r = C2CallSdk.instance().getContext().getResources();
		switch(this) {
			case Offline:
				return r.getString(R.string.sc_online_status_offline);
			case Online:
				return r.getString(R.string.sc_online_status_online);
			case Forward:
				return r.getString(R.string.sc_online_status_forward);
			case Invisible:
				return r.getString(R.string.sc_online_status_invisible);
			case Away:
				return r.getString(R.string.sc_online_status_away);
			case Busy:
				return r.getString(R.string.sc_online_status_busy);
			case ActiveGroup:
				return r.getString(R.string.sc_online_status_active_group);
			case OnlineVideo:
				return r.getString(R.string.sc_online_status_online_video);
			case Push:
				return r.getString(R.string.sc_online_status_push);
		}
		
		// Reached only for None, which has no label.
		return null;
	}

	public static SCOnlineStatus create(int value) {
		switch(value) {
		case 0:
			return Offline;
		case 1:
			return Online;
		case 2:
			return Forward;
		case 3:
			return Invisible;
		case 4:
			return Away;
		case 5:
			return Busy;
		case 6:
			return ActiveGroup;
		case 7:
			return OnlineVideo;
		case 8:
			return Push;
		// Code 9 has no constant of its own and maps to Online; any other unmatched code,
		// including -1, gives None.
		case 9:
			return Online;
		}
		return None;
	}

	public static SCOnlineStatus create(boolean isOnline) {
		return isOnline ? Online : Offline;
	}

	public static SCOnlineStatus defaultStatus() {
		return Offline;
	}

}
