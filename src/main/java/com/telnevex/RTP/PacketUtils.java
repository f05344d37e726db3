package com.telnevex.RTP;

/**
 * Writes numbers of RTP headers in network byte order (big-endian).
 */
public class PacketUtils {
	public static byte[] LongToBytes(long value, int length) {
		byte[] bytes = new byte[length];
		LongToBytes(bytes, value, length);
		return bytes;
	}

	/**
	 * Writes the low length bytes of value into bytes[0..length-1], the most significant first.
	 */
	public static void LongToBytes(byte[] bytes, long value, int length) {
		for (int i = length - 1; i >= 0; i--) {
			bytes[i] = (byte) value;
			value >>>= 8;
		}
	}
}
