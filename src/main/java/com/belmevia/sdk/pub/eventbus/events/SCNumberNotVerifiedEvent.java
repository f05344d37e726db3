package com.belmevia.sdk.pub.eventbus.events;

import com.belmevia.sdk.pub.core.SCNumberVerificationHandler;

/**
 * An action needed a number of the user's own that is missing.
 */
public class SCNumberNotVerifiedEvent extends SCSingleValueEvent<SCNumberVerificationHandler.VerifyFlag> {
	public SCNumberNotVerifiedEvent(SCNumberVerificationHandler.VerifyFlag value) {
		super(value);
	}
}
