/*
 * Loads the native video library once and exposes its codec and frame conversion routines as
 * native methods on a lazily created singleton. Whether loading worked, and which library variant
 * was loaded, are kept in instance fields that callers can query. NativeVideoContext passes the
 * long returned by start as the handle argument of encode, decode, stop and the other handle-based
 * methods.
 */
package com.belmevia.lib.android.nativevideo;

import android.util.Log;

import com.belmevia.lib.android.cpufeatures.NativeCpuFeatures;

import java.nio.ByteBuffer;

public class NativeVideo {
	public static final String __libName = "native_video";

	public static final int ERROR_LIBRARY_NOT_AVAILABLE = -1000;
	
	/**
	 * Appends "_neon" to the base name only when the CPU reports ARMv7 with NEON. An exception
	 * from the check keeps the base name.
	 */
	private static String getLibraryName(){
		String out = __libName;
		try{
			if(NativeCpuFeatures.instance().safeIsARMv7(false)){
				if(NativeCpuFeatures.instance().safeIsNEON())
					out = __libName + "_neon";
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return out;
	}
	
	/**
	 * Both keep their defaults (false and null) when loading fails, because the constructor sets
	 * them only after loadLibrary returns.
	 */
	private boolean _isSuccessfullyLoaded = false;
	private String _loadedLibrary = null;
	
	private static volatile NativeVideo __instance = null;
	
	public static NativeVideo instance(){
		if(__instance == null){
			synchronized (NativeVideo.class) {
				if(__instance == null){
					__instance = new NativeVideo();
				}
			}
		}
		return __instance;
	}
	
	public boolean isSuccessfullyLoaded(){
		return _isSuccessfullyLoaded;
	}
	
	public String getLoadedLibrary(){
		return _loadedLibrary;
	}
	
	public native void deinterlace(byte[] buffer, int width, int height);
	
	public native int hardTest();	
	public native long start(int width, int height, int fps, long bitrate, int colorModel, int orientation);
	public native int stop(long handle);
	
	public native int encode(long handle, byte[] inBuffer, byte[] outBuffer, int width, int height, int fps, int bitrate, boolean forceKeyFrame);
	public native byte[] decode(long handle, int frameNumber, byte[] iBuffer, byte[] oBuffer, long timestamp, int[] frameInfo);
	public native void yuv420ToRgb(byte[] yuvBuffer, int width, int height, int stride, byte[] rgbOutBuffer);
	public native int resetEncoder(long handle, int width, int height, long bitrate);
	public native int getLastEncodedFrameType(long handle);
	public native int peekEncodedFrameInfo(long handle, byte[] frameData, long timeout, int[] frameInfo);
	public native void scaleNV12(byte[] srcY, byte[] dstY, int width, int height, int dstWidth, int dstHeight, int srcStride, int dstStride);
	
	public native void rotateNV12Degree90(byte[] frameNV12Buffer, byte[] rotatedNV12Buffer, int frameWidth, int frameHeight);
	
	//Decodes into a direct buffer
	public native Object decodeDirectBuffer(long handle, int frameNumber, byte[] encodedBuffer, ByteBuffer decodedFrameInNv21ByteBuffer, long lastEncodingTimestamp, int[] frameInfo);
	
	/**
	 * Runs once through instance(). A Throwable such as UnsatisfiedLinkError is logged and
	 * swallowed, so a failed load is never retried.
	 */
	private NativeVideo(){
		String libName = getLibraryName();
		try{
			System.loadLibrary(libName);
			this._isSuccessfullyLoaded = true;
			this._loadedLibrary = libName;
			Log.d("fc_tmp", "NativeVideo - Library successfully loaded: " + libName);
		}catch(Throwable t){
			Log.e("fc_tmp", "* * * NativeVideo - Loading library failed: " + libName);
			t.printStackTrace();
		}
	}
}
