/*
 * Passes a single string only when StringExtra.isNullOrEmpty reports false for it.
 */
package com.belmevia.sdk.validation;

import com.belmevia.lib.xml.StringExtra;
import com.belmevia.sdk.lib.util.ArgumentUtil;

public class NotEmptyValidator extends AbstractValidator {

	public NotEmptyValidator(String value) {
		super(value);
	}

	
	@Override
	protected ValidationState evaluate(Object... args) {
		String s = (String)args[0];
		return ValidationState.fromBoolean(!StringExtra.isNullOrEmpty(s));
	}

	@Override
	protected boolean acceptsArgs(Object... args) {
		return ArgumentUtil.isSingleInstanceOf(String.class, args);
	}
}
