/*
 * Maps the attributes of a Customer XML element describing one DID record, with ids, country, area
 * code, dates, status and SIP URI, and is Serializable. The PriceModel attribute holds nested XML
 * text that getPriceModel parses on demand into SCDidPricingTable.PriceModel.
 */
package com.belmevia.sdk.pub.client;

import android.text.Html;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.lib.util.Xml;
import com.belmevia.sdk.lib.util.device.StringUtil2;

import java.io.Serializable;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(name = "Customer", strict=false)
public class SCDidInfo implements Serializable {

	@Attribute(name="C2UserID", required = false)
	public String userid;

	@Attribute(name="DID_ID", required = false)
	public String didId;

	@Attribute(name="OrderReference", required = false)
	public String orderReference;

	@Attribute(name="DID_E164", required = false)
	public String didE164;

	@Attribute(name="DID", required = false)
	public String did;

	@Attribute(name="Country", required = false)
	public String country;

	@Attribute(name="CountryISOCode", required = false)
	public String countryIso2;

	/**
	 * countryCode and areaCode are ints, so a missing attribute leaves 0.
	 */
	@Attribute(name="CountryCode", required = false)
	public int countryCode;

	@Attribute(name="AreaCode", required = false)
	public int areaCode;

	/**
	 * Kept as raw text; it is parsed only when getPriceModel is called.
	 */
	@Attribute(name="PriceModel", required = false)
	public String rawPriceModel;

	@Attribute(name="Provider", required = false)
	public String provider;

	@Attribute(name="DIDActivationDate", required = false)
	public String activationDate;

	@Attribute(name="DIDFreeTrialExpiryDate", required = false)
	public String freeExpiryDate;

	@Attribute(name="DIDExpiryDate", required = false)
	public String expiryDate;

	@Attribute(name="Didnum", required = false)
	public int didnum;

	@Attribute(name="DIDSubscriptionStatus", required = false)
	public String subscriptionStatus;

	@Attribute(name="SIPUri", required = false)
	public String sipUri;

	public static SCDidInfo create(String value) {
		return Xml.read(SCDidInfo.class, value);
	}

	/**
	 * Returns null for empty text or when unescaping or parsing throws; the exception is printed
	 * and swallowed. Text with &quot entities is first unescaped with Html.fromHtml so the quoted
	 * attribute values become real quotes before the XML parse.
	 */
	public SCDidPricingTable.PriceModel getPriceModel() {
		if(StringUtil2.isEmpty(rawPriceModel))
			return null;

		try {
			// Only text containing "&quot" is unescaped through Html.fromHtml; anything else is
			// parsed as it stands.
			String xml = rawPriceModel.contains("&quot") ? Html.fromHtml(rawPriceModel).toString() : rawPriceModel;
			Ln.d("fc_tmp", "SCDidInfo.getPriceModel() - \n\traw: %s\n\txml: %s", rawPriceModel, xml);
			return  SCDidPricingTable.PriceModel.create(xml);
		} catch(Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	
	@Override
	public String toString() {
		return Xml.write(this);
	}

}
