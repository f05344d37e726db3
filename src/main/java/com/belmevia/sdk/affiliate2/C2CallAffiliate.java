/*
 * Root object of the affiliate XML document, read with Simple XML. It holds identity and redirect
 * attributes, contact and account elements, a nested AuthSession, an allowed-IP list and the
 * affiliate's apps. Only the account type, the app list and the affiliate id are exposed. Each
 * AffiliateAppConfig then answers per-app questions about uses and ad networks.
 */
package com.belmevia.sdk.affiliate2;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "C2CallAffiliate", strict = false)
public class C2CallAffiliate {

	@Attribute(name = "AffiliateId", required = false)
	private String _affiliateId;

	@Attribute(name = "InviteRedirect", required = false)
	private String _inviteRedirect;

	@Attribute(name = "PaymentRedirect", required = false)
	private String _paymentRedirect;

	@Attribute(name = "AffiliateType", required = false)
	private String _affiliateType;

	@Element(name = "Country", required = false)
	private String _country;

	@Element(name = "Company", required = false)
	private String _company;

	@Element(name = "Name", required = false)
	private String _name;

	@Element(name = "Firstname", required = false)
	private String _firstName;

	@Element(name = "AffiliateName", required = false)
	private String _affiliateName;

	@Element(name = "EMail", required = false)
	private String _email;

	@Element(name = "Password", required = false)
	private String _password;

	/**
	 * Optional booleans such as this one stay false when their elements are absent.
	 */
	@Element(name = "confirmed", required = false)
	private boolean _confirmed;

	@Element(name = "wantsNewsletter", required = false)
	private boolean _wantsNewsletter;

	@Element(name = "SecurityToken", required = false)
	private String _securityToken;

	@Element(name = "AuthSession", required = false)
	private AuthSession _authSession;

	@Element(name = "PhoneNumber", required = false)
	private String _phoneNumber;

	@ElementList(entry = "AllowIP", inline = true, required = false)
	private List<String> _allowIpList;

	/**
	 * Kept as a string; AccountType.fromName turns it into a tier and returns null for a null,
	 * empty or unknown name.
	 */
	@Attribute(name="AccountType", required = false)
	private String _accountType;
	
	@ElementList(entry = "AffiliateApp", inline = true, required = false)
	private List<AffiliateAppConfig> _affiliateApps;

	public String getAccountType() {
		return this._accountType;
	}

	/**
	 * Returns null, not an empty list, when no AffiliateApp element was present.
	 */
	public List<AffiliateAppConfig> getAffiliateApps() {
		return this._affiliateApps;
	}

	public String getAffiliateId() {
		return this._affiliateId;
	}
	
	

}
