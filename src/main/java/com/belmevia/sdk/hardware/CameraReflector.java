/*
 * Resolves Camera methods by reflection in a static block so that preview-with-buffer setup can be
 * called through one entry point; methods that cannot be found stay null.
 */
package com.belmevia.sdk.hardware;

import android.hardware.Camera;

import com.belmevia.sdk.reflect.ReflectionUtils;

import java.lang.reflect.Method;

public class CameraReflector extends ReflectionUtils {
	private static Class previewCallbackClass;
	private static Method setDisplayOrientationMethod;
	private static Method addCallbackBufferMethod;
	private static Method setPreviewCallbackWithBufferMethod;
	private static Method getNumberOfCamerasMethod;
	
	static{
		try{
			previewCallbackClass = Class.forName("android.hardware.Camera$PreviewCallback");
		} catch(Exception e){
			e.printStackTrace();
		}
		
		// These three lookups run only when the PreviewCallback class loads, because
		// setPreviewCallbackWithBuffer takes that class as its parameter type.
		if(previewCallbackClass != null){
			setDisplayOrientationMethod = findMethod(Camera.class, "setDisplayOrientation", int.class);
			addCallbackBufferMethod = findMethod(Camera.class, "addCallbackBuffer", byte[].class);
			setPreviewCallbackWithBufferMethod = findMethod(Camera.class, "setPreviewCallbackWithBuffer", previewCallbackClass);
			
		}
		try{
			getNumberOfCamerasMethod = findMethod(Camera.class, "getNumberOfCameras", new Class<?>[0]);
		} catch (Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * If the method is missing, the call logs and does nothing.
	 */
	public static void setPreviewCallback(Camera camera, Object callback){
		invokeMethod(setPreviewCallbackWithBufferMethod, camera, callback);		
	}

}
