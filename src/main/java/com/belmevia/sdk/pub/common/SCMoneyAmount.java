/*
 * Represents money as an integer amount, a currency and a scale factor, exposed through the
 * MoneyAmount Binder stub. The shown value is the amount times the scale factor, formatted with a
 * DecimalFormat pattern. The pattern comes from a string resource, or "#0.00" when that resource
 * is empty. toString puts the currency name after the number. toCompactString uses the currency
 * symbol instead, after the number for Euro and before it for any other currency.
 */
package com.belmevia.sdk.pub.common;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.R;
import com.belmevia.sdk.lib.common.aidl.MoneyAmount;
import com.belmevia.sdk.lib.util.device.StringUtil2;
import com.belmevia.sdk.pub.util.SCResourceUtil;

import java.text.DecimalFormat;

public class SCMoneyAmount extends MoneyAmount.Stub {
	
	private int _amount;
	private SCCurrency _currency;
	/**
	 * Stays at 1.0 when the (int, currency) constructor is used, so the stored amount is shown
	 * unscaled.
	 */
	private double _scaleFactor = 1.0d;
	private static final String __decimalPattern = "#0.00";
	
	public static final double DEFAULT_SCALE_FACTOR = 0.0001;
	
	public static String getDecimalPattern() {
		String pattern = SCResourceUtil.getString(R.string.sc_default_credit_decimal_pattern);
		
		if(StringUtil2.isEmpty(pattern)) {
			pattern = __decimalPattern;
		}
		return pattern;
	}
	
	
	public int getAmount() {
		return _amount;
	}
	
	public String getAmountString() {
		return getAmountString(getDecimalPattern());
	}
	
	public SCCurrency getCurrency() {
		return _currency;
	}
	
	public double getScaleFactor() {
		return _scaleFactor;
	}

	/**
	 * Amount 12345 with scale factor 0.0001 gives 1.2345, which the default pattern shows as
	 * "1.23".
	 */
	public double getScaledAmount() {
		return _amount * _scaleFactor;
	}

	public void setAmount(int amount) {
		_amount = amount;
	}

	public void setCurrency(SCCurrency currency) {
		_currency = currency;
	}

	public void setScaleFactor(double scaleFactor) {
		_scaleFactor = scaleFactor;
	}

	public String toCompactString() {
		return toCompactString(getDecimalPattern());
	}
	
	public String toString(String pattern) {
		// Calls toString on the currency, so a currency must be set before this runs.
		return getAmountString(pattern) + " " + _currency.toString();
	}

	public String getAmountString(String pattern) {
		DecimalFormat formatter = new DecimalFormat(pattern);
		return formatter.format(_amount * _scaleFactor);

	}

	public String toCompactString(String pattern) {
		String formatted;
		// A switch on a null currency throws, so formatting needs a currency to be set first.
		switch (_currency) {
		case Euro:
			formatted = getAmountString(pattern) + " " + _currency.toSymbol();	
			break;
		default:
			formatted = _currency.toSymbol() + " " + getAmountString(pattern);
			break;
			
		}
		return formatted;
	}
	
	@Override
	public String toString() {
		return toString(getDecimalPattern());
	}
	
	
	public SCMoneyAmount(int amount, double scaleFactor, SCCurrency currency){ 
		setCurrency(currency);
		setAmount(amount);
		setScaleFactor(scaleFactor);
		Ln.d("fc_tmp", "SCMoneyAmount.<init>2() - amount: %d, currency: %s, scaleFactor: %f", _amount, _currency, _scaleFactor);
	}	
	
	public SCMoneyAmount(double amount, int fractionDigits, double scaleFactor, SCCurrency currency){ 
		// Converts a decimal amount to integer units by shifting it fractionDigits places and
		// rounding; 12.34 with 2 digits becomes 1234.
		int amountInted = (int) Math.round(amount * Math.pow(10, fractionDigits)); 
		setCurrency(currency);
		setAmount(amountInted);
		setScaleFactor(scaleFactor);
		Ln.d("fc_tmp", "SCMoneyAmount.<init>3() - amount: %d, currency: %s, scaleFactor: %f", _amount, _currency, _scaleFactor);
	}	
	
	
	public SCMoneyAmount(int amount, SCCurrency currency){ 
		setCurrency(currency);
		setAmount(amount);
		Ln.d("fc_tmp", "SCMoneyAmount.<init>4() - amount: %d, currency: %s, scaleFactor: %f", _amount, _currency, _scaleFactor);
	}
	
	/**
	 * Takes the currency and scale factor from another amount, so the new sum uses the same unit.
	 */
	public SCMoneyAmount(int amount, SCMoneyAmount type){ 
		_amount = amount;
		_currency = type._currency;
		_scaleFactor = type._scaleFactor;
		Ln.d("fc_tmp", "SCMoneyAmount.<init>1() - amount: %d, currency: %s, scaleFactor: %f", _amount, _currency, _scaleFactor);
	}
	
}
