/*
 * Exposes one video stream's native video context, its VP8 RTP stream, its SSRC and a settable
 * buffer of encoded bytes, plus disposal.
 */
package com.belmevia.lib.video;

import com.telnevex.rtpv2.RTPVideoStreamVP8;
import com.belmevia.lib.android.nativevideo.core.NativeVideoContext;

public interface VStream {

	public NativeVideoContext getVideoContext();
	public RTPVideoStreamVP8 getVideoStream();
	public long getSsrc();
	public byte[] getEncodedBytes();
	void dispose();

	public void setEncodedBytes(byte[] encodedBytes);
}
