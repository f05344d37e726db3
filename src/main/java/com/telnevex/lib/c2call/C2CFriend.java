/*
 * Builds a friend record from a user XML element, or empty for use through the setters, and
 * exposes it to callers such as C2CFriends for sorting and lookup. The element constructor copies
 * each known child's trimmed text into a field, collects every phone number keyed by its type, and
 * derives the online and confirmed flags. getDisplayName then combines name, first name and email
 * into one label.
 */
package com.telnevex.lib.c2call;

import com.telnevex.lib.c2call.util.XmlExtra;

import java.util.TreeMap;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class C2CFriend {
	protected String userid = null;
	protected String name = null;
	protected String firstName = null;
	protected String email = null;
	protected boolean online = true;
	protected String imageUrl = null;
	protected boolean confirmedToUser = false;
	protected String street = null;
	protected String zipCode = null;
	protected String country = null;
	protected String city = null;
	
	protected TreeMap<String, String> numbers = new TreeMap<String, String>();

	public C2CFriend() {
	}

	/**
	 * getElementsByTagName searches all descendants in document order, so for each single-valued
	 * field the first matching element anywhere below user wins, and a missing tag leaves the
	 * field at its default.
	 */
	public C2CFriend(Element user) {
		NodeList values = user.getElementsByTagName("Userid");
		if (values != null && values.getLength() > 0)
			userid = XmlExtra.getElementText((Element) values.item(0)).trim();

		values = user.getElementsByTagName("ConfirmedToUser");
		if (values != null && values.getLength() > 0) {
			String str = XmlExtra.getElementText(
					(Element) values.item(0)).trim();
			// Only the text "true", in any letter case, sets the flag; any other text leaves it
			// false.
			if (str.equalsIgnoreCase("true"))
				setConfirmedToUser(true);
		}
		values = user.getElementsByTagName("Name");
		if (values != null && values.getLength() > 0)
			name = XmlExtra.getElementText((Element) values.item(0)).trim();
		
		values = user.getElementsByTagName("Firstname");
		if (values != null && values.getLength() > 0)
			firstName = XmlExtra.getElementText((Element) values.item(0)).trim();
		
		values = user.getElementsByTagName("Street");
		if (values != null && values.getLength() > 0)
			street = XmlExtra
					.getElementText((Element) values.item(0)).trim();
		
		values = user.getElementsByTagName("ZipCode");
		if (values != null && values.getLength() > 0)
			zipCode = XmlExtra
					.getElementText((Element) values.item(0)).trim();
		
		values = user.getElementsByTagName("City");
		if (values != null && values.getLength() > 0)
			city = XmlExtra
					.getElementText((Element) values.item(0)).trim();
		
		values = user.getElementsByTagName("Country");
		if (values != null && values.getLength() > 0)
			country = XmlExtra
					.getElementText((Element) values.item(0)).trim();
		
		values = user.getElementsByTagName("EMail");
		if (values != null && values.getLength() > 0)
			email = XmlExtra
					.getElementText((Element) values.item(0)).trim();
		
		// Each Phone element is stored under its numberType attribute, so a later number of the
		// same type replaces an earlier one.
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

		// Only the presence of an Online element counts, not its text, so this constructor sets
		// online to false when the tag is absent, while the no-argument constructor keeps the
		// field default of true.
		values = user.getElementsByTagName("Online");
		if (values != null && values.getLength() > 0)
			online = true;
		else
			online = false;
	}

	public String getCity() {
		return city;
	}

	public String getCountry() {
		return country;
	}

	public String getStreet() {
		return street;
	}

	public String getZipCode() {
		return zipCode;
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

	public void setConfirmedToUser(boolean confirmedToUser) {
		this.confirmedToUser = confirmedToUser;
	}

	public boolean isConfirmedToUser() {
		return confirmedToUser;
	}
}
