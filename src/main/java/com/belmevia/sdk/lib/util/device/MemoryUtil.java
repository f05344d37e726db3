/*
 * Empties the VP8 frame, video decoding and generic byte-array depots, then calls System.gc, which
 * the VM may ignore, so that the dropped buffers can be reclaimed.
 */
package com.belmevia.sdk.lib.util.device;

import com.telnevex.util.ByteArrayDepot;
import com.belmevia.lib.video.VP8Frame;
import com.belmevia.sdk.pub.video.VideoDecodingBufferDepot;

public class MemoryUtil {	
	private static long maxMemory = Runtime.getRuntime().maxMemory();
	private static Object lock = new Object();

	public static void clearBuffers() {
		VP8Frame.getByteArrayDepot().clear();
		VideoDecodingBufferDepot.instance().clear();
		ByteArrayDepot.instance().clear();
		System.gc();
	}
	
	public static boolean isMemoryAvailable(long neededSize) {
		return true;
	}
}
