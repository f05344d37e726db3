/*
 * Pairs an encoded video frame with the stream it belongs to, as one item for the decoding queue;
 * invalidInstance returns one shared pair whose fields are both null.
 */
package com.belmevia.sdk.pub.video;

import com.belmevia.lib.video.VStream;
import com.belmevia.lib.video.VideoFrame;

public class VideoDecodingData
{
    // ==========================================================
    // Fields
    // ==========================================================
    public VideoFrame frame = null;
    public VStream stream = null;
    private static VideoDecodingData __invalidInstance = new VideoDecodingData(null, null);

    // ==========================================================
    // Constructors
    // ==========================================================
    public VideoDecodingData(VideoFrame frame, VStream stream)
    {
        this.frame = frame;
        this.stream = stream;

    }

    public static VideoDecodingData invalidInstance()
    {
        return __invalidInstance;
    }

    public boolean isValid()
    {
        // The stream's native video context is also required, because process decodes through it.
        return (frame != null && stream != null && stream.getVideoContext() != null);
    }
}
