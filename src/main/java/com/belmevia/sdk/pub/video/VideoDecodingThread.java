/*
 * Runs a decoder loop on its own thread. Producers offer frame and stream pairs through
 * processFrame into a queue of five, and each pass of process takes one pair, copies out the
 * encoded bytes, decodes them into a buffer from the shared depot and puts the result into a
 * second queue of five. Consumers read results through takeData, pollData, takeProcessedFrame or
 * peekProcessedFrame. Frames that are empty, fail to decode or change resolution without being a
 * key frame are dropped. After finish, the provider methods stop returning frames.
 */
package com.belmevia.sdk.pub.video;

import com.belmevia.lib.android.nativevideo.core.ColorModel;
import com.belmevia.lib.android.nativevideo.core.FrameInfo;
import com.belmevia.lib.android.nativevideo.core.NativeVideoContext;
import com.belmevia.lib.androidlog.Ln;
import com.belmevia.lib.video.VP8Frame;
import com.belmevia.lib.video.VStream;
import com.belmevia.lib.video.VideoFrame;
import com.belmevia.sdk.lib.util.camerastate.CameraSettings;
import com.belmevia.sdk.pub.data.IBlockingDataProvider;

import java.nio.ByteBuffer;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.TimeUnit;

public class VideoDecodingThread extends Thread implements
		IBlockingDataProvider<FrameData>

{
	// ==========================================================
	// Fields
	// ==========================================================
	private boolean _isActive = false;
	private final ArrayBlockingQueue<FrameData> _processedFrames = new ArrayBlockingQueue<FrameData>(5);
	private final ArrayBlockingQueue<VideoDecodingData> _processingQueue = new ArrayBlockingQueue<VideoDecodingData>(5);
	/**
	 * Grows to fit the largest encoded frame seen so far and is reused between frames; it never
	 * shrinks.
	 */
	private byte[] _encodedData = new byte[1000];
	private boolean _finished = false;
	private final FrameInfo _frameInfo = new FrameInfo();
	private CameraSettings.State _statData = null;
	private int _frameCount = 0;

	// ==========================================================
	// Constructors
	// ==========================================================
	public VideoDecodingThread(CameraSettings.State state)
	{
		_statData = state;
	}

	// ==========================================================
	// Methods
	// ==========================================================
	private synchronized void process() throws InterruptedException
	{
		VStream stream = null;
		VideoStream vstream = null;
		VideoFrame frame = null;
		NativeVideoContext videoContext;
		try
		{
			// Blocks until a frame is queued; an interrupt here is rethrown out of process and
			// ends run.
			VideoDecodingData decodingData = _processingQueue.take();
			if (decodingData == null || !decodingData.isValid())
				return;
			
			stream = decodingData.stream;
			vstream = (VideoStream) stream;
			frame = decodingData.frame;
			videoContext = stream.getVideoContext();
			if (_encodedData.length < frame.getFrameLength())
			{
				_encodedData = new byte[frame.getFrameLength()];
			}

			// Length, resolution index, key-frame flag and rotation are read before the frame is released.
			int frameLen = frame.getFrameLength();
            int resIndex = ((VP8Frame)frame).getResolutionIndicator();
            boolean keyframe = ((VP8Frame)frame).isKeyFrame();
            int rotate = 0;
            if (frame instanceof VP8Frame)
                rotate =  ((VP8Frame)frame).getRotate();
			frame.copyFrame(_encodedData);
			frame.release();

            if(frameLen == 0){
                Ln.d("fc_native_video", "*************** ************** ************* Incoming frame is length 0 -> ignore");
                return;
            }

            // A new resolution index is accepted only from a key frame, and delta frames with a
            // different index are dropped until one arrives.
            if(vstream.getResolutionIdx() != resIndex){
                Ln.d("fc_native_video", "*************** ************** ************* Resolution index changed: %d", resIndex);
                if(keyframe){
                    vstream.setResolutionIdx(resIndex);
                }else{
                    Ln.d("fc_native_video", "*************** ************** ************* Resolution changed without keyframe! -> ignore");
                    return;
                }
            }

			// Logs the queue lengths on the 1st, 51st, 101st frame and so on.
			if(_frameCount++ % 50 == 0)
				Ln.e("fc_native", "Decoding Queue: %d / %d", _processingQueue.size(), _processedFrames.size());
			int res = videoContext.peekEncodedFrameInfo(_encodedData,
					frameLen, _frameInfo);

			// This is the fallback when the header can't be read; with a valid header a 640x480
			// frame needs 640 * 480 * 1.5 = 460800 bytes.
			int requiredLen = 6 * 1024 * 1024 / 4; // 1.5 MB
			if (res == 0)
				requiredLen = (int) (_frameInfo.getWidth() * _frameInfo.getHeight() * 1.5);

			else
				Ln.e("fc_video", "* * * Error: peekEncodedFrameInfo() - %d",
						res);

			// This class never deposits the buffer back into the depot; it leaves inside the
			// FrameData.
			ByteBuffer byteBuffer = VideoDecodingBufferDepot.instance()
					.getBuffer(requiredLen);

			ByteBuffer result = videoContext.decodeDirectBuffer(
					ColorModel.None.value(), _encodedData, byteBuffer,
					frameLen, _frameInfo);

			if (_frameInfo.getError() != 0 || result == null)
			{
				Ln.d("fc_native_video",
						"************ Decoding failed with error: %d -> ignore frame",
						_frameInfo.getError());
				return;
			}

			// Width and height come from the decoded frame and go both to the global camera
			// settings and to this thread's stats object.
			CameraSettings.getInstance().setResolution(_frameInfo.getWidth(),
					_frameInfo.getHeight(), true);

			_statData.resolution.width = _frameInfo.getWidth();
			_statData.resolution.height = _frameInfo.getHeight();

			// The FrameInfo is copied because _frameInfo is reused by the next decode.
			FrameData nextProcessed = new FrameData(result, new FrameInfo(
					_frameInfo), rotate);

			nextProcessed.ssrc = decodingData.stream.getSsrc();
			// put blocks while five results are waiting, which stalls decoding and, once the input
			// queue fills, makes processFrame refuse frames.
			_processedFrames.put(nextProcessed);

		}
		catch (InterruptedException ex)
		{
			throw ex;
		}
		catch (Exception ex)
		{
			// Any other failure skips only this frame, and the loop goes on.
			ex.printStackTrace();
		}
	}

	@Override
	public void finish()
	{
		Ln.d("fc_video", "VideoDecodingThread::finish() - %d",
				_processedFrames.size());
		_finished = true;
		// When nothing is queued, a FrameData with a null buffer and null info is added so that a
		// thread blocked in takeProcessedFrame wakes up.
		if (_processedFrames.isEmpty())
		{
			try
			{
				_processedFrames.add(new FrameData((ByteBuffer) null,
						(FrameInfo) null, 0));
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	// ==========================================================
	// Getters
	// ==========================================================
	public int getAvailableFrameCount()
	{
		return _processedFrames.size();
	}

	public FrameData peekProcessedFrame()
	{
		return _processedFrames.peek();
	}

	public boolean processFrame(VideoDecodingData decodingData)
	{
		try
		{
			// When the queue is full, false is returned at once and the frame is dropped instead
			// of waiting.
			if (_processingQueue.remainingCapacity() > 0)
			{
				_processingQueue.put(decodingData);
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
	@Override
	public void run()
	{
		Thread.currentThread().setName("VideoDecodingThread");

		_isActive = true;
		try
		{
			// The loop ends when process throws, for example on an interrupt, or after
			// setActive(false) once the current pass returns.
			while (_isActive)
			{
				process();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			Ln.d("fc_video", "VideoDecodingThread - terminated");
		}
	}

	// ==========================================================
	// Methods
	// ==========================================================

	public void setActive(boolean active)
	{
		_isActive = active;
	}

	public FrameData takeProcessedFrame()
	{
		try
		{
			return _processedFrames.take();
		}
		catch (InterruptedException e)
		{
			e.printStackTrace();
		}
		// Callers get null when the wait is interrupted.
		return null;
	}

	@Override
	public FrameData pollData(long timeout, TimeUnit timeUnit)
	{
		// After finish, this method and takeData return null at once, even if results are still
		// queued.
		if (_finished)
			return null;

		try
		{
			return _processedFrames.poll(timeout, timeUnit);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return null;
	}

	@Override
	public FrameData takeData()
	{
		if (_finished)
			return null;

		return takeProcessedFrame();
	}
}
