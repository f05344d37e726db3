package com.belmevia.sdk.pub.video;

/**
 * RawFrame represents the raw data of a video frame.
 * 
 * It holds the data together with the width and height of the frame.
 */
public class RawFrame {
    public byte[] data;
    public int width;
    public int height;

    public RawFrame(){}

    /**
     * Always allocates a new buffer.
     */
    public RawFrame copy(){
        return copy(null);
    }

    @Override
    public String toString() {
        return "RawFrame [data=" + (data != null ? Integer.valueOf(data.length) : null) + ", width=" + width
                + ", height=" + height + "]";
    }

    public RawFrame(byte[] data, int width, int height){
        super();
        // Keeps the given array itself; nothing is copied.
        this.data = data;
        this.width = width;
        this.height = height;
    }

    /**
     * Copies this frame, reusing the given buffer if it has the matching size.
     */
    public RawFrame copy(byte[] data){
        RawFrame other = new RawFrame();
        // With null data, the copy carries only width and height.
        if(this.data != null){
            other.data = data;
            // The given buffer is reused only on an exact length match. For example, a 1000-byte
            // frame and a 900-byte buffer give a new 1000-byte array.
            if(data == null || data.length != this.data.length){
                other.data = new byte[this.data.length];
            }
            System.arraycopy(this.data, 0, other.data, 0, this.data.length);
        }

        other.width = width;
        other.height = height;
        return other;
    }


}
