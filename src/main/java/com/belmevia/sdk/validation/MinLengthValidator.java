/*
 * Checks one string against a minimum length, optionally trimming it first. With minLength 3 and
 * trimming on, " ab " becomes "ab" and fails; without trimming it has length 4 and passes.
 */
package com.belmevia.sdk.validation;

import com.belmevia.sdk.lib.util.ArgumentUtil;

public class MinLengthValidator extends AbstractValidator {
	private int minLength;
	private boolean trimInput = false;
	
	public MinLengthValidator(String value, int minLength, boolean trim) {
		super(value);
		this.minLength = minLength;
		this.trimInput = trim;
	}

	@Override
	protected ValidationState evaluate(Object... args) {
		String s = (String)args[0];
		if(trimInput){
			s = s.trim();
		};
		return ValidationState.fromBoolean(s.length() >= minLength);
	}

	@Override
	protected boolean acceptsArgs(Object... args) {
		return ArgumentUtil.isSingleInstanceOf(String.class, args);
	}
}
