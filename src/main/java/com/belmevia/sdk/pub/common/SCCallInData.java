/*
 * Details of an incoming call, with a set of ValidContent flags that records which values have
 * been assigned. Most setters store their value and add the matching flag. Consumers use isValid
 * to tell an unset field from one that happens to hold null or 0. The object travels as a
 * Parcelable, and writeToParcel and the Parcel constructor must keep the same field order.
 */
package com.belmevia.sdk.pub.common;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.EnumSet;

public class SCCallInData implements Parcelable {
	private String _interlocutor;
	private String _interlocutorId;
	private SCCallStatus _status;
	private String _to;
	private String _callid;
	
	private boolean _useVideo;
	
	private long _time;
	/**
	 * Starts empty. setCallid, setInterlocutor, setStatus, setTo and setTime add their flags, but
	 * setInterlocutorId and setUseVideo do not, and no setter here adds Duration.
	 */
	private EnumSet<ValidContent> _validMask = EnumSet.noneOf(ValidContent.class);

	public String getInterlocutor() {
		return _interlocutor;
	}

	public String getInterlocutorId() {
		return _interlocutorId;
	}

	public SCCallStatus getStatus() {
		return _status;
	}

	public String getTo() {
		return _to;
	}

	/**
	 * Returns true only after the matching setter has run. The null check guards the mask assigned
	 * from a parcel.
	 */
	public boolean isValid(ValidContent mask) {
		if(_validMask == null) return false;
		return _validMask.contains(mask);
	}
	
	public void setCallid(String value) {
		_callid = value;
		_validMask.add(ValidContent.CallId);
	}

	public void setInterlocutor(String value) {
		_interlocutor = value;
		_validMask.add(ValidContent.Interlocutor);
	}

	public void setInterlocutorId(String interlocutorId) {
		_interlocutorId = interlocutorId;
	}
	
	public void setStatus(SCCallStatus value) {
		_status = value;
		_validMask.add(ValidContent.Status);
	}

	public void setTo(String value) {
		_to = value;
		_validMask.add(ValidContent.To);
	}

	public void setTime(long time) {
		_time = time;
		_validMask.add(ValidContent.Time);
	}

	public long getTime() {
		return _time;
	}
	
	public void setUseVideo(boolean value) {
		_useVideo = value;
	}
	
	public boolean useVideo() {
		return _useVideo;
	}

	/**
	 * @return the _callid
	 */
	public String getCallid() {
		return _callid;
	}

	public enum ValidContent {
		Interlocutor,
		Time,
		Duration,
		Status,
		To,
		CallId
	}

	/**
	 * The call id and the validity mask are not printed.
	 */
	@Override
	public String toString() {
		final StringBuffer sb = new StringBuffer("SCCallInData{");
		sb.append("_interlocutor='").append(_interlocutor).append('\'');
		sb.append(", _interlocutorId='").append(_interlocutorId).append('\'');
		sb.append(", _status=").append(_status);
		sb.append(", _to='").append(_to).append('\'');
		sb.append(", _time=").append(_time);
		sb.append(", _useVideo=").append(_useVideo);
		sb.append('}');
		return sb.toString();
	}

	/* (non-Javadoc)
	 * @see android.os.Parcelable#describeContents()
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	/* (non-Javadoc)
	 * @see android.os.Parcelable#writeToParcel(android.os.Parcel, int)
	 */
	@Override
	public void writeToParcel(Parcel p, int flags) {
		// The mask and the status are written with Java serialization, the flag as an int. The
		// constructor below reads all eight values in this order.
		p.writeSerializable(_validMask);
		p.writeString(_interlocutor);
		p.writeString(_interlocutorId);
		p.writeSerializable(_status);
		p.writeLong(_time);
		p.writeString(_callid);
		p.writeInt(_useVideo ? 1 : 0);
		p.writeString(_to);
	}
	
	public SCCallInData(){}
	
	public SCCallInData(Parcel p){
		// The read result is cast without checking its element type.
		_validMask = (EnumSet)p.readSerializable();
		_interlocutor = p.readString();
		_interlocutorId = p.readString();
		_status = (SCCallStatus)p.readSerializable();
		_time = p.readLong();
		_callid = p.readString();
		_useVideo = p.readInt() != 0;
		_to = p.readString();
	}
	
	/** Parcelable instances creator  */
	public static final Parcelable.Creator<SCCallInData> CREATOR = new Parcelable.Creator<SCCallInData>() 
	{
		public SCCallInData createFromParcel(Parcel source)
		{
			return new SCCallInData(source);
		}

		public SCCallInData[] newArray(int size)
		{
			return new SCCallInData[size];
		}
	};
}
