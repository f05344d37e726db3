package util;

/**
 * Converts between 16 bit samples and their bytes, little-endian (the byte order of the native codecs).
 */
public class ArrayConverter {

	public static void byteArrayToShortArray(byte[] in, short[] out) {
		for (int i = 0; i < in.length / 2 && i < out.length; i++) {
			out[i] = (short) ((in[2 * i] & 0xff) | (in[2 * i + 1] << 8));
		}
	}

	public static void shortArrayToByteArray(short[] in, int offset, byte[] out) {
		for (int i = 0; offset + i < in.length && 2 * i + 1 < out.length; i++) {
			out[2 * i] = (byte) in[offset + i];
			out[2 * i + 1] = (byte) (in[offset + i] >> 8);
		}
	}
}
