/*
 * Maps a Credit XML element whose values are all attributes, and converts it into the SDK's
 * SCCredit type through toSCCredit.
 */
package com.belmevia.sdk.pub.client;

import com.belmevia.lib.xml.StringExtra;
import com.belmevia.sdk.lib.util.Xml;
import com.belmevia.sdk.pub.common.SCCredit;
import com.belmevia.sdk.pub.common.SCCurrency;
import com.belmevia.sdk.pub.common.SCMoneyAmount;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(name = "Credit", strict = false)
public class CreditResponse {
	
	@Attribute(name = "Credits", required = false)
	private int _credits;
	
	@Attribute(name = "Currency", required = false)
	private String _currency;

	@Attribute(name = "CreditType", required = false)
	private String _creditType;

	@Attribute(name = "VAT", required = false)
	private boolean _vat;
	
	/**
	 * Null or empty text returns null instead of attempting a parse.
	 */
	public static CreditResponse create(String value) {
		if(StringExtra.isNullOrEmpty(value)) return null;
		
		return Xml.read(CreditResponse.class, value);
	}

	public String getCreditType() {
		return _creditType;
	}

	public int getCredits() {
		return _credits;
	}

	public String getCurrency() {
		return _currency;
	}

	public boolean isVat() {
		return _vat;
	}

	public void setCreditType(String creditType) {
		this._creditType = creditType;
	}

	public void setCredits(int credit) {
		this._credits = credit;
	}

	public void setCurrency(String currency) {
		this._currency = currency;
	}

	public void setVat(boolean vat) {
		this._vat = vat;
	}
	/**
	 * The currency text goes through SCCurrency.create, and the integer credits are passed with
	 * the factor 0.0001 into SCMoneyAmount; the VAT flag is carried over as is, while CreditType
	 * plays no part.
	 */
	public SCCredit toSCCredit() {
		SCCurrency currency = SCCurrency.create(this._currency);
		SCMoneyAmount amount = new SCMoneyAmount(this._credits, 0.0001, currency);
		return new SCCredit(amount, this._vat);
	}
	
	@Override
	public String toString() {
		return "CreditResponse{" +
				"_credits=" + _credits +
				", _currency='" + _currency + '\'' +
				", _creditType='" + _creditType + '\'' +
				", _vat=" + _vat +
				'}';
	}

	/**
	 * toString gives a readable field dump, while this gives the XML form produced by Xml.write.
	 */
	public String toXml() {
		return Xml.write(this);
	}
}
