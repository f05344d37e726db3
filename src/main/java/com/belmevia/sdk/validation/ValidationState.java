/*
 * Three outcomes. fromBoolean only ever yields Valid or Invalid, never Idle.
 */
package com.belmevia.sdk.validation;

public enum ValidationState{
	Valid,
	Invalid,
	Idle;

	public static ValidationState fromBoolean(boolean valid){
		return valid ? Valid : Invalid;
	}
}
