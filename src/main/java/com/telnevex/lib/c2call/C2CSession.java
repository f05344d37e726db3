/*
 * Reads a session id from the first SessionId element found anywhere below the given element; it
 * stays null if none exists.
 */
package com.telnevex.lib.c2call;

import com.telnevex.lib.c2call.util.XmlExtra;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class C2CSession {
	protected String sessionId = null;
	
	public C2CSession() {
	}

	public C2CSession(Element user) {
		NodeList values = user.getElementsByTagName("SessionId");
		if (values != null && values.getLength() > 0)
			sessionId  = XmlExtra.getElementText((Element) values.item(0)).trim();
	}
	
	public String getSessioId(){
		return sessionId;
	}
}
