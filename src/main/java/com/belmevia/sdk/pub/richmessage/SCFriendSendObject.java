/*
 * Rich-message payload carrying a list of encoded friend strings, with a fixed profile icon as its
 * preview. Its parcel layout is the base fields followed by the string list.
 */
package com.belmevia.sdk.pub.richmessage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Parcel;
import android.os.Parcelable;

import com.belmevia.sdk.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SCFriendSendObject extends SCBaseRichMessageSendObject implements Parcelable {
    public List<String> encodedFriends;

    // **************************************
    //
    // *** Parcellable implementation

    // **************************************
    public static final Parcelable.Creator<SCFriendSendObject> CREATOR = new Parcelable.Creator<SCFriendSendObject>() {
        public SCFriendSendObject createFromParcel(Parcel in) {
            return new SCFriendSendObject(in);
        }

        public SCFriendSendObject[] newArray(int size) {
            return new SCFriendSendObject[size];
        }
    };


    /**
     * The list ends up as Arrays.asList over data, so it is fixed-size and backed by the caller's
     * array; add or remove throws UnsupportedOperationException, and a null data throws
     * NullPointerException.
     */
    public SCFriendSendObject(String userId, String[] data) {
        super(TYPE_FRIEND, userId, null);
        this.encodedFriends = new ArrayList<String>();
        this.encodedFriends = Arrays.asList(data);

    }

    /**
     * The base fields must be read first; readStringList then fills the empty list with the
     * strings writeToParcel appended.
     */
    public SCFriendSendObject(Parcel in) {
        super(in);
        this.encodedFriends = new ArrayList<String>();
        in.readStringList(this.encodedFriends);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public Bitmap createThumb(Context context, int width, int height) {
        return BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_sc_profile_grey);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeStringList(this.encodedFriends);
    }
}
