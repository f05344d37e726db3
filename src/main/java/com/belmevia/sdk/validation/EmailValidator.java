package com.belmevia.sdk.validation;

import com.belmevia.sdk.lib.util.ArgumentUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EmailValidator extends AbstractValidator {
	private static final EmailValidator empty = new EmailValidator("");
	private static final Pattern emailPattern = Pattern.compile(".+\\@.+\\..+", Pattern.CASE_INSENSITIVE);
	
	public EmailValidator(String value) {
		super(value);
	}

	@Override
	protected ValidationState evaluate(Object... args) {
		String email = (String)args[0];
		Matcher m = emailPattern.matcher(email); 
        return ValidationState.fromBoolean(m.find());
	}

	@Override
	protected boolean acceptsArgs(Object... args) {
		return ArgumentUtil.isSingleInstanceOf(String.class, args);
	}
}
