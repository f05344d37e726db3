/*
 * Carries an integer status as a SIP extension header named X-OnlineStatus. The value can come
 * from an int, an Integer or a decimal string, and getValue renders it back as decimal text. No
 * range check is made, so any integer is kept, not only the OS_ codes.
 */
package com.telnevex.sip.header;

import java.text.ParseException;

import javax.sip.header.ExtensionHeader;

public class SIPOnlineStatus implements ExtensionHeader {

	private static final long serialVersionUID = 24568200309L;

	public static final String NAME = "X-OnlineStatus";

	public static final int OS_OFFLINE = 0;
	public static final int OS_ONLINE = 1;
	public static final int OS_FORWARDED = 2;
	public static final int OS_INVISIBLE = 3;
	public static final int OS_AWAY = 4;
	public static final int OS_BUSY = 5;
	public static final int OS_CALLME = 6;
	public static final int OS_ONLINEVIDEO = 7;
	public static final int OS_PUSHCALL = 9;

	private Integer onlineStatus;

	/**
	 * Default ctor
	 */
	public SIPOnlineStatus() {
		super();
	}

	public SIPOnlineStatus(int onlineStatus) {
		super();
		this.setOnlineStatus(onlineStatus);
	}

	public SIPOnlineStatus(Integer onlineStatus) {
		super();
		this.setOnlineStatus(onlineStatus);
	}

	public SIPOnlineStatus(String onlineStatus) throws ParseException {
		super();
		this.setValue(onlineStatus);
	}

	/*
	 * @see ExtensionHeader#getValue()
	 */
	@Override
	public String getValue() {
		// Null when built with the default constructor or given a null Integer.
		return this.onlineStatus != null ? this.onlineStatus.toString() : null;
	}

	/*
	 * @see ExtensionHeader#setValue(java.lang.String)
	 */
	@Override
	public void setValue(String value) throws ParseException {
		// Parsed by new Integer, so a null or non-numeric string throws NumberFormatException; for
		// example "5" stores 5, which equals OS_BUSY.
		this.onlineStatus = new Integer(value);
	}

	public Integer getOnlineStatus() {
		return onlineStatus;
	}

	public void setOnlineStatus(int onlineStatus) {
		Integer myInt = new Integer(onlineStatus);
		this.onlineStatus = myInt.intValue();
	}

	public void setOnlineStatus(Integer onlineStatus) {
		this.onlineStatus = onlineStatus;
	}

	/*
	 * @see HeaderInterface#clone()
	 */
	@Override
	public Object clone() {
		// Overload resolution picks the Integer constructor, so an unset null status stays null in
		// the copy.
		return new SIPOnlineStatus(this.onlineStatus);
	}

	/*
	 * @see HeaderInterface#getName()
	 */
	@Override
	public String getName() {
		return NAME;
	}

}
