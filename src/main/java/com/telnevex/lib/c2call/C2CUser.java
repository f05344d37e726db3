/*
 * Builds a user record from an XML element, or empty for use through the setters. The element
 * constructor takes the trimmed text of the first matching descendant for each field, collects
 * phone numbers keyed by type, and derives the registered and online flags. getDisplayName joins
 * name, first name and email into one label.
 */
package com.telnevex.lib.c2call;

import com.telnevex.lib.c2call.util.XmlExtra;

import java.util.TreeMap;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class C2CUser {
	protected String userid = null;
	protected String name = null;
	protected String firstName = null;
	protected String email = null;
	protected boolean registered = false;
	protected boolean online = true;
	protected String imageUrl = null;
	
	protected TreeMap<String, String> numbers = new TreeMap<String, String>();

	public C2CUser() {
		;
	}

	public C2CUser(Element user) {

		NodeList values = user.getElementsByTagName("Userid");
		if (values != null && values.getLength() > 0)
			userid = XmlExtra.getElementText((Element) values.item(0)).trim();

		values = user.getElementsByTagName("Name");
		if (values != null && values.getLength() > 0)
			name = XmlExtra.getElementText((Element) values.item(0)).trim();
		
		values = user.getElementsByTagName("Firstname");
		if (values != null && values.getLength() > 0)
			firstName = XmlExtra.getElementText((Element) values.item(0)).trim();
		
		values = user.getElementsByTagName("EMail");
		if (values != null && values.getLength() > 0)
			email = XmlExtra.getElementText((Element) values.item(0)).trim();
		
		// Registered becomes true only for the text "true" in any letter case; any other value, or
		// a missing tag, leaves it false.
		values = user.getElementsByTagName("Registered");
		if (values != null && values.getLength() > 0) {
			String str = XmlExtra.getElementText((Element) values.item(0)).trim();
			if (str != null && str.equalsIgnoreCase("true"))
				registered = true;
		}
		
		// Numbers are keyed by the numberType attribute, so two Phone elements of one type keep
		// only the later number.
		values = user.getElementsByTagName("Phone");
		if (values != null) {
			for (int i = 0; i < values.getLength(); i++) {
				Element element = (Element) values.item(i);
				String numberType = element.getAttribute("numberType");
				String phone = XmlExtra.getElementText(element).trim();
				numbers.put(numberType, phone);
			}
		}
		
		values = user.getElementsByTagName("ImageSmall");
		if (values != null && values.getLength() > 0)
			imageUrl  = XmlExtra
					.getElementText((Element) values.item(0)).trim();
	
		// Presence of an Online element alone sets the flag, whatever its text, while the
		// no-argument constructor keeps the default true.
		values = user.getElementsByTagName("Online");
		if (values != null && values.getLength() > 0)
			online = true;
		else
			online = false;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getFirstName() {
		return firstName;
	}
	
	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}
	
	public boolean isOnline() {
		return online;
	}

	public void setOnline(boolean online) {
		this.online = online;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	
	/**
	 * For name "Lee" and first name "Kim" this returns "Kim Lee"; for name "Lee" alone it returns
	 * "Lee (" plus the email plus ")". With no name the email is returned as is, even when null.
	 */
	public String getDisplayName() {
		String name = getEmail();
		
		if (getName() != null) {
			name = getName();
			if (getFirstName() != null) {
				name = getFirstName() + " " + name;
			}
			else {
				name += " (" + getEmail() + ")";
			}
		}
		return name;
	}
	
	public String getPhone(String type) {
		return numbers.get(type);
	}
	
	public boolean hasPhone() {
		return numbers.size() > 0;
	}

	public boolean isRegistered() {
		return registered;
	}
}
