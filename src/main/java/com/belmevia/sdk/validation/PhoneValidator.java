/*
 * Converts a single string to E164 using the given country code. It passes only when the converted
 * number is non-empty and longer than three characters, so a four-character result passes and a
 * three-character one fails.
 */
package com.belmevia.sdk.validation;

import com.belmevia.sdk.lib.util.ArgumentUtil;
import com.belmevia.sdk.lib.util.device.StringUtil2;
import com.belmevia.sdk.phone.NumberFormat2;
import com.belmevia.sdk.phone.PhoneNumberConverter;

public class PhoneValidator extends AbstractValidator {

    /**
     * Built once in the constructor, so the country code stays fixed for this validator's
     * lifetime.
     */
    PhoneNumberConverter phoneParser;

    public PhoneValidator(String value, String countryCode) {
        super(value);
        phoneParser = new PhoneNumberConverter(NumberFormat2.E164, countryCode);
    }

    @Override
    protected ValidationState evaluate(Object... args) {
        String number = (String)args[0];
        number = phoneParser.convert(number);
        return ValidationState.fromBoolean(!StringUtil2.isEmpty(number) && number.length() > 3 );
    }

    @Override
    protected boolean acceptsArgs(Object... args) {
        return ArgumentUtil.isSingleInstanceOf(String.class, args);
    }
}
