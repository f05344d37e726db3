/*
 * Encodes raw camera frames on its own thread and sends them through a NativeRtpContext.
 * processFrame() queues a frame, plus an optional pooled buffer, without waiting for space. run()
 * takes frames in order and encodes each with the current rotation, bitrate and max quantizer,
 * updating a running average of encoding time. It then returns the frame's bytes to the camera as
 * a callback buffer and releases one queued pooled buffer; updateQuality() changes bitrate and
 * quantizer between frames.
 */
package com.belmevia.sdk.pub.video;

import android.hardware.Camera;

import com.belmevia.lib.android.nativertp.core.NativeRtpContext;
import com.belmevia.lib.androidlog.Ln;
import com.belmevia.lib.video.VideoFrame;
import com.belmevia.sdk.video.VideoCallManager;
import com.belmevia.sdk.lib.util.camera.GlobalCam;
import com.belmevia.sdk.lib.util.device.ResolutionScaler;
import com.belmevia.sdk.lib.util.pool.ByteBufferPool;

import java.nio.ByteBuffer;
import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class NativeVideoEncodingThread extends Thread {

	private int _rotation = 0;
	private boolean _isActive = false;
	private final ArrayBlockingQueue<VideoFrame> _processedFrames = new ArrayBlockingQueue<VideoFrame>(
			5);
	private final ArrayBlockingQueue<RawFrame> _processingQueue = new ArrayBlockingQueue<RawFrame>(
			5);
	/**
	 * Pooled buffers waiting to be released, one per encoded frame, in FIFO order.
	 */
	private final Queue<ByteBuffer> _section = new ConcurrentLinkedQueue<ByteBuffer>();
	private final NativeRtpContext _context;
	private Camera _cam;
	private double _avgEncdoingDuration;
	private int _maxQuantizer = 54;
	/**
	 * Zero means the bitrate is derived from each frame's size.
	 */
	private int _bitrate;

	public NativeVideoEncodingThread(final NativeRtpContext context) {
		_context = context;
	}

	@Override
	public void run() {
		try {
			_isActive = true;
			while (_isActive) {
				// take() blocks, so setActive(false) takes effect only after the next frame
				// arrives.
				final RawFrame frame = _processingQueue.take();
				int bitrate = _bitrate;
				if(bitrate == 0) {
					// With no bitrate set through updateQuality(), ResolutionScaler derives one
					// from this frame's width and height.
					bitrate = ResolutionScaler.getScaledSize(frame.width, frame.height);
				}
				_context.encodeAndSendVideoFrame(frame.data, frame.width,
						frame.height, _rotation, bitrate, _maxQuantizer, false);
				updateEncodingDuration(_context.getLastEncodingTime());
				// Hands the frame's array back to the camera so it can be reused for later preview
				// frames.
				GlobalCam.getInstance().addCallbackBuffer(frame.data);
				final ByteBuffer buffer = _section.poll();
				if (buffer != null) {
					ByteBufferPool.getInstance().release(buffer);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setActive(boolean active) {
		_isActive = active;
	}
	private void updateEncodingDuration(long lastEncodingTime) {
		// Exponential moving average that weights the newest sample by 0.1: from 20, a 30 sample
		// gives 21; it starts at 0, so early values read low.
		_avgEncdoingDuration = _avgEncdoingDuration * 0.9 + lastEncodingTime * 0.1;

	}

	private void updateLastCapturedFrame(RawFrame frame) {
		final IVideoSlave slave = VideoCallManager.getInstance().getVideoSlave();
		if(slave != null) {
			slave.updateLastCapturedFrame(frame.data, frame.width, frame.height);
		}
	}

	public double getAvgEncodingDuration() {
		return _avgEncdoingDuration;
	}

	public void setCamera(Camera cam) {
		_cam = cam;
	}

	public void setRotateCameraImage(int rotation) {
		if(_context != null) {
			_context.setRotateCameraImage(rotation);
		}
	}

	public void setRotation(int rotation) {
		_rotation = rotation;
	}

	/**
	 * The native context sends each encoded frame itself and none is queued here, so this gives
	 * null rather than waiting.
	 */
	public VideoFrame takeProcessedFrame() {
		return _processedFrames.poll();
	}

	public boolean processFrame(byte[] data, int width, int height, ByteBuffer asReturnBuffer) {
		try {
			// When the queue already holds 5 frames, this frame is dropped and false returned so
			// the caller does not wait.
			if (_processingQueue.remainingCapacity() == 0) {
				return false;
			}
			final RawFrame frame = new RawFrame(data, width, height);
			_processingQueue.put(frame);
            if(asReturnBuffer != null) {
                _section.add(asReturnBuffer);
            }
			return true;
		} catch (InterruptedException e) {
			e.printStackTrace();
			return false;
		}
	}

    public int getAvailableFrameCount() {
        return 0;
    }

    /**
     * Flag value 4 updates the bitrate and 8 the max quantizer; flags 12 updates both, and other
     * bits are ignored here.
     */
    public void updateQuality(VideoQuality quality, int flags) {
		// Bitrate
		if((flags & 4) != 0) {
			Ln.d("fc_vstat", "--- Update Quality (bitrate): %d", quality.getBitrate());
			_bitrate = quality.getBitrate();
		}
		// Max quantizer
		if((flags & 8) != 0) {
			Ln.d("fc_vstat", "--- Update Quality (max_quantizer): %d", quality.getMaxQuantizer());
			_maxQuantizer = quality.getMaxQuantizer();
		}
	}

}
