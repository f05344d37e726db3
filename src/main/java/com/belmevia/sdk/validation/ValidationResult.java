/*
 * Pairs a ValidationState with an optional message. isValid and isInvalid both return false for
 * Idle, so code that tests only one of them treats Idle like the other outcome.
 */
package com.belmevia.sdk.validation;

public class ValidationResult {
	/**
	 * Shared instances whose message is null.
	 */
	public static ValidationResult valid = new ValidationResult(true);
	public static ValidationResult invalid = new ValidationResult(false);
	
	private String message = null;
    private ValidationState state;

	public ValidationResult(boolean valid) {
		this(valid, null);
	}
	
	public String getMessage(){
		return this.message;
	}
	
	
	public boolean isInvalid(){
		return this.state == ValidationState.Invalid;
	}
	
	public boolean isValid(){
		return this.state == ValidationState.Valid;
	}

	public ValidationResult(boolean valid, String message){
		this(valid ? ValidationState.Valid : ValidationState.Invalid, message);
	}
	
	public ValidationResult(ValidationState state, String message) {
		this.state = state;
		this.message = message;
	}
}
