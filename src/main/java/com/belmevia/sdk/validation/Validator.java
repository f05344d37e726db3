/*
 * validate checks the given arguments and returns a result. getResult returns a stored result,
 * which AbstractValidator replaces on each validate.
 */
package com.belmevia.sdk.validation;

public interface Validator {
	public ValidationResult validate(Object ... args);
	public ValidationResult getResult();
	
}
