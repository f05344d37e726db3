package com.belmevia.sdk.pub.common;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.lib.util.device.StringUtil2;
import com.belmevia.sdk.pub.core.SCDownloadType;
import com.belmevia.sdk.thirdparty.amazon.AwsBucket;

public enum SCRichMessageType {
	/**
	 * Image and Broadcast share the code 1, so create(Integer) with 1 returns Image, the first in
	 * declaration order.
	 */
	Image(SCDownloadType.Image, "image", 1, true, true, true),
	Video(SCDownloadType.Video, "video", 2, true, true, false),
	Audio(SCDownloadType.Audio, "audio", 3, false, true, true),
	Location(SCDownloadType.None, "loc", 4, false, false, false),
	VCard(SCDownloadType.File, "vcard", 5, false, true, true),
	Friend(SCDownloadType.Image, "friend", 6, false, false, false),
	UserImage(SCDownloadType.Image, "userimage", 7, true, true, true, 320, 320),
	File(SCDownloadType.File, "file", 8, true, true, false), 
	Broadcast(SCDownloadType.Broadcast, "bcast", 1, true, true, false), 
	;
	
	private final String _key;	
	private final int _intValue;
	private final String _prefix;
	private final boolean _isThumbAvailable;
	private final boolean _isDownloadable;
	private final SCDownloadType _downloadType;
	private final boolean _automaticDownload;
	private final int _thumbWidth;
	private final int _thumbHeight;
	
	SCRichMessageType(SCDownloadType downloadType, String key, int intValue, boolean thumbAvailable, boolean downloadable, boolean automaticDownload){
		// Thumbnails default to 240 by 320 unless the longer constructor is used, as UserImage
		// does with 320 by 320.
		this(downloadType, key, intValue, thumbAvailable, downloadable, automaticDownload, 240, 320);		
	}
	
	SCRichMessageType(SCDownloadType downloadType, String key, int intValue, boolean thumbAvailable, boolean downloadable, boolean automaticDownload, int thumbWidth, int thumbHeight){
		_key = key;
		_intValue = intValue;
		_prefix = key + "://";	
		_isThumbAvailable = thumbAvailable;
		_isDownloadable = downloadable;
		_downloadType = downloadType;
		_automaticDownload = automaticDownload;
		_thumbWidth = thumbWidth;
		_thumbHeight = thumbHeight;
	}
	
	/**
	 * Cached result of values(), filled on first use by toArray so repeated lookups reuse one
	 * array instead of cloning it each time.
	 */
	private static SCRichMessageType[] __array = null;
	
	public static SCRichMessageType create(Integer intVal){
		if(intVal == null)
			return null;
		for(SCRichMessageType t : toArray()){
			if(intVal == t._intValue)
				return t;
		}
		return null;
	}
	
	public String getKey() {
		return _key;
	}


	public String getPrefix() {
		return _prefix;
	}
	
	public boolean isThumbAvailable() {
		return _isThumbAvailable;
	}

	public boolean isDownloadable() {
		return _isDownloadable;
	}

	public SCDownloadType getDownloadType(){
		return _downloadType;
	}
	

	public int intValue(){
		return _intValue;
	}
	
	public static SCRichMessageType create(String value) {
		if(value == null)
			return null;
		if(value.startsWith("video://thumb-"))
			return Image;
		
		final String key = getRichMediaKey(value);
		if(key == null)
			return null;
		
		for(final SCRichMessageType t : toArray()){
			final String prefix = t._prefix;
			Ln.d("fc_tmp","SCRichMessageType: %s / %s / %s", value, key, prefix);
			if(key.startsWith(prefix))
				return t;
		}
		return null;
	}
	
	public static String getRichMediaKey(String value){
		if(value == null)
			return null;
		
		final int start = value.indexOf(":\r\n");
		
		if(start < 0)
			return value;
		return  value.substring(start + 3);
		
	}
	
	public static SCRichMessageType[] toArray(){
		if(__array == null)
			__array = values();
		
		return __array;
	}

	public static SCRichMessageType create(AwsBucket val) {
		if(val == null)
			return null;
		
		// Maps six AwsBucket values; any other bucket returns null.
		switch(val){
		case Audio:
			return SCRichMessageType.Audio;
		case Image:
			return SCRichMessageType.Image;
		case UserImage:
			return SCRichMessageType.UserImage;
		case Video:
			return SCRichMessageType.Video;
		case File:
			return SCRichMessageType.File;
		case Vcard:
			return SCRichMessageType.VCard;			
		}
		return null;
	}

	public boolean isAutomaticDownload() {
		return _automaticDownload;
	}
	
	/**
	 * True when the keys are equal or key2 is key1's thumbnail key. The test is one-way: a
	 * thumbnail key passed as key1 does not match its full key.
	 */
	public static boolean isRelatedKey(String key1, String key2){
		if(StringUtil2.anyEmpty(key1, key2))
			return false;
		if(key1.equals(key2) == true)
			return true;
		return isThumbKey(key1, key2);
	}
	
	public static boolean isThumbKey(String key1, String key2){
		if(StringUtil2.anyEmpty(key1, key2))
			return false;
		final int idx = key1.indexOf("://");
		if(idx < 0)
			return false;
		return String.format("%s://thumb-%s", key1.substring(0, idx), key1.substring(idx + 3)).equals(key2);
	}

	public int getThumbWidth() {
		return _thumbWidth;
	}

	public int getThumbHeight() {
		return _thumbHeight;
	}
	
}
