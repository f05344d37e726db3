package com.belmevia.sdk.pub.c2callclient.events;

import com.belmevia.sdk.pub.common.SCMoneyAmount;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * An event that carries a payment amount and the URL to be used for the
 * payment.
 */
public class PaymentEvent extends SCEvent {
	private SCMoneyAmount _payment;
	private URL _url;

	/**
	 * Payment and URL stay null until the setters are called.
	 */
	public PaymentEvent() {
		super(C2CallEventType.Payment, SCEventSource.APP);
	}

	public PaymentEvent(SCMoneyAmount payment, URL url) {
		this();
		setPayment(payment);
		setUrl(url);
	}

	public PaymentEvent(SCMoneyAmount payment, String urlString)
			throws MalformedURLException {
		// The string is parsed first, so a malformed one throws MalformedURLException and no event
		// is returned.
		this(payment, new URL(urlString));
	}

	/** Gets the amount to be paid */
	public SCMoneyAmount getPayment() {
		return _payment;
	}

	/** Gets the Url to be used for payment */
	public URL getURL() {
		return _url;
	}

	public void setPayment(SCMoneyAmount payment) {
		_payment = payment;
	}

	public void setUrl(URL url) {
		_url = url;
	}
}
