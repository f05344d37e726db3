/*
 * Parcelable value object for a picked place. create() builds it from a search result only when
 * that result has a reference and both coordinates. writeToParcel and the Parcel constructor
 * handle the four fields in the same order.
 */
package com.belmevia.sdk.pub.richmessage.places;

import android.os.Parcel;
import android.os.Parcelable;

import com.belmevia.sdk.pub.richmessage.places.json.search.Results;

/**
 * A place picked for a location message: name, reference and position.
 */
public class SimplePlace implements Parcelable {
	public String name;
	public String reference;
	/**
	 * 0 on a default-constructed instance; create() never stores NaN here.
	 */
	public double latitude;
	public double longitude;

	public SimplePlace() {
	}

	/**
	 * Reads must follow writeToParcel's order: name, reference, latitude, longitude. Reordering
	 * either side scrambles the fields.
	 */
	protected SimplePlace(Parcel in) {
		name = in.readString();
		reference = in.readString();
		latitude = in.readDouble();
		longitude = in.readDouble();
	}

	/**
	 * Returns null for a result without reference or position.
	 */
	public static SimplePlace create(Results result) {
		// Results stores NaN for a missing position, so NaN here means there is no position. A
		// null name is still accepted.
		if (result == null || result.getReference() == null || Double.isNaN(result.getLat()) || Double.isNaN(result.getLng()))
			return null;
		SimplePlace place = new SimplePlace();
		place.name = result.getName();
		place.reference = result.getReference();
		place.latitude = result.getLat();
		place.longitude = result.getLng();
		return place;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(name);
		out.writeString(reference);
		out.writeDouble(latitude);
		out.writeDouble(longitude);
	}

	/**
	 * Parcelable needs this public static field under exactly this name.
	 */
	public static final Parcelable.Creator<SimplePlace> CREATOR = new Parcelable.Creator<SimplePlace>() {
		public SimplePlace createFromParcel(Parcel in) {
			return new SimplePlace(in);
		}

		public SimplePlace[] newArray(int size) {
			return new SimplePlace[size];
		}
	};
}
