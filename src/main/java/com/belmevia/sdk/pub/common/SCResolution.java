/*
 * Represents a width-by-height size that can be parsed from text such as "640x480", printed back
 * in that form, compared by pixel area and passed through an Android Parcel.
 */
package com.belmevia.sdk.pub.common;

import android.os.Parcel;
import android.os.Parcelable;

public class SCResolution implements Comparable<SCResolution>, Parcelable {

	public int width;
	public int height;
	
	/**
	 * Splits on the letter x in either case and parses both halves as ints, so "1280X720" gives
	 * 1280 by 720. Null, empty, "1280x720x1" or non-numeric parts return null, and parse errors
	 * are printed rather than thrown.
	 */
	public static SCResolution create(String str){
		if(str == null || str.isEmpty())
			return null;
		try{
			final String[] data = str.split("(?i)x");
			if(data.length != 2)
				return null;
			final int w = Integer.parseInt(data[0]);
			final int h = Integer.parseInt(data[1]);
			return new SCResolution(w, h);			
		}
		catch(Exception ex){
			ex.printStackTrace();
			return null;
		}		
	}
	
	@Override
	public boolean equals(Object o) {
		if(!(o instanceof SCResolution))
			return false;
		final SCResolution res = (SCResolution)o;
		return res.width == width && res.height == height;		
	}

	@Override
	public String toString() {
		return width + "x" + height;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// Height is written first, then width, and the Parcel constructor reads them in that same
		// order.
		out.writeInt(height);
		out.writeInt(width);
	}

	public static final Parcelable.Creator<SCResolution> CREATOR = new Parcelable.Creator<SCResolution>() {
	    public SCResolution createFromParcel(Parcel in) {
	        return new SCResolution(in);
	    }

	    public SCResolution[] newArray(int size) {
	        return new SCResolution[size];
	    }
	};
	
	public SCResolution(int w, int h) {
		this.width = w;
		this.height = h;
	}
	
	public SCResolution() {
	}
	
	private SCResolution(Parcel in) {
		this.height = in.readInt();
		this.width = in.readInt();
	}

	/**
	 * A null argument counts as smaller. Identical sizes give 0, and otherwise the sign follows
	 * the area difference: 640x480 against 800x600 gives 307200 - 480000 = -172800.
	 */
	@Override
	public int compareTo(SCResolution another) {
		if(another == null)
			return 1;
		if(width == another.width && height == another.height)
			return 0;		
		return (width * height) - (another.width * another.height);
	}

}
