/*
 * Exposes the echo cancellation, preprocessing, echo delay and FFT routines of speex_jni through
 * one instance opened when the class loads. FFT handles made by fftInit are kept in a static set,
 * so that finalization can destroy any still open after close() runs. The echo and preprocessing
 * methods are synchronized on the instance; fft, ifft, initEchoDelay and getEchoDelay are not.
 */
package com.belmevia.enhance;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class EchoCancellation {
	/**
	 * Native handles returned by fftInit and not yet destroyed. Because it is a set, a handle
	 * value appears at most once, so destroyFFTs destroys each stored value once.
	 */
	private static Set<Long> __ffts = new HashSet<Long>();

	private static EchoCancellation __instance;

	static{
		try{
			System.loadLibrary("speex_jni");
			__instance = new EchoCancellation();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	public static EchoCancellation instance(){
		return __instance;
	}

	private EchoCancellation(){
		open();
	}

	public final long fftInit(int len){
		long null_ptr = fftInitInternal(len);
		__ffts.add(null_ptr);
		return null_ptr;
	}

	public final void fftDestroy(long null_ptr){

		// A zero handle is ignored and never reaches the set or the native destroy.
		if(null_ptr == 0)
			return;
		__ffts.remove(null_ptr);
		fftDestroyInternal(null_ptr);
	}


	@Override
	protected void finalize() throws Throwable {
		close();
		destroyFFTs();
		super.finalize();
	}

	private void destroyFFTs(){
		// iterate over a copy, fftDestroy removes entries from the set
		for(Long ptr : new ArrayList<Long>(__ffts))
			fftDestroy(ptr);
	}

	private native synchronized boolean open();
	private native synchronized boolean close();
	private native long fftInitInternal(int len);
	private native void fftDestroyInternal(long null_ptr);
	public native synchronized void echoCancellation(short[] ref, short[] mic, short[] out);
	public native synchronized void echoCancellationWithError(short[] ref, short[] mic, short[] out, short[] error);
	public native synchronized void echoCapture(short[] mic, short[] out);
	public native synchronized void echoPlayback(short[] ref);
	public native synchronized void preprocessRun(short[] rec);
	public native synchronized void reset();
	public native void initEchoDelay(int latencyMS);
	public native int getEchoDelay(short[] playbackBuffer, short[] recordBuffer);
	public native void fft(long null_ptr, short[] in, short[] out);
	public native void ifft(long null_ptr, short[] in, short[] out);
	public native synchronized void init(int frameLen, int filterLen);


}
