/*
 * Reports an online status change as a numeric status type plus a Properties map of details,
 * always from the app. The static factories build the common cases by putting a status value under
 * the STATUS key with type 0; both type and details can be replaced later.
 */
package com.belmevia.sdk.pub.c2callclient.events;

import java.util.Properties;

public class NotifyStatusChangeEvent extends SCEvent {
	public static String KEY_STATUS= "STATUS";
	public static String STATUS_OFFLINE= "OFFLINE";
	public static String STATUS_ONLINE= "ONLINE";

	private int _statusType;
	private Properties _details;
	
	public NotifyStatusChangeEvent(int statusType,  Properties details) {
		super(C2CallEventType.NotifyStatusChanged, SCEventSource.APP);
		_statusType = statusType;
		_details = details;		
	}
	
	/**
	 * Produces details with one entry, STATUS=OFFLINE, and status type 0; createOnlineEvent
	 * differs only in the ONLINE value.
	 */
	public static NotifyStatusChangeEvent createOfflineEvent()
	{
		Properties p = new Properties();
		p.setProperty(KEY_STATUS, STATUS_OFFLINE);
		return new NotifyStatusChangeEvent(0, p);
	}
	
	public static NotifyStatusChangeEvent createOnlineEvent()
	{
		Properties p = new Properties();
		p.setProperty(KEY_STATUS, STATUS_ONLINE);
		return new NotifyStatusChangeEvent(0, p);
	}
	public Properties getDetails() {
		return _details;
	}

	public int getStatusType() {
		return _statusType;
	}

	public void setDetails(Properties details) {
		_details = details;
	}

	public void setStatusType(int statusType) {
		_statusType = statusType;
	}

}
