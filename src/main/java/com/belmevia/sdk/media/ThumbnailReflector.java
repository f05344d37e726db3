/*
 * Creates a video thumbnail through ThumbnailUtils, found by name at class load; the method is
 * static, so it is invoked with no receiver.
 */
package com.belmevia.sdk.media;

import android.graphics.Bitmap;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.reflect.ReflectionUtils;

import java.lang.reflect.Method;

public class ThumbnailReflector extends ReflectionUtils {
	private static Class thumbnailUtilsClass;
	private static Method createVideoThumbnailMethod;
	
	static {
		try{
			thumbnailUtilsClass = Class.forName("android.media.ThumbnailUtils");			
		} catch (Exception e) {
			Ln.e("fc_error", "* * * Class " + "__profileClass" +  " not found");
		}
		
		if(thumbnailUtilsClass != null){
			createVideoThumbnailMethod = findMethod(thumbnailUtilsClass, "createVideoThumbnail", String.class, int.class);
		}
	}
	
	/**
	 * kind is passed through unchanged; a missing class or method, or a failed call, returns null.
	 */
	public static Bitmap createVideoThumbnail(String filePath, int kind){
		try{
			return (Bitmap)invokeMethod(createVideoThumbnailMethod, null, filePath, kind);
		} catch(Exception e){
			e.printStackTrace();
			return null;
		}
	}
	
}
