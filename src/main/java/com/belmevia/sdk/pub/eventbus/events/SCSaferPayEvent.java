/*
 * Holds a payment amount and a URL, always with the APP source. Both values can be set later
 * through setters, and the no-argument constructor leaves them null.
 */
package com.belmevia.sdk.pub.eventbus.events;

import com.belmevia.sdk.pub.c2callclient.events.SCEventSource;
import com.belmevia.sdk.pub.common.SCMoneyAmount;

import java.net.MalformedURLException;
import java.net.URL;

public class SCSaferPayEvent extends SCBaseEvent {
	private SCMoneyAmount _payment;
	private URL _url;

	public SCMoneyAmount getPayment() {
		return _payment;
	}

	public URL getURL() {
		return _url;
	}

	public void setPayment(SCMoneyAmount payment) {
		_payment = payment;
	}

	public void setUrl(URL url) {
		_url = url;
	}

	public SCSaferPayEvent() {
		super(SCEventSource.APP);
	}

	public SCSaferPayEvent(SCMoneyAmount payment, URL url) {
		// Delegating to this() sets the APP source before the setters run.
		this();
		setPayment(payment);
		setUrl(url);
	}

	public SCSaferPayEvent(SCMoneyAmount payment, String url) throws MalformedURLException {
		// Parsing happens before delegation, so a malformed string throws MalformedURLException
		// and no event is created.
		this(payment, new URL(url));
	}

}
