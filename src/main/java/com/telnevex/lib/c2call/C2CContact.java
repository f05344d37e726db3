package com.telnevex.lib.c2call;

import org.w3c.dom.Element;

/**
 * An address book contact of a C2CallContact element; it has the fields and tags of a friend.
 */
public class C2CContact extends C2CFriend {
	public C2CContact(Element contact) {
		super(contact);
	}
}
