package com.belmevia.sdk.pub.core;

import com.belmevia.sdk.pub.common.SCProfile;
import com.belmevia.sdk.pub.eventbus.events.SCNumberNotVerifiedEvent;
import com.belmevia.sdk.thirdparty.eventbus.EventBus;

/**
 * Calls and SMS to phone numbers need a number of the user's own (a verified number or a DID
 * number); calls between users (VOIP) need none.
 */
public class SCNumberVerificationHandler {

	public enum VerifyFlag {
		SMS, CALL, VOIP
	}

	private static final SCNumberVerificationHandler __instance = new SCNumberVerificationHandler();

	public static SCNumberVerificationHandler instance() {
		return __instance;
	}

	/**
	 * A failed check posts SCNumberNotVerifiedEvent with the flag.
	 */
	public boolean checkVerification(VerifyFlag flag) {
		if (flag == VerifyFlag.VOIP)
			return true;
		SCProfile profile = SCProfileHandler.instance().getProfile();
		if (profile != null && (!profile.getVerifiedNumbers().isEmpty() || profile.hasDidNumber()))
			return true;
		EventBus.getDefault().post(new SCNumberNotVerifiedEvent(flag));
		return false;
	}
}
