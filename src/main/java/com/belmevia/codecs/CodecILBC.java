/*
 * Wraps the ilbc_jni native library in one instance, which is opened with open(20, 0) when the
 * class loads. The byte-array decode and encode overloads convert through a single 19-short buffer
 * around the native short-array calls, so concurrent calls on the instance share that buffer.
 */
package com.belmevia.codecs;

import java.nio.ByteBuffer;

import util.ArrayConverter;

public class CodecILBC {
	private static CodecILBC _instance;

	static{
		try {

			System.loadLibrary("ilbc_jni");
			_instance = new CodecILBC();

		} catch (Throwable e) {
			e.printStackTrace();
		}		
	}

	/**
	 * Reused by decode(byte[], short[]) as the native input and by encode(short[], byte[]) as the
	 * native output, before it is converted to bytes.
	 */
	private short[] _ilbcBuffer = new short[19];	//iLBC buffer
	private short[] _linBuffer = new short[160];	//linear buffer

	public static CodecILBC instance(){
		return _instance;
	}
	
	private CodecILBC(){
		open(20, 0);
	}

	public void decode(byte[] in, short[] out){
		ArrayConverter.byteArrayToShortArray(in, _ilbcBuffer);
		decode(_ilbcBuffer, out);
	}

	public void encode(short[] in, byte[] out){
		encode(in, _ilbcBuffer);
		ArrayConverter.shortArrayToByteArray(_ilbcBuffer, 0, out);

	}

	@Override
	protected void finalize() throws Throwable {
		close();
		super.finalize();
	}


	private native boolean open(int ms, int sr);
	private native boolean close();
	public native int decode(short[] in, short[] out);
	public native int decodeBytes(byte[] soldep, byte[] out);
	public native int encode(short[] in, short[] out);
	public native int encodeDirectBuffer(short[] in, ByteBuffer out);
	public native int decodeDirectBuffer(ByteBuffer in, short[] out);


}
