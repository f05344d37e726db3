/*
 * Billing record read from and written to XML through the Simple XML annotations and the Xml
 * helper. Each value is an optional attribute of a Billing element. toMoneyAmount turns the
 * charges into a whole count of 0.0001 units paired with a currency built from the currency
 * string.
 */
package com.belmevia.sdk.pub.common;

import com.belmevia.sdk.lib.util.Xml;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * Because strict is false, unknown attributes are ignored, and a missing attribute leaves its
 * field at the Java default: null, 0 or 0.0.
 */
@Root(name = "Billing", strict = false)
public class SCBilling {
	@Attribute(name = "Currency", required = false)
	private String _currency;
	
	@Attribute(name = "Costs", required = false)
	private double _costs;
	
	@Attribute(name = "Charges", required = false)
	private double _charges;
	
	@Attribute(name = "Interval", required = false)
	private int _interval;
	
	@Attribute(name = "IntervalUnit", required = false)
	private String _intervalUnit;
	
	public String getCurrency() {
		return this._currency;
	}
	
	public double getCosts() {
		return this._costs;
	}
	
	public double getCharges() {
		return this._charges;
	}
	
	public int getInterval() {
		return this._interval;
	}
	
	public String getIntervalUnit() {
		return this._intervalUnit;
	}

	public void setCurrency(String currency) {
		this._currency = currency;
	}

	public void setCosts(double costs) {
		this._costs = costs;
	}

	public void setCharges(double charges) {
		this._charges = charges;
	}

	public void setInterval(int interval) {
		this._interval = interval;
	}

	public void setIntervalUnit(String intervalUnit) {
		this._intervalUnit = intervalUnit;
	}
	
	/**
	 * Divides charges by the 0.0001 unit and casts, which keeps only the integer part. For
	 * example, charges 2.5 give a quotient near 25000, so any fraction of a unit is dropped rather
	 * than rounded. Costs are not used here.
	 */
	public SCMoneyAmount toMoneyAmount() {
		double value = _charges / 0.0001;
		int amount = (int)value;
		SCCurrency currency = SCCurrency.create(this._currency);
		return new SCMoneyAmount(amount, 0.0001, currency);
	}

	/**
	 * Parses the string with the annotations above, so every field is optional.
	 */
	public static SCBilling fromXml(String s) {
		return Xml.read(SCBilling.class, s);
	}
	
	public String toXml() {
		return Xml.write(this);
	}

	@Override
	public String toString() {
		final StringBuffer sb = new StringBuffer("SCBilling{");
		sb.append("_currency='").append(_currency).append('\'');
		sb.append(", _costs=").append(_costs);
		sb.append(", _charges=").append(_charges);
		sb.append(", _interval=").append(_interval);
		sb.append(", _intervalUnit='").append(_intervalUnit).append('\'');
		sb.append('}');
		return sb.toString();
	}
}
