/*
 * Carries one chat-message notification: message text, action type, message id, line and orig
 * strings on top of the friend uid. It can strip a leading prefix from the text. It detects a
 * rich-message type by searching the text, then orig, for each SCRichMessageType prefix. Its
 * parcel form appends its own fields after the base and uid fields, and CREATOR rebuilds it
 * through the parcel constructor.
 */
package com.belmevia.sdk.pub.notifictaions;

import android.os.Parcel;

import com.belmevia.sdk.lib.util.device.StringUtil2;
import com.belmevia.sdk.pub.c2callclient.events.SCEventSource;
import com.belmevia.sdk.pub.common.SCMessageActionType;
import com.belmevia.sdk.pub.common.SCRichMessageType;

public class SCMessageNotification extends SCBaseFriendNotification {
	private SCMessageActionType 	_actionType = SCMessageActionType.None;
	private String 					_message;
	private String 					_mid;
	private String					_line;
	private String				    _orig;
	
	public SCMessageNotification() {
		this(SCEventSource.UNSPECIFIED);
	}	
	
	public SCMessageNotification(SCEventSource source) {
		this(null, source);
	}
	
	public SCMessageNotification(String uid, SCEventSource source) {
		this(null, uid, null, null, source);
	}
	
	/**
	 * Leaves line and orig null; orig is only set through setOrig, as SCNotificationFactory does.
	 */
	public SCMessageNotification(String message, String uid, String mid, SCMessageActionType actionType, SCEventSource source) {
		this(message, uid, null, mid, actionType, source);
	}

	public SCMessageNotification(String message, String uid, String line, String mid, SCMessageActionType actionType, SCEventSource source) {
		super(NotificationType.Message, uid, source);
		
		_message = message;
		_actionType = actionType;
		_mid = mid;
		_line = line;
	}

	public SCMessageActionType getActionType() {
		return _actionType;
	}

	public String getRawMessage() {
		return _message;
	}

	public String getDisplayMessage(){
		return _message;
	}

	public String getLine() {
		return _line;
	}

	/**
	 * Requires a non-null message. After trimming, the first ":\r\n" is preferred and the first
	 * ':' is used only if there is none; everything up to and including that colon is dropped and
	 * the rest trimmed. Example: "Note: a:\r\nb" finds ":\r\n" at index 7 and gives "b", while
	 * "Bob: hi: there" cuts at index 3 and gives "hi: there". Text without a colon is returned
	 * trimmed but otherwise unchanged.
	 */
	public String getMessageWithoutPrefix() {
		String text = getDisplayMessage().trim();

		int pos = text.indexOf(":\r\n");
		if(pos < 0) {
			pos = text.indexOf(":");
		}
		if(pos >= 0) {
			text = text.substring(pos + 1, text.length()).trim();
		}

		return text;
	}


	public String getMid() {
		return _mid;
	}

	public String getOrig() {
		return _orig;
	}

	/**
	 * A null message or orig is treated as empty. Types are tried in toArray order, and for each
	 * one the message is checked before orig. The first type whose prefix appears anywhere wins,
	 * so an earlier type found only in orig beats a later type found in the message. It returns
	 * null when nothing matches.
	 */
	public SCRichMessageType getRichMessageType(){
		String msg = StringUtil2.nullToEmpty(getDisplayMessage()).trim();
		String orig = StringUtil2.nullToEmpty(getOrig()).trim();
		SCRichMessageType[] types = SCRichMessageType.toArray();
		for(SCRichMessageType type : types){
			if(msg.contains(type.getPrefix()))
				return type;
			if(orig.contains(type.getPrefix()))
				return type;
		}

		return null;
	}

	/**
	 * Uses the same search order as getRichMessageType but returns the trimmed text from the
	 * prefix position to the end, prefix included. Example: if a type's prefix is found at index 4
	 * of the message, the key is the message from index 4 on. It returns null when no prefix
	 * occurs.
	 */
	public String getRichMessageKey(){
		String msg = StringUtil2.nullToEmpty(getDisplayMessage()).trim();
		String orig = StringUtil2.nullToEmpty(getOrig()).trim();
		SCRichMessageType[] types = SCRichMessageType.toArray();
		for(SCRichMessageType type : types){
			int pos = msg.indexOf(type.getPrefix());
			if(pos >= 0)
				return msg.substring(pos);
			pos = orig.indexOf(type.getPrefix());
			if(pos >= 0)
				return orig.substring(pos);
		}

		return null;
	}

	public void setActionType(SCMessageActionType actionType) {
		this._actionType = actionType;
	}

	public void setLine(String line) {
		this._line = line;
	}

	public void setMessage(String message) {
		this._message = message;
	}

	public void setMid(String mid) {
		this._mid = mid;
	}

	public void setOrig(String orig) {
		_orig = orig;
	}

	@Override
	public String toString() {
		return "SCMessageNotification{" +
				"_source=" + getSource() +
				", _uid=" + getUid() +
				", _actionType=" + _actionType +
				", _mid='" + _mid + '\'' +
				", _line='" + _line + '\'' +
				"_message='" + _message + '\'' +
				"_orig='" + _orig + '\'' +
				"} " + super.toString();
	}

	/**
	 * Writes the base type and source, the uid, then message, action ordinal or -1 for null, mid,
	 * line and orig. The parcel constructor reads them back in exactly this order.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeString(_message);
		dest.writeInt(_actionType == null ? -1 : _actionType.ordinal());
		dest.writeString(_mid);
		dest.writeString(_line);
		dest.writeString(_orig);
	}

	/**
	 * The implicit no-arg super constructor runs first. super.readFromParcel then dispatches to
	 * the friend override, which restores type, source and uid before the fields below are read.
	 */
	protected SCMessageNotification(Parcel in) {
		super.readFromParcel(in);

		_message = in.readString();

		int actionTypeInt = in.readInt();
		_actionType = actionTypeInt == -1 ? null : SCMessageActionType.values()[actionTypeInt];

		_mid = in.readString();
		_line = in.readString();
		_orig = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Android looks up this static field to rebuild instances from a parcel, and it delegates to
	 * the protected parcel constructor.
	 */
	public static final Creator<SCMessageNotification> CREATOR = new Creator<SCMessageNotification>() {
		@Override
		public SCMessageNotification createFromParcel(Parcel in) {
			return new SCMessageNotification(in);
		}

		@Override
		public SCMessageNotification[] newArray(int size) {
			return new SCMessageNotification[size];
		}
	};
}
