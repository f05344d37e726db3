/*
 * A mutable value type whose equals and hashCode both use all four nullable fields, so changing a
 * field changes the hash of an instance held as a map key.
 */
package com.belmevia.sdk.pub.common;

import java.util.Objects;

/** Postal address of a user's particulars; compared field by field. */
public class Address {
	public String street;
	public String zip;
	public String city;
	public String country;

	public Address() {
	}

	public Address(Address other) {
		// A null source leaves every field null, which gives an empty address.
		if (other != null) {
			street = other.street;
			zip = other.zip;
			city = other.city;
			country = other.country;
		}
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof Address)) {
			return false;
		}
		Address a = (Address) o;
		return Objects.equals(street, a.street) && Objects.equals(zip, a.zip) && Objects.equals(city, a.city)
				&& Objects.equals(country, a.country);
	}

	@Override
	public int hashCode() {
		return Objects.hash(street, zip, city, country);
	}
}
