/*
 * Models the states a call passes through, marks each as ending the call or not, and renders each
 * state as a localized label from the SDK's Android resources.
 */
package com.belmevia.sdk.pub.common;

import android.content.res.Resources;

import com.belmevia.sdk.R;
import com.belmevia.sdk.pub.core.C2CallSdk;

public enum SCCallStatus {

	None(false)
	, Dialing(false)
	, Ringing(false)
	, Connected(false)
	, Decline(true)
	, Hungup(true)
	, Busy(true)
	, PaymentRequired(true)
	, TemporaryUnavailable(true)
	, Error(true)
	
	;
	/**
	 * True for Decline, Hungup, Busy, PaymentRequired, TemporaryUnavailable and Error, and false
	 * for None through Connected.
	 */
	private boolean _isTerminationStatus;
	
	private SCCallStatus(boolean isTerminationStatus){
		this._isTerminationStatus = isTerminationStatus;
	}
	
	public boolean isTerminationStatus(){
		return _isTerminationStatus;
	}
	
	@Override
	public String toString() {

		// Runs on every call, including for None, so the SDK singleton's context must be available
		// before any status is turned into text.
		Resources r = C2CallSdk.instance().getContext().getResources();
		
		switch(this){
			// Only None reaches this branch, and it gets a fixed English string rather than a
			// resource.
			default:
				return "Calling";
				
			case Dialing:
				return r.getString(R.string.sc_callbar_status_dialing);
				
			case Ringing:
				return r.getString(R.string.sc_callbar_status_ringing);

			case Connected:
				return r.getString(R.string.sc_calbar_status_connected);

			case Decline:
				return r.getString(R.string.sc_callbar_status_decline);
				
			case Hungup:
				return r.getString(R.string.sc_callbar_status_hungup);
				
			case Busy:
				return r.getString(R.string.sc_calbar_status_busy);
				
			case PaymentRequired:
				return r.getString(R.string.sc_callbar_status_payment_required);
				
			case TemporaryUnavailable:
				return r.getString(R.string.sc_callbar_status_unavailable);
				
			case Error:
				return r.getString(R.string.sc_calbar_status_error);
		}
	}
}
