package com.belmevia.sdk.pub.eventbus.events;

import com.belmevia.sdk.pub.billing.util.Purchase;

/**
 * A purchase finished; success is false when it failed or could not be completed.
 */
public class SCPurchaseEvent extends SCSingleValueEvent<Purchase> {
	private final boolean _success;

	public SCPurchaseEvent(Purchase purchase, boolean success) {
		super(purchase);
		_success = success;
	}

	public boolean isSuccess() {
		return _success;
	}
}
