/*
 * Base for validators. validate checks the argument shape with acceptsArgs and throws
 * IllegalArgumentException on a mismatch. Otherwise it wraps the state from evaluate in a result
 * whose message is the constructor's value, and keeps that result for getResult.
 */
package com.belmevia.sdk.validation;

public abstract class AbstractValidator implements Validator{
	private String value = null;
	private ValidationResult result;

	public AbstractValidator(String value){
		this.value = value;
	}

	@Override
	public final ValidationResult validate(Object... args) {
		if(!this.acceptsArgs(args)){
			throw new IllegalArgumentException();
		}
		ValidationState state = evaluate(args);
		result = new ValidationResult(state, getValue());

		return result;
	}
	
	protected abstract boolean acceptsArgs(Object ... args);
	protected abstract ValidationState evaluate(Object ... args);

	public final String getValue(){
		return value;
	}
	
	@Override
	public ValidationResult getResult(){
		return result;
	}
	
	
}
