/*
 * Rich-message payload for a location and its address, parcelled as the base fields followed by
 * the Location and then the Address, with a preview drawn from both by MediaUtil.
 */
package com.belmevia.sdk.pub.richmessage;

import android.content.Context;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

import com.belmevia.sdk.pub.util.MediaUtil;

public class SCLocationSendObject extends SCBaseRichMessageSendObject {
	public Location location;
	public Address address;


    public static final Parcelable.Creator<SCLocationSendObject> CREATOR = new Parcelable.Creator<SCLocationSendObject>() {
        public SCLocationSendObject createFromParcel(Parcel in) {
            return new SCLocationSendObject(in);
        }

        public SCLocationSendObject[] newArray(int size) {
            return new SCLocationSendObject[size];
        }
    };


    /**
     * Carries no bucket; the type is fixed to TYPE_LOCATION. Either location or address may be
     * null, since writeParcelable accepts null.
     */
    public SCLocationSendObject(String userid, Location location, Address address) {
        super(TYPE_LOCATION, userid, null);
        this.location = location;
        this.address = address;
    }

    /**
     * Reads location before address, matching the write order; swapping them would hand a Location
     * parcel to the Address reader.
     */
    public SCLocationSendObject(Parcel in) {
        super(in);
        this.location = in.readParcelable(Location.class.getClassLoader());
        this.address = in.readParcelable(Address.class.getClassLoader());

    }

    @Override
    public int describeContents() {
        return 0;
    }


    @Override
    public Bitmap createThumb(Context context, int width, int height) {
        return MediaUtil.createThumb(this.location, this.address, width, height);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(this.location, flags);
        dest.writeParcelable(this.address, flags);
    }
}
