/*
 * Runs a VP8 encoder loop on its own thread. processFrame queues raw preview frames, at most five
 * waiting, and each pass of process resizes the working buffer when the frame size changes,
 * rotates the frame into it, encodes it and queues the resulting VP8Frame, at most five, for
 * takeProcessedFrame. run then hands the raw array back to the camera when a camera is set, and
 * advances the picture id. A copy of the last encoded raw frame is kept for getLastFrame whenever
 * releaseLastFrame has asked for a new one, and updateQuality changes the bitrate and quantizer
 * limit between frames.
 */
package com.belmevia.sdk.pub.video;

import android.hardware.Camera;

import com.belmevia.lib.android.nativevideo.core.FrameType;
import com.belmevia.lib.android.nativevideo.core.NativeVideoContext;
import com.belmevia.lib.androidlog.Ln;
import com.belmevia.lib.video.VP8Frame;
import com.belmevia.lib.video.VideoFrame;
import com.belmevia.sdk.lib.util.camera.GlobalCam;
import com.belmevia.sdk.lib.util.camerastate.CameraSettings;
import com.belmevia.sdk.lib.util.device.MemoryUtil;
import com.belmevia.sdk.lib.util.device.ResolutionScaler;
import com.belmevia.sdk.pub.common.SCResolution;

import java.util.concurrent.ArrayBlockingQueue;

public class VideoEncodingThread extends Thread
{
	// ==========================================================
	// Fields
	// ==========================================================
	private volatile boolean _isActive = false;
	private final ArrayBlockingQueue<VideoFrame> _processedFrames = new ArrayBlockingQueue<VideoFrame>(5);
	private final ArrayBlockingQueue<RawFrame> _processingQueue = new ArrayBlockingQueue<RawFrame>(5);
	/**
	 * Passed to every VP8Frame as its maximum packet size in bytes.
	 */
	private final static int __maxPacketSize = 1380;
	private int _width;
	private int _height;
	private byte[] _encodedData;
	private int _pictureId = 0;
	private int _uvPaneSize = 0;
	private Camera _cam = null;
	private long _statFrameCount = 0;
	private long _statMeasureStart = 0;
	public int _rotation = 0;
	private RawFrame _lastFrame = null;
	/**
	 * Starts true so the first encoded frame is copied; releaseLastFrame sets it again to ask for
	 * the next copy.
	 */
	private boolean _isLastFrameDirty = true;

	private long _statEncdoedCount = 0;
	private long _statTotalEncodedBytes = 0;
	private long _statEncodingDuration = 0;

	private final SCResolution _statLastResolution = new SCResolution();
	CameraSettings.State _statData;
	private int _resolutionIndex = 0;
	private int _bitrate = -1;
	private int _maxQuantizer = 54;

	private final NativeVideoContext _videoContext;
	// ==========================================================
	// Constructors
	// ==========================================================
	public VideoEncodingThread(NativeVideoContext videoContext, int width, int height, int bitrate, CameraSettings.State statData)
	{
		Ln.d("fc_video", "Encoding dimension: %dx%d", width, height);
		_videoContext = videoContext;
		// Because _width and _height start at 0, this first reset allocates for any nonzero size
		// and sets the resolution index to 1.
		reset(width, height);		
		_statData = statData;
		_bitrate = bitrate;
	} 
	
	
	// ==========================================================
	// Methods
	// ==========================================================
	
	private void handleStatistics(int encoded, RawFrame nextFrame)
	{
		final SCResolution res = _statData.previewResolution;
		res.width = nextFrame.width;
		res.height = nextFrame.height;
		_statTotalEncodedBytes  = _statTotalEncodedBytes + encoded;
		if (res.width == _statLastResolution.width && res.height == _statLastResolution.height)
		{		
			_statEncdoedCount ++;
			if(_statFrameCount % 30 == 0)
			{
				long avgEncoded = _statTotalEncodedBytes / _statEncdoedCount;
			}
		}
		else
		{
			// A new frame size restarts the per-resolution counters, with this frame counted as
			// the first.
			_statEncdoedCount = 1;
			_statTotalEncodedBytes = 0;
		}
		_statLastResolution.width = nextFrame.width;
		_statLastResolution.height = nextFrame.height;		
		_statFrameCount ++;		
	}
	
	private RawFrame process() throws InterruptedException
	{
		RawFrame nextFrame = null;
		try
		{
			// An interrupt from setActive(false) lands here and is caught below, leaving nextFrame
			// null, which makes run exit.
			nextFrame = _processingQueue.take();

			reset(nextFrame.width, nextFrame.height);
			final long sTime = System.currentTimeMillis();


			int qualityBitrate =  _bitrate;
			// no explicit bitrate set: derive one from the frame dimensions
			if(qualityBitrate <= 0)
			{
				qualityBitrate = ResolutionScaler.getScaledSize(nextFrame.width, nextFrame.height);
			}

			// Writes into _encodedData, which reset sized at width * height * 1.5 bytes.
			_videoContext.rotateNV1290Degrees(nextFrame.data, _encodedData, nextFrame.width, nextFrame.height);

			// The rotated data in _encodedData is the input; the VP8Frame below is built from
			// nextFrame.data and encodedSize, the array passed here as the second argument.
			int encodedSize = _videoContext.encode(_encodedData, nextFrame.data, nextFrame.width, nextFrame.height, qualityBitrate, _maxQuantizer, true);


			// A negative size returns early without updating timing; a size of zero passes here
			// and is caught after the timing update.
			if (encodedSize < 0)
				return nextFrame;

			final long duration = (System.currentTimeMillis() - sTime);

			// Moving average: with a previous average of 20 ms and a 30 ms encode, 20 * 0.9 + 30 *
			// 0.1 = 21.
			final float avgDuration = (float) (_statEncodingDuration * 0.9 + duration * 0.1);
			_statEncodingDuration = Math.round(avgDuration);

			updateLastFrame(nextFrame);

			if (_statFrameCount % 30 == 0)
			{
				Ln.d("fc_video", "Encoding: Duration/AvgDuration - QueueLength: %d/%d - %d/%d", duration, _statEncodingDuration, _processingQueue.size(), _processedFrames.size());
			}

			if (encodedSize <= 0)
			{
				Ln.d("fc_video", "* * * *encoding Error: %d", encodedSize);
				return nextFrame;
			}			
			
			boolean isKeyFrame = _videoContext.getLastEncodedFrameType() == FrameType.KeyFrame;
			VP8Frame vp8Frame = new VP8Frame(_pictureId, nextFrame.data, encodedSize, isKeyFrame, __maxPacketSize, _rotation, _resolutionIndex);
			// Blocks while five encoded frames are waiting, which stalls this loop and lets the
			// input queue fill.
			_processedFrames.put(vp8Frame);
			
			handleStatistics(encodedSize, nextFrame);

		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		return nextFrame;
	}

	private void reset(int width, int height)
	{
		if (_width == width && _height == height)
			return;

		Ln.d("fc_video", "VideoEncodingThread::reset() - %dx%d", width, height);

		// For 640x480 this gives a plane size of 153600 bytes and a buffer of 460800 bytes.
		_uvPaneSize = (width * height) / 2;
		int encodedSize = (int) (width * height * 1.5);
		MemoryUtil.isMemoryAvailable(encodedSize);
		_encodedData = new byte[encodedSize];
		_width = width;
		_height = height;
		// Each size change steps the index through 1, 2, 3, 0, 1 and so on, and every VP8Frame
		// built after it carries the new value.
		_resolutionIndex++;
		_resolutionIndex %= 4;
	}
	

	private synchronized void updateLastFrame(RawFrame nextFrame)
	{
		if (_isLastFrameDirty)
		{
			_isLastFrameDirty = false;
			if (_lastFrame == null)
				_lastFrame = new RawFrame();
			// The copy array is reused when it is large enough, so after a size drop it can be
			// longer than width and height need.
			if (_lastFrame.data == null ||
				_lastFrame.data.length < nextFrame.data.length)
			{
				_lastFrame.data = new byte[nextFrame.data.length];
			}
			System.arraycopy(nextFrame.data, 0, _lastFrame.data, 0, nextFrame.data.length);
			_lastFrame.width = nextFrame.width;
			_lastFrame.height = nextFrame.height;
		}
	}


	// ==========================================================
	// Getters
	// ==========================================================
	public int getAvailableFrameCount()
	{
		return _processedFrames.size();
	}
	
	public float getEncodingTime()
	{
		return _statEncodingDuration;
	}
	
	public float getFps()
	{
		// Frames per second since the previous call or since run started; 60 frames over 2 s give
		// 30. Resetting the counter also shifts the every-30th-frame checks in process and
		// handleStatistics.
		float dTime = (System.currentTimeMillis() - _statMeasureStart) / 1000.0f;
		float fps = _statFrameCount / dTime;
		_statFrameCount = 0;
		_statMeasureStart = System.currentTimeMillis();
		return fps;
	}
	
	

	public RawFrame getLastFrame()
	{
		return _lastFrame;
	}
	

	public VideoFrame peekProcessedFrame()
	{
		return _processedFrames.peek();
	}
	
	public boolean processFrame(byte[] frameData, int width, int height)
	{
		try
		{
			// As in the decoder, a full queue refuses the frame at once instead of waiting.
			if (_processingQueue.remainingCapacity() > 0)
			{
				RawFrame nextFrame = new RawFrame(frameData, width, height);
				_processingQueue.put(nextFrame);
				return true;
			} 
		}
		catch (InterruptedException e)
		{
			e.printStackTrace();
			return false;
		}

		return false;
	}
	
	// ==========================================================
	// Methods for/from SuperClass/Interfaces
	// ==========================================================
	
	public void releaseLastFrame()
	{
		_isLastFrameDirty = true;
	}
	
	@Override
	public void run()
	{
		Ln.d("fc_video", "VideoEncodingThread.run()");
		Thread.currentThread().setName("VideoEncodingThread");
		
		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_DEFAULT);

		_isActive = true;
		try
		{
			_statMeasureStart = System.currentTimeMillis();

			while (_isActive)
			{
				Ln.d("fc_video", "VideoEncodingThread.run() - process...");
				RawFrame nextFrame = process();
				Ln.d("fc_video", "VideoEncodingThread.run() - process... - nextFrame: %s", nextFrame);
				// Null comes only from an interrupted or failed take, so this is the stop path.
				if(nextFrame == null)
				{
					Ln.d("fc_video", "* * * VideoEncodingThread - received null-frame -> exit");
					return;
				}
				
				if (_cam != null)
				{
					// hand the preview buffer back to the camera
					GlobalCam.getInstance().addCallbackBuffer(nextFrame.data);
				}

				// Advances for every frame taken, including frames that failed to encode.
				_pictureId++;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			Ln.d("fc_video", "VideoEncodingThread - terminated");
		}
	}
	
	
	// ==========================================================
	// Methods
	// ==========================================================
	
	public void setActive(boolean active)
	{
		// The interrupt wakes a loop blocked in take, which then returns null and ends run.
		_isActive = active;
		if (!active)
			interrupt();
	}
	
	public void setCamera(Camera cam)
	{
		_cam = cam; 
	}
	
	public void setRotation(int rotation)
	{
		_rotation = rotation;
	}
	
	
	public VideoFrame takeProcessedFrame()
	{
		try
		{
			return _processedFrames.take();
		}
		catch (InterruptedException e)
		{
			e.printStackTrace();
			// Restores the interrupt flag so the caller can still see it, then returns null.
			Thread.currentThread().interrupt();
		}
		return null;
	}
	
	/**
	 * Flags are bits, so flag 12 updates both values and flag 0 changes nothing; process reads
	 * both values again for each frame.
	 */
	public void updateQuality(VideoQuality quality, int flag)
	{
		// flag 4: bitrate, flag 8: max quantizer
		if ((flag & 4) != 0)
		{
			Ln.d("fc_vstat", "--- Update Quality (bitrate): %d", quality.getBitrate());
			_bitrate = quality.getBitrate();
		}
		if ((flag & 8) != 0)
		{
			Ln.d("fc_vstat", "--- Update Quality (max_quantizer): %d", quality.getMaxQuantizer());
			_maxQuantizer = quality.getMaxQuantizer();
		}		
	}
}
