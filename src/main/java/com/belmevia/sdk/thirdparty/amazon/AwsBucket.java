package com.belmevia.sdk.thirdparty.amazon;

import android.os.Parcel;
import android.os.Parcelable;

import com.belmevia.sdk.lib.util.device.StringUtil2;

public enum AwsBucket implements Parcelable {
        Image("image", "com.belmevia.friendcaller.message.images", null),
        UserImage("userimage", "com.belmevia.friendcaller.userimages", null),
        Video("video", "com.belmevia.friendcaller.message.videos", null),
        Audio("audio", "com.belmevia.friendcaller.message.audio", null),
        /**
         * Vcard and File share one bucket name; Vcard is the only constant with a file prefix,
         * which createKey uses for generated keys.
         */
        Vcard("vcard", "com.belmevia.friendcaller.message.files", "vcard"),
        File("file","com.belmevia.friendcaller.message.files", null);
        
    	private static AwsBucket defaultBucket = Image;
    	

        private String  _type;
        private String  _name;
        private String  _filePrefix;

        AwsBucket(String type, String bucketName, String filePrefix){
                _type           = type;
                _name           = bucketName;
                _filePrefix      = filePrefix;
        }

        public static AwsBucket create(String type) {
        	if(type == null)
        		return defaultBucket;
        	
        	for(AwsBucket b : values()) {
        		if(b._type.equals(type))
        			return b;
        	}
        	return defaultBucket;
        }
        
        public static AwsBucket createFromKey(String key) {
        	if(StringUtil2.isEmpty(key))
        		return null;
        	
        	int idx = key.indexOf("://");
        	if(idx < 0)
        		return defaultBucket;
        	
        	return create(key.substring(0, idx));
        }
        
        public String getBucketName() {
                return _name;
        }

        public String getBucketType() {
                return _type;
        }
        
        public String getFilePrefix() {
                return _filePrefix;
        }

		@Override
		public int describeContents() {
			return 0;
		}
		@Override
		public void writeToParcel(Parcel dest, int flags) {
			// Only the ordinal is written, so reordering or inserting constants changes what
			// previously parceled values read back as. An out-of-range int makes values()[...]
			// throw.
			dest.writeInt(this.ordinal());
		}
		
        public static final Parcelable.Creator<AwsBucket> CREATOR = new Parcelable.Creator<AwsBucket>() {
            @Override
            public AwsBucket createFromParcel(Parcel in) {
                return AwsBucket.values()[in.readInt()];
            }

            @Override
            public AwsBucket[] newArray(int size) {
                return new AwsBucket[size];
            }
        };
}
