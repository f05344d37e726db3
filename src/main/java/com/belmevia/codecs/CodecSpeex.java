/*
 * Wraps the speex_jni native library in one instance, which is opened when the class loads and
 * then given setEnhance(1) before instance() can return it. encode, decode and their ByteBuffer
 * variants go straight to native code, and quality and complexity can be changed through the
 * setters.
 */
package com.belmevia.codecs;

import java.nio.ByteBuffer;

public class CodecSpeex {
	/**
	 * Stays null when the library fails to load, since the exception is only printed.
	 */
	private static CodecSpeex _instance;

	static{
		try {

			System.loadLibrary("speex_jni");
			_instance = new CodecSpeex();
			_instance.setEnhance(1);

		} catch (Throwable e) {
			e.printStackTrace();
		}		
	}

	public static CodecSpeex instance(){
		return _instance;
	}

	private CodecSpeex(){
		open();
	}

	@Override
	protected void finalize() throws Throwable {
		close();
		super.finalize();
	}

	private native boolean open();
	private native boolean close();
	public native int encode(short[] in, byte[] out);
	public native int fastEncode(ByteBuffer in, ByteBuffer out);
	public native int encodeDirectBuffer(short[] in, ByteBuffer out);
	public native int decode(byte[] in, int insize, short[] out);
	public native int fastDecode(ByteBuffer in, int insize, ByteBuffer out);
	public native int decodeDirectBuffer(ByteBuffer in, int insize, short[] out);

	public native int setEnhance(int enhance);
	public native void setQuality(int quality);
	public native void setComplexity(int comp);

}
