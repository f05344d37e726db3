/*
 * Represents one group member that the Simple XML framework maps to a MemberId element, with names
 * and email as optional attributes and the id as the element text. Identity rests on the id alone:
 * equals and hashCode ignore names and email, so two members with the same id collapse into one
 * entry in hash-based sets and maps. The same four fields travel through an Android Parcel in a
 * fixed order. toFriend turns a member into a friend record, and toXmlNode writes it back to XML.
 */
package com.belmevia.sdk.pub.common;

import android.os.Parcel;
import android.os.Parcelable;

import com.belmevia.sdk.lib.util.Xml;
import com.belmevia.sdk.pub.db.data.SCFriendData;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;

@Root(name = "MemberId", strict = false)
public class SCGroupMember implements Parcelable {
	
	@Attribute(name = "Firstname", required = false)
	public String firstName;
	
	@Attribute(name = "Lastname", required = false)
	public String lastName;
	
	@Attribute(name = "EMail", required = false)
	public String email;
	
	/**
	 * The element's text content becomes the id; for example <MemberId>abc</MemberId> yields id
	 * "abc".
	 */
	@Text
	public String id;
	
	public SCGroupMember() {
		
	}
	
	public SCGroupMember(String id) {
		this.id = id;
	}
	
	public SCGroupMember(String firstName, String lastName, String email, String id) {
		this.firstName = firstName;
		this.lastName = lastName;
		this.email = email;
		this.id = id; 
	}
	
	
	@Override
	public boolean equals(Object object) {
		if (this == object)
			return true;
		if (object == null)
			return false;
		if (getClass() != object.getClass())
			return false;
		SCGroupMember other = (SCGroupMember) object;
		// Two members whose ids are both null count as equal.
		if (id == null) {
			if (other.id != null)
				return false;
		} else if (!id.equals(other.id))
			return false;
		return true;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Only id feeds the hash, which keeps it consistent with equals; a null id hashes to 31
		// (31 * 1 + 0).
		result = prime * result + ((id == null) ? 0 : id.hashCode());
		return result;
	}

	public SCFriendData toFriend() {
		SCFriendData f = new SCFriendData(id);
		f.setEmail(email);					
		f.setFirstname(firstName);
		f.setLastname(lastName);
		return f;
	}
	
	public String toXmlNode() {
		return Xml.write(this);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(firstName);
		dest.writeString(lastName);
		dest.writeString(email);
		dest.writeString(id);
		
	}
	
	public SCGroupMember(Parcel in) {
		firstName = in.readString();
		lastName = in.readString();
		email = in.readString();
		id = in.readString();
	}
	
	public static final Parcelable.Creator<SCGroupMember> CREATOR = new Parcelable.Creator<SCGroupMember>() {
		@Override
		public SCGroupMember createFromParcel(Parcel in) {
			return new SCGroupMember(in);
		}
		
		@Override
		public SCGroupMember[] newArray(int size) {
			return new SCGroupMember[size];
		}
	};
	

}
