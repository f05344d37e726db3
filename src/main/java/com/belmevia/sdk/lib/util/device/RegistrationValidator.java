package com.belmevia.sdk.lib.util.device;

import com.belmevia.sdk.pub.common.SCRegistrationData;
import com.belmevia.sdk.pub.util.Validate;

/** Checks registration data before it goes to the server: throws IllegalArgumentException when it has neither number and PIN nor an email. */
public class RegistrationValidator {

	public static void validate(SCRegistrationData rd) {
		Validate.notNull(rd, "registration data must not be null");
		if (!rd.isNumberRegistration())
			Validate.notEmpty(rd.getEmail(), "a registration without phone number and PIN needs an email");
	}
}
