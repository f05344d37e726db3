/*
 * Holds an AuthSession XML element with optional session id and expiry attributes, both kept as
 * raw strings.
 */
package com.belmevia.sdk.affiliate2;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(name="AuthSession", strict = false)
public class AuthSession {
	
	@Attribute(name="SessionId", required = false)
	private String _sessionId;
	
	@Attribute(name="ValidUntil", required = false)
	private String _validUntil;

}
