package com.belmevia.lib.video;

/** An encoded video frame split into RTP payload parts. */
public interface VideoFrame {
	void release();

	int getPartLength(int frame);

	int copyFrame(byte[] buf);

	byte[] getFramePayload(int frameNum);

	boolean frameCompleted();

	int getPictureId();

	void setPictureId(int pictureId);

	boolean isKeyFrame();

	void setKeyFrame(boolean keyFrame);

	int getFrameParts();

	int getFrameLength();

	long getTimestamp();

	void setTimestamp(long timestamp);
}
