/*
 * Holds the y, u and v GL texture ids, each -1 until assigned; toBuffer leaves the buffer position
 * at 3, so callers must rewind.
 */
package com.belmevia.sdk.video.gl;

import java.nio.IntBuffer;

public class YuvTextureHandle {
	public int y = -1;
	public int u = -1;
	public int v = -1;
	
	
	public IntBuffer toBuffer(){
		return IntBuffer.allocate(3).put(y).put(u).put(v);
	}
	
	@Override
	public String toString() {
		return "YuvTextureHandle{y=" + y + ", u=" + u + ", v=" + v + "}";
	}
}
