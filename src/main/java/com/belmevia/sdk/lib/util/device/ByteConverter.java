/*
 * Stateless helpers whose pairs undo each other: bytesToInt reverses intToBytes, and packNibbles
 * rebuilds a byte from highNibble and lowNibble.
 */
package com.belmevia.sdk.lib.util.device;

/** Big-endian ints and nibble packing for the serialized country and area tables. */
public class ByteConverter {

	public static byte[] intToBytes(int value) {
		return new byte[] { (byte) (value >>> 24), (byte) (value >>> 16), (byte) (value >>> 8), (byte) value };
	}

	public static int bytesToInt(byte[] b) {
		// Masking each byte with 0xff stops sign extension, so 0xFF adds 255 rather than -1; only
		// b[0] to b[3] are read.
		return ((b[0] & 0xff) << 24) | ((b[1] & 0xff) << 16) | ((b[2] & 0xff) << 8) | (b[3] & 0xff);
	}

	public static byte highNibble(byte b) {
		return (byte) ((b >> 4) & 0x0f);
	}

	public static byte lowNibble(byte b) {
		return (byte) (b & 0x0f);
	}

	public static byte packNibbles(byte high, byte low) {
		return (byte) (((high & 0x0f) << 4) | (low & 0x0f));
	}
}
