/*
 * Loads the RTP native library and exposes its entry points as native methods on one lazily
 * created singleton. The private constructor first creates the NativeCodecs, NativeAudio and
 * NativeVideo singletons so that their libraries load before this one. It refuses to load this
 * library if audio or video did not load, and keeps the outcome in a static flag. Most native
 * methods take a long context or tcpContext handle as their first argument. The three
 * onNativeEvent overloads pass their arguments straight to the NativeRtpEventHandler singleton.
 */
package com.belmevia.lib.android.nativertp.jni;

import android.util.Log;

import com.belmevia.lib.android.cpufeatures.NativeCpuFeatures;
import com.belmevia.lib.android.nativeaudio.NativeAudio;
import com.belmevia.lib.android.nativecodecs.NativeCodecs;
import com.belmevia.lib.android.nativertp.core.NativeRtpEventHandler;
import com.belmevia.lib.android.nativevideo.NativeVideo;

public class NativeRtp {
	/**
	 * Same value as NativeVideo.ERROR_LIBRARY_NOT_AVAILABLE.
	 */
	public static final int ERROR_LIBRARY_NOT_AVAILABLE = -1000;	
	
	/**
	 * Picks the library variant: "native_rtp_neon" only when the CPU reports both ARMv7 and NEON,
	 * otherwise "native_rtp". Any exception from the CPU check falls back to the plain name.
	 */
	private static String getLibName(){
		String out = "native_rtp";
		try{
			if(NativeCpuFeatures.instance().safeIsARMv7(false)){
				if(NativeCpuFeatures.instance().safeIsNEON())
					out = "native_rtp_neon";
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return out;
	}
	
	private static final String __libName = "native_rtp";
	
	private static volatile NativeRtp __instance = null;
	/**
	 * Static and set only by the constructor, so isLoaded reports false until instance() has been
	 * called once, and stays false if that first load failed.
	 */
	private static volatile boolean __isLoaded = false;
	
	public static boolean isLoaded(){
		return __isLoaded;
	}
	
	/**
	 * Double-checked locking on the volatile field creates the instance once, and later calls
	 * return it without locking. Because the constructor runs only once, a failed load is never
	 * retried.
	 */
	public static NativeRtp instance(){
		if(__instance == null){
			synchronized (NativeRtp.class) {
				if(__instance == null){
					__instance = new NativeRtp();
				}
			}
		}
		return __instance;
	}
	
	private NativeRtp(){
		try{
			// Creating these singletons runs their own library loads before this library is
			// loaded.
			NativeCodecs.instance();
			NativeAudio.instance();
			NativeVideo.instance();
			// Throwing here skips loadLibrary, and the catch below turns it into __isLoaded =
			// false.
			if(NativeAudio.isLoaded() == false)
				throw new Exception("AudioJNI must be loaded before RtpJNI!");
			if(NativeVideo.instance().isSuccessfullyLoaded() == false)
				throw new Exception("NativeVideo must be loaded before RtpJNI!");
			String libName = getLibName();
			Log.d("fc_nativertp", "Loading native library: " + libName);
			System.loadLibrary(libName);
			__isLoaded =  true;
			Log.d("fc_nativertp", "successfully loaded: " + libName);
		}catch(Throwable e){
			e.printStackTrace();
			__isLoaded = false;
		}
	}
	
	/**
	 * Each overload forwards to the matching NativeRtpEventHandler overload; only the type of the
	 * event argument differs.
	 */
	public void onNativeEvent(long handle, int type, int event){
		NativeRtpEventHandler.instance().onNativeEvent(handle, type, event);
	}
	
	public void onNativeEvent(long handle, int type, String event){
		NativeRtpEventHandler.instance().onNativeEvent(handle, type, event);
	}
	
	public void onNativeEvent(long handle, int type, Object event){
		NativeRtpEventHandler.instance().onNativeEvent(handle, type, event);
	}
	
	/**
	 * If isLoaded() is false, calling any of these native methods throws UnsatisfiedLinkError,
	 * because no loaded library provides them.
	 */
	public native int hardTest();
	public native long create();
	public native int init(long context, String szIp, int port, int localPayloadType, int aecType);
	public native int startRecording(long context, String file);
	public native int stopRecording(long context);
	public native int stopSession(long context);
	public native int destroy(long context);
	public native int startSession(long context, boolean mute, boolean bufferData);
	public native int setMutePlayFile(long context, boolean value);
	public native int startPlayingFile(long context, String path, float eaRight, float eaLeft);
	public native int stopPlayingFile(long context);
	public native String getRecordingFile(long context);
	public native boolean isPlayingFile(long context);
	public native boolean isRecording(long context);
	public native long getLastEncodingTime(long context);
	public native int setMuteMic(long context, boolean value);
	public native int setFloatOption(long context, int optionKey, float value);
	public native int setIntOption1(long context, int optionKey, int value1);
	public native int setIntOption2(long context, int optionKey, int value1, int value2);
	public native int startToneEvent(long context, int tone, int duration);
	public native int stopToneEvent(long context);
	
	//Video Extension
	public native Object readDecodedVideoFrame(long context, int[] frame_info);
	public native int releaseByteBuffer(long context, Object buffer);
	public native long getLastDecodedVideoFrameSsrc(long context);
	public native int getLastDecodedVideoFrameOrientation(long context);
	public native int setRotateCameraImage(long context, int cameraImageRotation);
	public native int encodeAndSendVideoFrame(long context, byte[] data, int width, int height, int frameRate, int peerLevel, int cameraImageRotation, boolean asThumbnail);
	public native int getVideoEncoderBitrate(long context);
	public native int setAecType(long context, int type);
	public native int setHighAggressionAec(long context, boolean value);
	public native int getAecQuality(long context);
	
	public native boolean isPeerFound(long context);
	
	public native int setRtpTunnel(long context, long tcpContext);
	public native int addRtpPeer(long context, String ip, int port);
	
	public native int setPayloadType(long context, int payloadType);
	public native int getPayloadType(long context);
	
	/**
	 * The tcpSocket* methods and tcpSetKeepAlive take the tcpContext handle, which is separate
	 * from the RTP context. setRtpTunnel takes both handles.
	 */
	public native long tcpSocketCreate();
	public native int tcpSocketConnect(long tcpContext, String ip, int port);
	public native int tcpSocketWrite(long tcpContext, byte[] buffer, int sizeToWrite);
	public native int tcpSocketRead(long tcpContext, int dataSize, byte[] readBuffer, int receivedSizeOffset, int[] dataSizes, int[] retStatus, long timeOutNanos);
	public native int tcpSocketClose(long tcpContext);
	public native boolean tcpSocketIsConnected(long tcpContext);
	public native int tcpSetKeepAlive(long tcpContext, boolean enable);
	public native boolean isPeerCheckingFinished(long context);
	public native boolean tcpSocketIsTunnelActive(long tcpContext);
	
	//Queue stuff
	public native int clearBuffers(long context);
	
}
