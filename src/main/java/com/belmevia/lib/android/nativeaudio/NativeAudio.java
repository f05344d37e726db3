/*
 * Picks and loads a native audio library variant the first time instance() is called, then opens
 * the native side. The choice asks NativeCpuFeatures whether the CPU is ARMv7 without ARM64 and
 * has NEON. Any other CPU, or an exception, falls back to the plain library. If loading fails,
 * isLoaded() stays false and open() is skipped, so the flag tells callers whether the native
 * methods are linked.
 */
package com.belmevia.lib.android.nativeaudio;

import com.belmevia.lib.android.cpufeatures.NativeCpuFeatures;
import com.belmevia.lib.androidlog.Ln;

public class NativeAudio {
	private static final String __libName = "native_audio";

	private static boolean __isLoaded;

	/**
	 * volatile lets the double-checked locking in instance() hand out only a fully built object,
	 * so the library is loaded once.
	 */
	private static volatile NativeAudio __instance;

	public static NativeAudio instance(){
		if(__instance == null){
			synchronized (NativeAudio.class) {
				if(__instance == null)
					__instance = new NativeAudio();
			}
		}
		return __instance;
	}

	public static boolean isLoaded(){
		return __isLoaded;
	}

	private static String getLibName(){
		try{
			// ARM64 CPUs are excluded here even if they report ARMv7, so they load the plain
			// library.
			if(!NativeCpuFeatures.instance().safeIsARMv7(false))
				return "native_audio";
			
			return NativeCpuFeatures.instance().safeIsNEON() ? "native_audio_neon" : "native_audio";
		}
    	catch (Exception e) {
    		e.printStackTrace();
		}
    	
    	return "native_audio";
	}
	
	private NativeAudio(){
		try {			
			String libName = getLibName();
			Ln.x("fc_native", "Loading native library: %s", libName);
			System.loadLibrary(libName);

			__isLoaded = true;
			Ln.x("fc_native", "%s successfully loaded", libName);
			
		} catch (Throwable e) {
			e.printStackTrace();
			__isLoaded = false;
			// Returning here skips open(), since the native methods are not linked without the
			// library.
			return;
		}
		
		open();
	}

	@Override
	protected void finalize() throws Throwable {
		close();
		super.finalize();
	}



	public native int open();
	public native int close();
	public native int setAecType(int type);
	public native int notifyEchoPathChanged();
	public native int getAecQuality();
	public native int writeShorts(short[] buffer, int len);
	public native int readShorts(short[] buffer, int len);
	public native int writeBytes(byte[] buffer, int len);
	public native int readBytes(byte[] buffer, int len);
	public native int testStart();
	public native int testStop();
	public native int setHighAggressionAec(boolean high_aggression);
	public native int start(long position_us, boolean highQualityAec, boolean limitAec);
	public native int stop(long position_us);
	public native int enableAudioRecording(int record);
	public native int startRecording(String path);
	public native int stopRecording();
	public native void setFilesDir(String path);



}
