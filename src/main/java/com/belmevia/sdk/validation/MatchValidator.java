/*
 * Passes two strings only when both are non-null, non-empty and exactly equal. ("ab","ab") passes,
 * while ("","") and ("ab","aB") fail.
 */
package com.belmevia.sdk.validation;

import com.belmevia.sdk.lib.util.ArgumentUtil;

public class MatchValidator extends AbstractValidator {

	public MatchValidator(String value) {
		super(value);
	}

	@Override
	protected boolean acceptsArgs(Object... args) {
		return ArgumentUtil.isPairInstanceOf(String.class, String.class, args);
	}

	@Override
	protected ValidationState evaluate(Object... args) {
		String s1 = (String)args[0];
		String s2 = (String)args[1];
		boolean valid = (s1 != null) && (s2 != null) && (s1.length() > 0) && (s2.length() > 0) && (s1.equals(s2)); 
		return ValidationState.fromBoolean(valid);
	}
}
