/*
 * Owns one native video handle from NativeVideo.start and routes encode, decode and conversion
 * calls through it. Failures return ERROR_LIBRARY_NOT_AVAILABLE, null or FrameType.None instead of
 * throwing. Decode and peek calls pass a reusable int array to native code, then copy it into the
 * caller's FrameInfo. The handle is stopped by release, called either directly or from finalize.
 */
package com.belmevia.lib.android.nativevideo.core;

import com.belmevia.lib.android.nativevideo.NativeVideo;

import java.nio.ByteBuffer;

/**
 * Wraps one native video handle. Any Throwable from a native call sets the state to Error and
 * only a successful release changes it (to None), so later calls return the sentinel without
 * reaching native code.
 */
public class NativeVideoContext {
	public static enum State{
		None, Error, Initialized
	}
	
	private State _state = State.None;
	/**
	 * Sized FrameInfo.length() - 1 = 7 to match the frame info layout. It is scratch space shared
	 * by the decode and peek calls: each call overwrites it before copying it into the caller's
	 * FrameInfo.
	 */
	private final int[] _frameInfoData = new int[FrameInfo.length() - 1];
	private final FrameInfo _frameInfo = new FrameInfo();
	private long _id;
	
	/**
	 * The value returned by start is not checked, so the state becomes Initialized whenever start
	 * returns without throwing. If start throws, the state is Error and _id stays 0.
	 */
	public NativeVideoContext(int width, int height, int fps, long bitrate, int colorModel, int orientation){
		try{
			_id = NativeVideo.instance().start(width, height, fps, bitrate, colorModel, orientation);
			_state = State.Initialized;
		}catch(Throwable t){
			_state = State.Error;
			t.printStackTrace();
		}
	}
	
	/**
	 * Stops the handle when the object is collected. After an earlier successful release the state
	 * is None, so this call returns early.
	 */
	protected void finalize(){
		this.release();
	}
	
	/**
	 * Unlike the other methods, this also calls stop in the Error state. After a successful
	 * stop the state is None, and later calls no longer reach native code.
	 */
	public int release(){
		if(_state == State.None)
			return NativeVideo.ERROR_LIBRARY_NOT_AVAILABLE;
		try{
			int out = NativeVideo.instance().stop(_id);
			_state = State.None;
			return out;
		}catch(Throwable t){
			t.printStackTrace();
			_state = State.Error;
			return NativeVideo.ERROR_LIBRARY_NOT_AVAILABLE;
		}
		
	}
	
	public State getState(){
		return _state;
	}
	
	public int encode(byte[] inBuffer, byte[] outBuffer, int width, int height, int fps, int bitrate, boolean forceKeyFrame){
		if(_state != State.Initialized)
			return NativeVideo.ERROR_LIBRARY_NOT_AVAILABLE;
		try{
			return NativeVideo.instance().encode(_id, inBuffer, outBuffer, width, height, fps, bitrate, forceKeyFrame);
		}catch(Throwable t){
			t.printStackTrace();
			_state = State.Error;
			return NativeVideo.ERROR_LIBRARY_NOT_AVAILABLE;
		}
	}
	
	public ByteBuffer decodeDirectBuffer(int frameNumber, byte[] encodedBuffer, ByteBuffer decodedFrameInNv21ByteBuffer, long lastEncodingTimestamp, FrameInfo frameInfo){
		if(_state != State.Initialized)
			return null;
		try{
			// The native result is cast to ByteBuffer. A failed cast is caught like a native
			// failure and sets the state to Error.
			ByteBuffer out = (ByteBuffer) NativeVideo.instance().decodeDirectBuffer(_id, frameNumber, encodedBuffer, decodedFrameInNv21ByteBuffer, lastEncodingTimestamp, _frameInfoData);
			// A null frameInfo throws inside the try. The throw is caught like a native failure
			// and moves the state to Error, even though the decode itself succeeded.
			frameInfo.update(_frameInfoData);
			return out;
		}catch(Throwable t){
			t.printStackTrace();
			_state = State.Error;
			return null;
		}
	}
	public byte[] decode(int frameNumber, byte[] iBuffer, byte[] oBuffer, long timestamp, FrameInfo frameInfo){
		if(_state != State.Initialized)
			return null;
		try{
			byte[] out = NativeVideo.instance().decode(_id, frameNumber, iBuffer, oBuffer, timestamp, _frameInfoData);
			frameInfo.update(_frameInfoData);
			return out;
		}catch(Throwable t){
			t.printStackTrace();
			_state = State.Error;
			return null;
		}
	}
	
	public int resetEncoder(int width, int heigth, int bitrate){
		if(_state != State.Initialized)
			return NativeVideo.ERROR_LIBRARY_NOT_AVAILABLE;
		try{
			return NativeVideo.instance().resetEncoder(_id, width, heigth, bitrate);
		}catch(Throwable t){
			t.printStackTrace();
			_state = State.Error;
			return NativeVideo.ERROR_LIBRARY_NOT_AVAILABLE;
		}
	}
	
	/**
	 * An unknown native code maps to FrameType.None, the same value returned when the context is
	 * not Initialized, so the result alone cannot tell the two apart.
	 */
	public FrameType getLastEncodedFrameType(){
		if(_state != State.Initialized)
			return FrameType.None;
		try{
			return FrameType.create(NativeVideo.instance().getLastEncodedFrameType(_id));
		}catch(Throwable t){
			t.printStackTrace();
			_state = State.Error;
			return FrameType.None;
		}
	}
	
	public int peekEncodedFrameInfo(byte[] frameData, long timeout, FrameInfo frameInfo){
		if(_state != State.Initialized)
			return NativeVideo.ERROR_LIBRARY_NOT_AVAILABLE;
		try{
			int out = NativeVideo.instance().peekEncodedFrameInfo(_id, frameData, timeout, _frameInfoData);
			frameInfo.update(_frameInfoData);
			return out;
		}catch(Throwable t){
			t.printStackTrace();
			_state = State.Error;
			return NativeVideo.ERROR_LIBRARY_NOT_AVAILABLE;
		}
	}
	
	/**
	 * The native rotation returns nothing, so 0 only means it returned without throwing. It does
	 * not use the handle but is still gated on the Initialized state.
	 */
	public int rotateNV1290Degrees(byte[] buff, byte[] outBuff, int width, int height){
		if(_state != State.Initialized)
			return NativeVideo.ERROR_LIBRARY_NOT_AVAILABLE;
		try{
			NativeVideo.instance().rotateNV12Degree90(buff, outBuff, width, height);
			return 0;
		}catch(Throwable t){
			t.printStackTrace();
			_state = State.Error;
			return NativeVideo.ERROR_LIBRARY_NOT_AVAILABLE;
		}
	}
	
	/**
	 * This native call also takes no handle, yet it is still gated on the Initialized state and
	 * can move the context to Error.
	 */
	public int hardTest(){
		if(_state != State.Initialized)
			return NativeVideo.ERROR_LIBRARY_NOT_AVAILABLE;
		try{
			return NativeVideo.instance().hardTest();
		}catch(Throwable t){
			t.printStackTrace();
			_state = State.Error;
			return NativeVideo.ERROR_LIBRARY_NOT_AVAILABLE;
		}
	}
}
