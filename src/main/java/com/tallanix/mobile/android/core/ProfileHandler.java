/*
 * Tracks which currency the app should use and pushes it to the SDK billing manager. Once
 * subscribe registers the singleton on the SDK event bus, a profile update derives a default
 * currency from the user's own number. A credit update with a positive balance records the
 * currency the account actually holds, and getCurrency prefers that one.
 */
package com.tallanix.mobile.android.core;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.pub.billing.util.SCBillingManager;
import com.belmevia.sdk.pub.common.SCCurrency;
import com.belmevia.sdk.pub.eventbus.SCEventCallback;
import com.belmevia.sdk.pub.eventbus.events.SCCreditUpdateEvent;
import com.belmevia.sdk.pub.eventbus.events.SCProfileUpdateEvent;
import com.belmevia.sdk.pub.facade.SCCoreFacade;
import com.tallanix.mobile.android.util.Str;

public class ProfileHandler {

	private static ProfileHandler __instance = new ProfileHandler();

	public static ProfileHandler instance() {
		return __instance;
	}

	/**
	 * Stays GBP until a profile update with a non-empty own number replaces it.
	 */
	private SCCurrency _defaultCurrency = SCCurrency.GBP;
	/**
	 * Stays null until a credit event with a positive amount arrives; a later zero or negative
	 * balance leaves the last value in place.
	 */
	private SCCurrency _actualCurrency = null;

	//----------------------------------------------------------------------
	private ProfileHandler() {}

	//----------------------------------------------------------------------
	public void subscribe() {
		SCCoreFacade.instance().subscribe(this);
	}

	public void unsubscribe() {
		SCCoreFacade.instance().unsubscribe(this);
	}

	//----------------------------------------------------------------------
	// SDK events
	//----------------------------------------------------------------------

	@SCEventCallback(isSticky = true)
	private void onEvent(final SCProfileUpdateEvent evt) {
		Ln.d("c2app", "ProfileHandler.onEvent() - evt: %s", evt);
		if(evt == null)
			return;
		this.updateCurrency(evt);
		// Repeated here because updateCurrency returns early when the value or number is missing,
		// and the billing manager must still receive the current choice.
		SCBillingManager.instance().setCurrency(this.getCurrency());
	}

	@SCEventCallback(isSticky = true)
	private void onEvent(final SCCreditUpdateEvent evt) {
		Ln.d("c2app", "ProfileHandler.onEvent() - evt: %s", evt);
		if( evt.getValue().getMoneyAmount().getAmount() > 0 )
			_actualCurrency = evt.getValue().getCurrency();
	}

	//----------------------------------------------------------------------
	private void updateCurrency(final SCProfileUpdateEvent evt) {
		if(evt.getValue() == null) {
			Ln.w("c2app", "* * * Warning: ProfileHandler.updateCurrency() - event value is null");
			return;
		}

		String number = evt.getValue().getOwnNumber();
		Ln.d("c2app", "ProfileHandler.updateCurrency() - number: %s", number);
		if(Str.isEmpty(number)) {
			Ln.w("c2app", "* * * Warning: ProfileHandler.updateCurrency() - profile's number is empty");
			return;
		}

		// A number matching none of the table's prefixes falls back to Dollar.
		_defaultCurrency = CountryToCurrency.instance().get(number);
		Ln.d("c2app", "ProfileHandler.updateCurrency() - number: %s -> %s", number, _defaultCurrency);
		SCBillingManager.instance().setCurrency(this.getCurrency());
		SCCoreFacade.instance().setDefaultCurrency(_defaultCurrency);
		SCCoreFacade.instance().updateCredit();

	}

	public SCCurrency getCurrency() {
		Ln.d("c2app", "ProfileHandler.getCurrency()");
		SCCurrency c = _actualCurrency;
		// Example: with default GBP, a credit event in euros with amount 5 gives Euro. If every
		// credit event so far had amount 0, the default GBP is returned.
		if(c == null)
			c = _defaultCurrency;
		Ln.d("c2app", "ProfileHandler.getCurrency() - default: %s, actual: %s -> %s", _defaultCurrency, _actualCurrency, c);
		return c;
	}
}
