/*
 * Base parcelable payload for an outgoing rich message, made of a type code, a user id and an
 * optional AWS bucket, all written to a Parcel in a fixed order. Each subclass here calls this
 * class's parcel constructor and writeToParcel first, then appends its own fields, and overrides
 * createThumb to supply a preview.
 */
package com.belmevia.sdk.pub.richmessage;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import com.belmevia.sdk.thirdparty.amazon.AwsBucket;

public class SCBaseRichMessageSendObject implements Parcelable {

    /**
     * Type codes stored in the type field; each subclass constructor passes its own code.
     */
    public static final int TYPE_LOCATION = 0;
    public static final int TYPE_GOOGLE_PLACE = 1;
    public static final int TYPE_FRIEND = 2;
    public static final int TYPE_MEDIA = 3;

    public static final Parcelable.Creator<SCBaseRichMessageSendObject> CREATOR = new Parcelable.Creator<SCBaseRichMessageSendObject>() {
        public SCBaseRichMessageSendObject createFromParcel(Parcel in) {
            return new SCBaseRichMessageSendObject(in);
        }

        public SCBaseRichMessageSendObject[] newArray(int size) {
            return new SCBaseRichMessageSendObject[size];
        }
    };

    public int type;
    public String userid;
    public AwsBucket bucket;

    /**
     * Leaves userid and bucket null.
     */
    public SCBaseRichMessageSendObject(int type) {
        this(type, null, null);
    }

    public SCBaseRichMessageSendObject(int type, String userid, AwsBucket bucket) {
        super();
        this.type = type;
        this.userid = userid;
        this.bucket = bucket;
    }

    /**
     * Reads userid, bucket, then type, the same order writeToParcel writes them; changing either
     * side alone misaligns this field and every subclass field read after it.
     */
    public SCBaseRichMessageSendObject(Parcel in) {
        super();
        this.userid = in.readString();
        this.bucket = in.readParcelable(AwsBucket.class.getClassLoader());
        this.type = in.readInt();
    }

    /**
     * The base payload has no preview and returns null.
     */
    public Bitmap createThumb(Context context, int width, int height) {
        return null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.userid);
        dest.writeParcelable(this.bucket, flags);
        dest.writeInt(this.type);
    }
}
