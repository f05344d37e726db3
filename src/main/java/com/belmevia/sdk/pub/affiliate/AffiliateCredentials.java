/*
 * Holds an immutable affiliate id, app id and secret. The constructor rejects any null part, and
 * isFilled additionally reports whether none of the three is empty.
 */
package com.belmevia.sdk.pub.affiliate;

import com.belmevia.sdk.lib.util.device.StringUtil2;

public class AffiliateCredentials {
	public AffiliateCredentials(String affiliateId, String appId, String secret){
		_affiliateId = affiliateId;
		_appId = appId;
		_secret = secret;
		// Fields are assigned before this check so the exception message can print the parts
		// through toString, with the secret shown only as "***".
		if(affiliateId == null || appId == null || secret == null)
			throw new IllegalArgumentException("Credentials must not be null: " + this);
	}
	
	public String getAffiliateId() {
		return _affiliateId;
	} 

	public String getAppId() {
		return _appId;
	} 

	public String getSecret() {
		return _secret;
	}
	
	public boolean isFilled(){
		return ! StringUtil2.anyEmpty(_affiliateId, _appId, _secret);
	}

	@Override
	public String toString() {
		return "AffiliateCredentials [_affiliateId=" + _affiliateId
				+ ", _appId=" + _appId + ", _secret=" + (_secret == null ? null : "***") + "]";
	} 

	private final String _affiliateId;		
	private final String _appId;			 
	private final String _secret;



}
