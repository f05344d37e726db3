package com.belmevia.sdk.pub.gui.contactdetail.decorator;

/**
 * One value for each phone number type of a contact.
 */
public class NumberStruct<T> {
	public final T work;
	public final T mobile;
	public final T home;
	public final T other;

	public NumberStruct(T work, T mobile, T home, T other) {
		this.work = work;
		this.mobile = mobile;
		this.home = home;
		this.other = other;
	}
}
