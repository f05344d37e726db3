/*
 * Wraps one planar YUV 4:2:0 frame held in a single ByteBuffer as three views: the whole buffer as
 * y, and u and v as slices over the two chroma planes. The chroma planes follow the luma plane of
 * width*height bytes. Each chroma plane is a quarter of that size, with U before V. The FrameData
 * constructor reads the buffer and dimensions from the frame and also keeps its native RTP
 * context.
 */
package com.belmevia.sdk.pub.video;

import com.belmevia.lib.android.nativertp.core.NativeRtpContext;
import com.belmevia.lib.androidlog.Ln;

import java.nio.ByteBuffer;

public class YuvTextureData {
    public ByteBuffer y, u, v;
    public int width, height;
    public NativeRtpContext nativeContext = null;
    public YuvTextureData(FrameData data) {
        // Delegates the plane split to the buffer constructor, then copies the frame's native
        // context, which stays null for frames built from a raw buffer.
        this(data.data, data.info.getWidth(), data.info.getHeight());
        this.nativeContext = data.nativeContext;
    }
    /**
     * Computes the plane offsets from the dimensions. For 640x480: uOffset = 307200, uvLength =
     * 153600, vOffset = 307200 + 76800 = 384000, and each chroma slice is limited to 76800 bytes.
     * The buffer must hold at least width*height*3/2 bytes from its start.
     */
    public YuvTextureData(ByteBuffer y, int width, int height) {
        this.width = width;
        this.height = height;
        this.y = y;

        int uvLength = width * height / 2;
        int uOffset = width * height;
        int vOffset = uOffset + uvLength / 2;
        try {
            this.y.position(uOffset);
            // slice() begins at the current position and shares content with y, so u sees the same
            // bytes starting at uOffset.
            this.u = this.y.slice();

            this.u.limit(uvLength/2);
            // Rewinding puts y back at position 0 so the next position() call and later readers
            // start from the frame's beginning; y's limit is never narrowed, so y spans the whole
            // buffer.
            this.y.rewind();

            this.y.position(vOffset);
            this.v = this.y.slice();

            this.v.limit(uvLength/2);
            this.y.rewind();
        } catch(Exception e) {
            e.printStackTrace();
            Ln.d("fc_video", "yuv - dimen: %dx%d; uvLength: %d; uOffset: %d; vOffset: %d", width, height, uvLength, uOffset, vOffset);
            throw new IllegalStateException();
        }
    }
}
