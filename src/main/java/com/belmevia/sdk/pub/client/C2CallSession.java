/*
 * Holds a login session as XML: the login type, the APIResponse received at login, the user and an
 * expiry value. fromXml and toString convert it through Xml, and the AWS helpers read their values
 * out of the nested response.
 */
package com.belmevia.sdk.pub.client;

import com.belmevia.sdk.lib.util.Xml;
import com.belmevia.sdk.thirdparty.amazon.AwsExtra;
import com.belmevia.sdk.thirdparty.amazon.json.Credentials;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name="C2CallSession", strict=false)
public class C2CallSession {
	
	@Element(name="logintype", required = false)
	private SCLoginType _loginType;
	
	@Element(name="APIResponse", required = false)
	private APIResponse _apiResponse;
	
	/**
	 * Left at 0 when the expires element is absent.
	 */
	@Element(name="expires", required = false)
	private long 		_expires;
	
	@Element(name="user", required = false)
	private String 		_user;
	
	public static C2CallSession fromXml(String xml) {
		return Xml.read(C2CallSession.class, xml);
	}
	
	public C2CallSession() {
		
	}
	
	public C2CallSession(SCLoginType loginType, APIResponse apiResp, String user, long expires) {
		this._loginType 	= loginType;
		this._apiResponse	= apiResp;
		this._expires 		= expires;
		this._user			= user;
	}
	
	public APIResponse getApiResponse() {
		return _apiResponse;
	}
	
	/**
	 * Returns -1 when there is no response or AwsExtra finds no credentials; otherwise the
	 * credentials' expiration date as a long.
	 */
	public Long getAwsExpire() {
		if(_apiResponse == null)
			return -1L;
		final Credentials creds = AwsExtra.getAwsCredentials(_apiResponse);
		return creds != null ? creds.getExpirationDate().longValue() : -1L;        
	}
	
	/**
	 * Reads the AWSToken Info entry; null if there is no response or no such entry.
	 */
	public String getAwsToken() {
		return _apiResponse != null ? _apiResponse.getInfo("AWSToken") : null;
	}
	
	public long getExpires() {
		return _expires;
	}
	
	public SCLoginType getLoginType() {
		return _loginType;
	}
	
	public String getUser() {
		return _user;
	}
	
	public void setApiResponse(APIResponse apiResponse) {
		this._apiResponse = apiResponse;
	}
	
	public void setExpires(long expires) {
		this._expires = expires;
	}
	
	public void setLoginType(SCLoginType loginType) {
		this._loginType = loginType;
	}
	
	public void setUser(String user) {
		this._user = user;
	}

	@Override
	public String toString() {
		return Xml.write(this);
	}

	
	

}
