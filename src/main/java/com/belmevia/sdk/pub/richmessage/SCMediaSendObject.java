/*
 * Rich-message payload for a local media file whose kind is derived from the AWS bucket. It
 * appends the file path to the base parcel fields, builds previews through MediaUtil, and measures
 * the media's pixel size. Measuring falls back to 480x720 when the kind is neither video nor image
 * or reading the file fails.
 */
package com.belmevia.sdk.pub.richmessage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.os.Parcel;
import android.os.Parcelable;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.pub.common.SCRichMessageType;
import com.belmevia.sdk.pub.util.MediaUtil;
import com.belmevia.sdk.thirdparty.amazon.AwsBucket;

public class SCMediaSendObject extends SCBaseRichMessageSendObject {
	public String path;

    /**
     * The bucket decides the media kind used by createThumb and getMediaSize.
     */
    public SCMediaSendObject(String userid, AwsBucket bucket, String path) {
        super(TYPE_MEDIA, userid, bucket);
        this.path = path;
    }

    /**
     * Reads the path after the base fields, matching writeToParcel.
     */
    public SCMediaSendObject(Parcel in) {
        super(in);
        this.path = in.readString();

    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getPath() {
        return this.path;
    }

    @Override
    public Bitmap createThumb(Context context, int width, int height) {
        SCRichMessageType type = SCRichMessageType.create(this.bucket);
        if (type == null) {
            return null;
        }
        return MediaUtil.createThumb(context, this.path, type, width, height);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.path);
    }

    // **************************************
    //
    // *** Parcellable implementation

    // **************************************
    public static final Parcelable.Creator<SCMediaSendObject> CREATOR = new Parcelable.Creator<SCMediaSendObject>() {
        public SCMediaSendObject createFromParcel(Parcel in) {
            return new SCMediaSendObject(in);
        }

        public SCMediaSendObject[] newArray(int size) {
            return new SCMediaSendObject[size];
        }
    };


    /**
     * Video is measured from one decoded frame and an image from a full decode of the file. Any
     * other kind returns the fallback directly.
     */
    public MediaSize getMediaSize() {
        SCRichMessageType type = SCRichMessageType.create(bucket);
        if (type == SCRichMessageType.Video) {
            // The retriever is released on success and in the catch block, so native resources are
            // freed on both paths.
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                String videoPath = path;
                retriever.setDataSource(videoPath);
                Bitmap bab = retriever.getFrameAtTime();
                // If getFrameAtTime returns null, this throws NullPointerException, which is
                // caught and yields the fallback size.
                int height = bab.getHeight();
                int width = bab.getWidth();

                retriever.release();

                MediaSize mSize = new MediaSize(width, height);
                Ln.e("tmp", "getMediaSize (Video): " + mSize.toString() + " / " + videoPath);

                return mSize;
            } catch (Exception err) {
                Ln.e("tmp", "getMediaSize", err);
                try {
                    retriever.release();
                } catch (Exception ignored) {
                }
            }

            // Fallback: 480 wide by 720 high.
            return new MediaSize(480, 720);

        } else if (type == SCRichMessageType.Image) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            String imagePath = path;
            // decodeFile returns null for a missing or undecodable file, which leads to the
            // fallback below.
            Bitmap bab = BitmapFactory.decodeFile(imagePath, options);
            if (bab == null) {
                return new MediaSize(480, 720);
            }

            int height = bab.getHeight();
            int width = bab.getWidth();
            MediaSize mSize = new MediaSize(width, height);
            Ln.e("tmp", "getMediaSize (Image): " + mSize.toString() + " / " + imagePath);
            return mSize;
        }
        return new MediaSize(480, 720);
    }


    /**
     * Inner non-static class, so each MediaSize holds a reference to its SCMediaSendObject and
     * must be created through an instance of it.
     */
    public class MediaSize {
        public int w;
        public int h;

        public MediaSize(int w, int h) {
            this.w = w;
            this.h = h;
        }

        @Override
        public String toString() {
            return w + "x" + h;
        }

    }

}
