package com.belmevia.sdk.lib.util.device;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class ByteBufferUtils {

	/** A direct buffer holding a copy of all of data, positioned at 0. */
	public static ByteBuffer copyWhole(byte[] data) {
		ByteBuffer buffer = ByteBuffer.allocateDirect(data.length).order(ByteOrder.nativeOrder());
		buffer.put(data).position(0);
		return buffer;
	}
}
