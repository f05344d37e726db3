/*
 * Carries one video frame between producers and the renderer: its pixel data as a ByteBuffer, its
 * FrameInfo, an orientation and the stream's ssrc. Both constructors rewind the buffer so readers
 * start at position 0, and leave ssrc (default 0) and nativeContext for callers to set.
 */
package com.belmevia.sdk.pub.video;

import com.belmevia.lib.android.nativertp.core.NativeRtpContext;
import com.belmevia.lib.android.nativevideo.core.FrameInfo;

import java.nio.ByteBuffer;

public class FrameData {

	public ByteBuffer data = null;
	public FrameInfo info = null;
	public int orientation = 0;
	public long ssrc;
	public NativeRtpContext nativeContext = null;
	
	public FrameData(ByteBuffer data, FrameInfo info, int orientation) {
		super();
		this.data = data;
		this.info = info;
		this.orientation = orientation;
		if(data != null) {
			data.rewind();
		}
	}
	
	public FrameData(byte[] data, FrameInfo info, int orientation) {
		super();
		if(data != null) {
			// ByteBuffer.wrap shares the array, so later writes to it show up in this frame.
			this.data = ByteBuffer.wrap(data);
		}
		this.info = info;
		this.orientation = orientation;
		if(this.data != null) {
			this.data.rewind();
		}
	}

	@Override
	public String toString() {
		String sInfo = "null";
		if(info != null) {
			sInfo = info.getWidth() + "x" + info.getHeight() + "@" + info.getSizeInBytes();
		}
		
		return "FrameData [ssrc=" + ssrc + ", orientation=" + orientation +  ", info=" + sInfo
				+ ", data=" + data + "]";
	}
	
	

	
}
