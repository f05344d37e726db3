/*
 * Wraps the gsm_jni native library in one process-wide instance, which is created and opened when
 * the class loads and closed on finalization. Callers reach it through instance(). decode(byte[],
 * byte[]) sizes its output from the input and hands the work to the native decode overload.
 */
package com.belmevia.codecs;

import java.nio.ByteBuffer;

public class CodecGSM {
	/**
	 * Stays null if loading the library or opening the codec throws, because the static block only
	 * prints the error.
	 */
	private static CodecGSM _instance;

	static{
		try {

			System.loadLibrary("gsm_jni");
			_instance = new CodecGSM();

		} catch (Throwable e) {
			e.printStackTrace();
		}		
	}

	public static CodecGSM instance(){
		return _instance;
	}

	public short[] decode(byte[] soldep, byte[] in){
		if(in.length % 2 != 0)
			return null;
		// One short per two input bytes: for example, 66 bytes give 33 samples. An odd length
		// returns null before any native call.
		short[] out = new short[in.length / 2];
		// the input bytes are read but not used; the native decoder fills the output
		for(int i = 0; i < out.length; ++i){
			byte d1 = in[i * 2];
			byte d2 = in[i*2 + 1];
		}

		decode(soldep, out);
		return out;
	}

	private CodecGSM(){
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
	public native int decode(byte[] soldep, short[] out);
	public native int decodeBytes(byte[] soldep, byte[] out);
	public native int encodeDirectBuffer(short[] in, ByteBuffer out);
	public native int decodeDirectBuffer(ByteBuffer in, short[] out);


}
