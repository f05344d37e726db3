/*
 * A call-me link made of an id and an active flag, parsed from a DOM response and passed around as
 * a Parcelable and as an AIDL ICallMeLink stub. The link URL is derived from the id on first
 * request and cached. setId clears the cache flag, so the next getLink rebuilds the link. The
 * cached link and its flag are parcelled too, so a copy keeps the cache state.
 */
package com.belmevia.sdk.pub.common;

import android.os.Parcel;
import android.os.Parcelable;

import com.belmevia.sdk.lib.common.aidl.ICallMeLink;
import com.belmevia.sdk.lib.util.device.StringUtil2;

import org.w3c.dom.Document;

public class SCCallMeLink extends ICallMeLink.Stub implements Parcelable {
	private static final String __attrLinkId = "linkid";
	private static final String __attrActive = "active";

	private String _id;
	private String _link;
	private boolean _isActive;
	/**
	 * False means _link may be stale or unset and must be rebuilt from _id.
	 */
	private boolean _isLinkValid = false;

	public String getId() {
		return _id;
	}

	/**
	 * Builds the link only when the cache is invalid. An empty or null id gives "". Otherwise the
	 * id is appended as a query parameter to a fixed URL, and the result is kept until setId is
	 * called.
	 */
	public String getLink() {
		if (!_isLinkValid) {
			_link = StringUtil2.isEmpty(_id) ? "" : "http://www.linkhost.example/callme/index.html?id=" + _id;
			_isLinkValid = true;
		}
		return _link;
	}

	public boolean isActive() {
		return _isActive;
	}

	public void setActive(boolean active) {
		this._isActive = active;
	}

	public void setId(String id) {
		this._id = id;
		_isLinkValid = false;
	}

	@Override
	public String toString() {
		// Shows the cached field, which is null until getLink has built it.
		return "CallMeLink [_id=" + _id + ", _link=" + _link + ", _isActive=" + _isActive + ", _isLinkValid=" + _isLinkValid + "]";
	}
	
	public SCCallMeLink() {}

	public SCCallMeLink(String id, boolean isActive) {
		setId(id);
		setActive(isActive);
	}
	
	/**
	 * A null argument leaves every field at its default.
	 */
	public SCCallMeLink(SCCallMeLink other) {
		if(other==null) return;
		this._id = other._id;
		this._link = other._link;
		this._isActive = other._isActive;
		this._isLinkValid = other._isLinkValid;
	}

	/**
	 * Returns null for a null document or root, for a missing or empty linkid or active attribute,
	 * and for any exception, whose stack trace is printed. DOM getAttribute returns "" for an
	 * absent attribute, so the emptiness test also covers missing ones.
	 */
	public static SCCallMeLink create(Document response) {
		try {
			if (response == null || response.getDocumentElement() == null)
				return null;
			final String linkId = response.getDocumentElement().getAttribute(__attrLinkId);
			final String active = response.getDocumentElement().getAttribute(__attrActive);
			if (StringUtil2.isEmpty(linkId) || StringUtil2.isEmpty(active))
				return null;
			// Only the exact string "true" marks the link active; "TRUE" or "1" give false.
			final boolean activeFlag = active.equals("true");
			return new SCCallMeLink(linkId, activeFlag);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.os.Parcelable#describeContents()
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.os.Parcelable#writeToParcel(android.os.Parcel, int)
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(_id);
		dest.writeString(_link);
		// Packs both flags into a two-element array. The constructor must read into an array of
		// the same length.
		dest.writeBooleanArray(new boolean[] { _isActive, _isLinkValid });
	}

	/** Parcelable constructor */
	public SCCallMeLink(Parcel in) {
		this._id = in.readString();
		this._link = in.readString();
		// The length must be 2, matching the array written by writeToParcel, otherwise the read
		// fails.
		boolean[] flags = new boolean[2];
		in.readBooleanArray(flags);
		this._isActive = flags[0];
		this._isLinkValid = flags[1];
	}

	/** Parcelable instances creator */
	public static final Parcelable.Creator<SCCallMeLink> CREATOR = new Parcelable.Creator<SCCallMeLink>() {
		public SCCallMeLink createFromParcel(Parcel source) {
			return new SCCallMeLink(source);
		}

		public SCCallMeLink[] newArray(int size) {
			return new SCCallMeLink[size];
		}

	};

}
