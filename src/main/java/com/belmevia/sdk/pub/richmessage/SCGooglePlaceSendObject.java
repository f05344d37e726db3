/*
 * Rich-message payload for a place, parcelled as the base fields followed by the SimplePlace, with
 * its preview drawn from the place by MediaUtil.
 */
package com.belmevia.sdk.pub.richmessage;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import com.belmevia.sdk.pub.richmessage.places.SimplePlace;
import com.belmevia.sdk.pub.util.MediaUtil;

public class SCGooglePlaceSendObject extends SCBaseRichMessageSendObject {
        public SimplePlace place;

        public static final Parcelable.Creator<SCGooglePlaceSendObject> CREATOR = new Parcelable.Creator<SCGooglePlaceSendObject>() {
                public SCGooglePlaceSendObject createFromParcel(Parcel in) {
                        return new SCGooglePlaceSendObject(in);
                }

                public SCGooglePlaceSendObject[] newArray(int size) {
                        return new SCGooglePlaceSendObject[size];
                }
        };


        /**
         * Carries no bucket; the type is fixed to TYPE_GOOGLE_PLACE.
         */
        public SCGooglePlaceSendObject(String userid, SimplePlace place) {
                super(TYPE_GOOGLE_PLACE, userid, null);
                this.place = place;
        }

        /**
         * Reads the place after the base fields, matching writeToParcel; SimplePlace's class
         * loader is passed so the parcelable can be rebuilt.
         */
        public SCGooglePlaceSendObject(Parcel in) {
                super(in);
                this.place = in.readParcelable(SimplePlace.class.getClassLoader());

        }

        @Override
        public int describeContents() {
                return 0;
        }


        @Override
        public Bitmap createThumb(Context context, int width, int height) {
                return MediaUtil.createThumb(this.place, width, height);
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
                super.writeToParcel(dest, flags);
                dest.writeParcelable(this.place, flags);
        }
}
