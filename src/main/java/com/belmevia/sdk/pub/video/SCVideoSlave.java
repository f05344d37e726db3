/*
 * Connects camera preview frames, an encoding thread and a native RTP context into a two-way video
 * session. Outgoing frames arrive through onPreviewFrame, pass rate limiting and optional GPU
 * filtering, and are handed to NativeVideoEncodingThread. Incoming decoded frames are read from
 * the same NativeRtpContext by VideoStreamReaderThread and queued for the video master, which is
 * notified as stream ids appear or disappear. The reader cannot start reading until setRtpContext
 * has supplied a context. A GlobalCam observer re-initialises quality settings and filter
 * orientation whenever the camera changes, and dispose stops both threads and detaches every
 * registration made in the constructor.
 */
package com.belmevia.sdk.pub.video;

import android.app.Activity;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Build;
import android.view.View;

import com.belmevia.lib.android.nativertp.core.NativeRtpContext;
import com.belmevia.lib.android.nativevideo.NativeVideo;
import com.belmevia.lib.android.nativevideo.core.FrameInfo;
import com.belmevia.lib.androidlog.Ln;
import com.belmevia.lib.video.VideoFrame;
import com.belmevia.sdk.hardware.CameraReflector;
import com.belmevia.sdk.video.VideoCallManager;
import com.belmevia.sdk.lib.util.camera.GlobalCam;
import com.belmevia.sdk.lib.util.device.RotationUtils;
import com.belmevia.sdk.lib.util.device.StackTraceUtil;
import com.belmevia.sdk.lib.util.camerastate.CameraSettings;
import com.belmevia.sdk.pub.common.SCResolution;
import com.belmevia.sdk.pub.common.SCResolutionList;
import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.pub.core.IVideoFilterHandler;
import com.belmevia.sdk.pub.data.IBlockingDataProvider;
import com.belmevia.sdk.pub.data.IDataChangedListener;
import com.belmevia.sdk.pub.eventbus.SCEventCallback;
import com.belmevia.sdk.pub.eventbus.SCThreadMode;
import com.belmevia.sdk.pub.eventbus.events.SCCamSwitchEvent;
import com.belmevia.sdk.pub.eventbus.events.SCFirstVideoFrameReceivedEvent;
import com.belmevia.sdk.pub.eventbus.events.SCVideoFramerateEvent;
import com.belmevia.sdk.pub.eventbus.events.SCVideoMaxQuantizerEvent;
import com.belmevia.sdk.pub.facade.SCCoreFacade;
import com.belmevia.sdk.pub.util.Dimension;
import com.belmevia.sdk.pub.util.SimpleLock;
import com.belmevia.sdk.thirdparty.eventbus.EventBus;
import com.belmevia.sdk.thirdparty.gpuimage.GPUImageHandler;

import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import jp.co.cyberagent.android.gpuimage.util.Rotation;

/**
 * The state fields are written from the camera callback thread, the reader thread and API callers
 * without shared locking; only handleRemovedStreams is synchronized.
 */
public class SCVideoSlave implements IVideoSlave {
	public static final int DEFAULT_FRAMERATE = 15;

	private final CaptureView    				_captureView;
	private final GlobalCamObserver				_globalCamObserver;
	private final SCResolution					_receiveRes = new SCResolution();
	private final SCResolution					_sendRes    = new SCResolution();
	/**
	 * Starts as true; setRtpContext and dispose set it to false, which is what the reader thread
	 * waits for before its first read.
	 */
	private final SimpleLock _rtpContextWaitLock = new SimpleLock(true);

	private NativeVideoEncodingThread			_videoEncodingThread;

	/**
	 * Millisecond timestamp of the last frame accepted by handleWaitForFps; 0 means no frame has
	 * been accepted yet.
	 */
	private long    							_lastFrameTime;
	/**
	 * Accumulated lateness in milliseconds, kept within 0..100, which lets a following frame pass
	 * earlier so the average rate stays near the target.
	 */
	private long								_fpsOverhead;
	
	private boolean    							_isLastCapturedFrameDirty;
	private boolean                             _isActive;
	
    private boolean								_isVideoQualityManagerStarted;
	
	
	private Map<Long, SCGroupCallStreamInfo> 	_groupCallInfos;
	private boolean								_isGroupCall;
	private boolean								_hasCaptureStarted;
	private View								_view;
	private Bitmap _glBitmap;

	/**
	 * Held weakly, so get() may return null at any time and every caller checks for that.
	 */
	private WeakReference<IVideoMaster> _videoMaster = new WeakReference<IVideoMaster>(null);
	private Object _recoder;
	private long _previewFrameCount;
	private int 								_targetCaptureFrameRate = DEFAULT_FRAMERATE;
	private int									_targetScreenShareFrameRate = 3;

	private long 								_receivedFrameCount;
	private VideoStreamReaderThread _videoStreamReaderThread;
	private NativeRtpContext _rtpContext;
	private RawFrame						_lastCapturedFrame;
	/**
	 * Reusable copy target for updateLastCapturedFrame; _lastCapturedFrame.data points at this
	 * same array.
	 */
	private byte[]							_tmpCapturedFrame  = new byte[0];
	private long							_ownSsrc;
	private IVideoSlave.State _videoSlaveState = IVideoSlave.State.PlayAndCapture;
	private boolean _prepareResolutionSwitch;
	private Dimension _previewDimen = new Dimension();
	private int _rotateCameraImage = 0;
	/**
	 * Registers with GlobalCam and the core event facade; dispose removes both registrations, so
	 * each instance must be disposed to avoid leaking observers.
	 */
	public SCVideoSlave() {
		_globalCamObserver = new GlobalCamObserver();
		GlobalCam.getInstance().addObserver(_globalCamObserver);
		SCCoreFacade.instance().subscribe(this);
		_captureView = new CaptureView();

		if(C2CallSdk.videoFilterHandler() != null) {
			C2CallSdk.videoFilterHandler().init();
		}
	}

	/**
	 * Blocks inside the encoding thread until a processed frame is available; returns null only
	 * when no encoding thread exists.
	 */
	@Override
	public VideoFrame getCaptureVideoFrame() {
		if(_videoEncodingThread == null) {
			Ln.e("fc_video", "* * * Error: getCaptureVideoFrame() - _videoEncodingThread is null!");
			return null;
		}

		return _videoEncodingThread.takeProcessedFrame();
	}

	@Override
	public boolean isCaptureFrameAvailable() {
		if(_videoEncodingThread == null) {
			return false;
		}

		return _videoEncodingThread.getAvailableFrameCount() > 0;
	}

	@Override
	public int getTargetCaptureFrameRate() {
		return _targetCaptureFrameRate;
	}

	/**
	 * When no quality handler is installed the call is ignored completely: the field keeps its old
	 * value and no event is posted.
	 */
	@Override
	public void setTargetCaptureFrameRate(int fps) {
        if(C2CallSdk.videoQualityHandler() == null) {
            return;
        }
		C2CallSdk.videoQualityHandler().setTargetFramerate(fps, true);
		_targetCaptureFrameRate = fps;
		EventBus.getDefault().post(new SCVideoFramerateEvent(fps));
	}

	@Override
	public void setTargetBitrate(int targetBitrate, boolean transmit) {
        if(C2CallSdk.videoQualityHandler() == null) {
            return;
        }

		C2CallSdk.videoQualityHandler().setTargetBitrate(targetBitrate, transmit);
	}

	@Override
	public boolean isLastCapturedFrameAvailable() {
		return _lastCapturedFrame != null;
	}

	@Override
	public void deleteLastCapturedFrame() {
		_lastCapturedFrame = null;
	}

	@Override
	public long getReceivedFrameCount() {
		return _receivedFrameCount;
	}

	@Override
	public IVideoMaster getVideoMaster() {
		return _videoMaster.get();
	}

	@Override
	public IBlockingDataProvider<FrameData> getFrameProvider() {
		return _videoStreamReaderThread;
	}

	@Override
	public void setFrameProviderChangedListener(IDataChangedListener<IBlockingDataProvider<FrameData>> listener) {
		//ignore
	}

	@Override
	public void setVideoMaster(IVideoMaster master) {
		Ln.d("fc_video", "SCVideoSlave.setVideoMaster() - %s", master);
		_videoMaster = new WeakReference<IVideoMaster>(master);
	}

	/**
	 * Must run before the instance is dropped, because it is the only place that removes the
	 * GlobalCam observer and the event subscription.
	 */
	@Override
	public void dispose() {
		Ln.x("fc_nativertp", "SCVideoSlave.dispose()");
		try {
			// The observer and the event subscription are removed before this early return. The
			// finally block still runs and detaches the slave from VideoCallManager.
			GlobalCam.getInstance().deleteObserver(_globalCamObserver);
			SCCoreFacade.instance().unsubscribe(this);
			if(!VideoManager.isVideoAvailable()) {
				Ln.x("fc_nativertp", "dispose() - there is no video available on this device.");
				return;
			}

			// Clearing _isActive and then waking waiters on the lock lets a reader blocked on the
			// RTP context leave its loop instead of waiting forever.
			_isActive = false;
			_rtpContextWaitLock.setValue(false);
			synchronized(_rtpContextWaitLock) {
				_rtpContextWaitLock.notifyAll();
			}

			// The encoding thread is deactivated before it is interrupted, so it stops even if it
			// is not currently blocked.
			if(_videoEncodingThread != null) {
				_videoEncodingThread.setActive(false);
				_videoEncodingThread.interrupt();
				_videoEncodingThread = null;
			}

			if(_videoStreamReaderThread != null) {
				_videoStreamReaderThread.interrupt();
				_videoStreamReaderThread = null;
			}



			if(_videoMaster.get() != null) {

				Ln.x("fc_nativertp", "SCVideoSlave.dispose() - Calling master.onVideoStopped");
				Ln.x("fc_test", "SCVideoSlave.dispose() - Calling master.onVideoStopped 1 -- %s", _videoMaster);
				Ln.x("fc_test", "SCVideoSlave.dispose() - Calling master.onVideoStopped 2 -- %s", _videoMaster.get());
				_videoMaster.get().onVideoStopped();
			}

			if(C2CallSdk.videoFilterHandler() != null) {
				C2CallSdk.videoFilterHandler().destroy();
			}

		}
		catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			// Always clears the SDK's slave reference, even after an exception or the early return
			// above.
			_isActive = false;
			_previewFrameCount = 0;
			VideoCallManager.getInstance().setVideoSlave(null);
		}
	}

	@Override
	public void onPreStop() {
		Ln.d("fc_nativertp", "SCVideoSlave.onPreStop()");
		try {
			if(_videoMaster.get() != null) {
				_videoMaster.get().onVideoPreStop();
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public Map<Long, SCGroupCallStreamInfo> getGroupCallInfos() {
		return _groupCallInfos;
	}

	@Override
	public void setGroupCall(boolean group) {
		_isGroupCall = group;
	}

	@Override
	public boolean isGroup() {
		return _isGroupCall;
	}




	@Override
	public SCResolutionList getCamResolutions() {
		if(C2CallSdk.videoQualityHandler() == null) {
			return null;
		}

		return  C2CallSdk.videoQualityHandler().getInitializedResolutions();
	}

	@Override
	public void setResolutionIdx(int idx, boolean transmit) {
		if(C2CallSdk.videoQualityHandler() == null) {
			return;
		}

		C2CallSdk.videoQualityHandler().setResolutionIdx(idx, transmit);
	}

	/**
	 * Forwards only when _isVideoQualityManagerStarted is true; otherwise the flag is silently
	 * dropped.
	 */
	@Override
	public void activateVideoQualityManager(boolean flag) {
		if(C2CallSdk.videoQualityHandler() == null) {
			return;
		}

		if(_isVideoQualityManagerStarted) {
            C2CallSdk.videoQualityHandler().activate(flag);
		}
		
	}

	@Override
	public void forceDisableVideoQualityManager(boolean flag) {
		Ln.d("fc_video", "SCVideoSlave.forceDisableVideoQualityManager() - disable: %b, qualityManagerStarted: %b", flag, _isVideoQualityManagerStarted);
        if(C2CallSdk.videoQualityHandler() == null) {
            Ln.w("fc_video", "* * * WarningSCVideoSlave.forceDisableVideoQualityManager() - _qualityManager is null!");
            return;
        }

        C2CallSdk.videoQualityHandler().forceDisabled(flag);
	}

	@Override
	public void setMaxQuantizer(int quantizer, boolean transmit) {
		if(C2CallSdk.videoQualityHandler() == null) {
			return;
		}

		C2CallSdk.videoQualityHandler().setMaxQuantizer(quantizer, transmit);
		EventBus.getDefault().post(new SCVideoMaxQuantizerEvent(quantizer));
	}

	@Override
	public void setVideoState(IVideoSlave.State state) {
		Ln.d("fc_video", "SCVideoSlave.setVideoState() - state: %s", state);
		_videoSlaveState = state;
	}


	/**
	 * Copies the caller's buffer so the original can go back to the camera. The copy array is
	 * reallocated only when the frame size changes, so repeated frames of one resolution reuse a
	 * single array and overwrite the previous content in place.
	 */
	@Override
	public void updateLastCapturedFrame(byte[] buffer, int width, int height) {
		if(buffer == null) {
			Ln.w("fc_video", "* * * Warning: SCVideoSlave.updateLastCapturedFrame() - frame buffer is null!");
			return;
		}

		//todo: check if we have to synchronize _lastCapturedFrame here
		if(_tmpCapturedFrame.length !=  buffer.length) {
			_tmpCapturedFrame = new byte[buffer.length];
		}

		System.arraycopy(buffer, 0, _tmpCapturedFrame, 0, buffer.length);
		byte[] frameBuffer = _tmpCapturedFrame;

		// The RawFrame object is created once and then updated field by field on later calls.
		if(_lastCapturedFrame == null) {
			_lastCapturedFrame = new RawFrame(frameBuffer, width, height);
		}

		_lastCapturedFrame.data = frameBuffer;
		_lastCapturedFrame.width = width;
		_lastCapturedFrame.height = height;
	}

	@Override
	public RawFrame getLastCapturedFrame() {
		return _lastCapturedFrame;
	}

	@Override
	public void releaseLastCapturedFrame() {
		_isLastCapturedFrameDirty = true;
	}

	/**
	 * Returns the live instance that the reader thread overwrites with every decoded frame, not a
	 * snapshot; getSendResolution behaves the same way with onPreviewFrame.
	 */
	@Override
	public SCResolution getReceiveResolution() {
		return _receiveRes;
	}



	/**
	 * The value is also kept in a field so that onStartEncodingThread can apply it to a thread
	 * created later.
	 */
	@Override
	public void setRotateCameraImage(int rotation) {
		_rotateCameraImage = rotation;
		if(_videoEncodingThread != null) {
			Ln.e("fc_video", "SCVideoSlave.setRotateCameraImage() - %d, stack: %s", rotation, StackTraceUtil.currentStackTrace());
			_videoEncodingThread.setRotateCameraImage(rotation);
		}
		Ln.d("fc_video", "SCVideoSlave.setRotation() - done");
	}

	/**
	 * Unlike setRotateCameraImage, the value is not stored: it is lost if no encoding thread
	 * exists yet.
	 */
	@Override
	public void setRotation(int rotation) {
		Ln.d("fc_video", "SCVideoSlave.setRotation() - %d, stack: %s", rotation, StackTraceUtil.currentStackTrace());
		if(_videoEncodingThread != null) {
			_videoEncodingThread.setRotation(rotation);
		}
		Ln.d("fc_video", "SCVideoSlave.setRotation() - done");
	}

	@Override
	public void setGlImage(Bitmap b) {
		_glBitmap = b;
	}

	@Override
	public Bitmap getGlImage() {
		return _glBitmap;
	}

	@Override
	public void startScreenCapture(View view) {
		_view = view;
		_videoSlaveState = State.ScreenSharing;
	}

	@Override
	public void stopScreenCapture() {
		_view = null;
		_videoSlaveState = State.PlayAndCapture;
	}

	/**
	 * Only one recorder runs at a time; a second call while one is active does nothing. Below API
	 * 18 it throws instead.
	 */
	@Override
	public void startScreenRecorder(Activity act, View screenView, String id, String folderName) {
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			if(_recoder == null) {
				_recoder = new VideoRecoder(act, screenView, id, folderName);
				((VideoRecoder) _recoder).start();
			}
		}
		else {
			throw new UnsupportedOperationException("This method is only available for Androdid SDK Level 18+");
		}
	}



	/**
	 * Ends the pause started by prepareResolutionSwitch; while the flag is set, every preview
	 * frame is returned to the camera unprocessed.
	 */
	@Override
	public void commitResolutionSwitch() {
		_prepareResolutionSwitch = false;
	}

	@Override
	public void prepareResolutionSwitch() {
		_prepareResolutionSwitch = true;
	}


	@Override
	public void stopScreenRecorder() {
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			if (_recoder != null) {
				((VideoRecoder) _recoder).stopRecoder();
				_recoder = null;
			}

		}
		else {
			throw new UnsupportedOperationException("This method is only available for Androdid SDK Level 18+");
		}

	}

	/**
	 * Any previous reader is interrupted and replaced, so at most one reader is held by this
	 * slave.
	 */
	@Override
	public void startVideoStreaming() {
		Ln.x("fc_nativertp", "SCVideoSlave.startVideoStreaming()");
		if(_videoStreamReaderThread != null) {
			_videoStreamReaderThread.interrupt();
			_videoStreamReaderThread = null;
		}

		_videoStreamReaderThread = new VideoStreamReaderThread();
		_videoStreamReaderThread.start();
	}

	@Override
	public Dimension getPreviewDimen() {
		return _previewDimen;
	}

	@Override
	public void setPreviewDimen(Dimension d) {
		_previewDimen = d;
	}



	@Override
	public SCResolution getSendResolution() {
		return _sendRes;
	}



	/**
	 * Returns the reader's live set, which it keeps adding to, or a fresh empty set when no reader
	 * exists.
	 */
	@Override
	public Set<Long> getVideoStreams() {
		if(_videoStreamReaderThread != null) {
			return _videoStreamReaderThread.getSsrcData();
		}
		return new HashSet<Long>();
	}

	@Override
	public void setTargetScreenShareFrameRate(int fps) {
		_targetScreenShareFrameRate = fps;
	}

	@Override
	public long getOwnSscr() {
		return _ownSsrc;
	}

	@Override
	public double getAvgEncodingDuration() {
		if(_videoEncodingThread != null) {
			return _videoEncodingThread.getAvgEncodingDuration();
		}
		return 0.0;
	}

	/**
	 * Only the Released state is handled; any other camera switch state leaves the last frame
	 * untouched.
	 */
	@SCEventCallback(threadMode = SCThreadMode.PostThread)
	private void onEvent(SCCamSwitchEvent evt) {
		Ln.d("fc_video", "SCVideoSlave.onEvent() - evt: %s", evt);

		switch (evt.getState()) {
			case Released:
				clearLastCapturedFrame();
				break;

		}
	}

	/**
	 * Blanks the cached frame in place, treating it as a Y plane of width*height bytes followed by
	 * chroma. Y becomes 16 and chroma 128 (stored as -128), which in limited-range YUV is black.
	 * For 640x480 that is 307200 Y bytes, then the rest of the array.
	 */
	private void clearLastCapturedFrame() {
		if(_lastCapturedFrame != null && _lastCapturedFrame.data != null) {
			final int UV_OFFSET = _lastCapturedFrame.width * _lastCapturedFrame.height;
			Arrays.fill(_lastCapturedFrame.data, 0, UV_OFFSET, (byte)16);
			Arrays.fill(_lastCapturedFrame.data, UV_OFFSET, _lastCapturedFrame.data.length, (byte)-128);
		}
	}



	/**
	 * Clearing the lock value releases a reader thread that started before the context was set.
	 */
	@Override
	public void setRtpContext(NativeRtpContext rtpContext) {
		_rtpContext = rtpContext;
		_rtpContextWaitLock.setValue(false);
	}

	/**
	 * Captures the current _rtpContext at creation, so setRtpContext should come first; a rotation
	 * stored earlier is applied before the thread starts.
	 */
	@Override
	public void onStartEncodingThread() {
		Ln.e("fc_nativertp", "SCVideoSlave.onStartEncodingThread()");
		_videoEncodingThread = new NativeVideoEncodingThread(_rtpContext);
		if(_rotateCameraImage != 0) {
			Ln.e("fc_nativertp", "SCVideoSlave.setRotateCameraImage: " + _rotateCameraImage);
			_videoEncodingThread.setRotateCameraImage(_rotateCameraImage);
		}
		_videoEncodingThread.start();
	}


	/**
	 * Every path that does not hand the buffer to the encoder returns it through addCallbackBuffer
	 * so the camera can reuse it; the finally block counts every call, including skipped frames.
	 */
	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		try {
			if(!checkPreviewProcessCondition(data, camera)) {
				return;
			}


			int width = GlobalCam.getInstance().getResolution().width;
			int height = GlobalCam.getInstance().getResolution().height;

			// Without an encoder the frame is still kept as the last captured frame, so a preview
			// image exists before encoding begins.
			if(_videoEncodingThread == null) {
				deinterlaceFrame(data, width, height);
				updateLastCapturedFrame(data, width, height);
				GlobalCam.getInstance().addCallbackBuffer(data);
				return;
			}


			// Filtering runs in place on the preview buffer before it is copied or encoded.
			if(GPUImageHandler.isAvailable() && C2CallSdk.videoFilterHandler() != null) {

				boolean result = filterFrame(data, width, height);
				if(!result) {
					Ln.w("fc_tmp", "* * * Warning: SCVideoSlave.onPreviewFrame() - filtering failed");
					GlobalCam.getInstance().addCallbackBuffer(data);
					return;
				}
			}


			_videoEncodingThread.setCamera(camera);

			// A YUV 4:2:0 frame needs 1.5 bytes per pixel, e.g. 640x480 needs 460800 bytes;
			// shorter buffers are not encoded.
			int size = (int) (width * height * 1.5);

			if(data.length >= size) {
				_sendRes.width = width;
				_sendRes.height = height;

				deinterlaceFrame(data, width, height);
				updateLastCapturedFrame(data, width, height);

				// A true result means the encoder took the buffer, so it is not given back here.
				if(!_videoEncodingThread.processFrame(data, width, height, null)) {
					Ln.w("fc_tmp", "* * * Warning: SCVideoSlave.onPreviewFrame() - video encoding queue is full -> dropping frame");
					GlobalCam.getInstance().addCallbackBuffer(data);
				}

			}
			else {
				Ln.d("fc_tmp", "SCVideoSlave.onPreviewFrame() - wrong buffer size: %d / %d", data.length, size);
			}

		}
		catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			_previewFrameCount++;
		}

	}



	/**
	 * Returns true when the current frame should be skipped. At 15 fps delta is 66 ms. With an
	 * overhead of 10 a frame is skipped when fewer than 56 ms have passed. A frame arriving after
	 * 80 ms adds 14 to the overhead, and one arriving after 60 ms with an overhead of 10 lowers it
	 * to 4.
	 */
	private boolean handleWaitForFps() {
		if(_targetCaptureFrameRate == 0) {
			_targetCaptureFrameRate = DEFAULT_FRAMERATE;

		}
		int fps = _videoSlaveState.isScreenSharing() ? _targetScreenShareFrameRate : _targetCaptureFrameRate;
		// Integer division; a screen share rate of 0 is not replaced by a default the way the
		// capture rate is.
		long delta = 1000 / fps;

		// Backdating the first timestamp by one interval makes the very first frame pass.
		if(_lastFrameTime == 0) {
			_lastFrameTime = System.currentTimeMillis() - delta;
		}

		long now = System.currentTimeMillis();
		long diff = now - _lastFrameTime;

		if(diff < delta - _fpsOverhead)  {
			return true;
		}
		else if(diff < delta) {
			//the frame is taken early, so we reduce the overhead
			_fpsOverhead -= (delta - diff);
		}

		_lastFrameTime = System.currentTimeMillis();

		// Lateness is measured against delta alone, not against the allowance reduced by the
		// overhead.
		if(diff > delta) {
			_fpsOverhead = _fpsOverhead + (diff - delta);
		}

		// Clamping keeps one long stall from letting through a burst of frames afterwards.
		if(_fpsOverhead < 0) {
			_fpsOverhead = 0;
		}

		if(_fpsOverhead > 100) {
			_fpsOverhead = 100;
		}

		return false;
	}

	/**
	 * Returns true only when the frame should be encoded; any false result means the buffer was
	 * already returned or was null.
	 */
	private boolean checkPreviewProcessCondition(byte[] data, Camera camera) {
		// Checked first, so during a resolution switch no other state is inspected.
		if(_prepareResolutionSwitch) {
			Ln.d("fc_video", "SCVideoSlave.onPreviewFrame() -- resolutionSwitch in progress...");
            GlobalCam.getInstance().addCallbackBuffer(data);
			return false;
		}

		// Detaches the preview callback but does not return, so the current frame is still handled
		// by the checks below.
		if(!_isActive && _hasCaptureStarted) {
			Ln.x("fc_nativertp", "onPreviewFrame() -- isActive == false -> releasing cam -- this: %s", this);
			CameraReflector.setPreviewCallback(camera, null);
		}

		if(data == null) {
			Ln.x("fc_nativertp", "onPreviewFrame() -- data is null (Resolution changed?) -> ignore");
			return false;
		}

		// When not playing, camera data is never encoded: the buffer is returned at once, and the
		// rate limiter only paces screen captures at the screen share rate.
		if(!_videoSlaveState.isPlaying()) {
            GlobalCam.getInstance().addCallbackBuffer(data);
			if(handleWaitForFps()) {
				return false;
			}

			if(_videoSlaveState.isScreenSharing()) {
					screenCapture();
			}

			return false;
		}

        // Lazily initialises quality settings on the first playing frame; later calls return early
        // once the handler reports it is initialised.
        initQualityManager(false, -1);

		// Skipped frames must go back to the camera here, because onPreviewFrame returns without
		// touching them.
		if(handleWaitForFps()) {
			GlobalCam.getInstance().addCallbackBuffer(data);
			return false;
		}
		return true;
	}

	/**
	 * A view of zero width or height, for example one not yet laid out, yields no frame; the NV12
	 * array and its ByteBuffer are passed together to the encoder.
	 */
	private void screenCapture() {
		if(_view != null && _view.getWidth() != 0  && _view.getHeight() != 0) {
			ByteBuffer buffer =  _captureView.capture(_view, CaptureView.OutputFormat.NV12);
			if(buffer != null) {
				_videoEncodingThread.processFrame(buffer.array(), _captureView.getWidth(), _captureView.getHeight(), buffer);
			}
		}
	}

	/**
	 * Needs both an RTP context and a quality handler. force bypasses the already-initialised
	 * check, as the camera observer requires after a switch.
	 */
	private void initQualityManager(boolean force, int resId) {
        if(_rtpContext == null || C2CallSdk.videoQualityHandler() == null) {
            return;
        }
        if(!force) {
            if(C2CallSdk.videoQualityHandler().isInitialized()) {
                return;
            }
        }

		SCResolutionList supportedResolutions = GlobalCam.getInstance().getSupportedResolutions();
		if(supportedResolutions == null || supportedResolutions.isEmpty()) {
			return;
		}
        // A negative resId selects the handler's default index, which depends on the context and
        // on whether this is a group call.
        int defResIdx = resId < 0 ? C2CallSdk.videoQualityHandler().getDefaultResolutionIdx(C2CallSdk.context(), _isGroupCall) : resId;
        C2CallSdk.videoQualityHandler().initVideoQuality(supportedResolutions, defResIdx);
	}

	/**
	 * Orientation rule: front cameras are never flipped. Back cameras flip vertically at 0 or 180
	 * degrees and horizontally at 90 or 270, always with Rotation.NORMAL.
	 */
	private void setupFilterHandler() {
		IVideoFilterHandler h = C2CallSdk.videoFilterHandler();

		if(h == null) {
			return;
		}

        h.init();

		int rotationIndex = GlobalCam.getInstance().getCamToDeviceRotation();
		int degree = RotationUtils.indexToDegrees(rotationIndex);
		boolean isFrontFacing = GlobalCam.getInstance().getRotation().isFrontFacing;

		boolean flipHorizontal = false;
		boolean flipVertical = false;

		if(!isFrontFacing) {
			switch (degree) {
				case 0:
					flipVertical = true;
					break;
				case 90:
					flipHorizontal = true;
					break;
				case 180:
					flipVertical = true;
					break;
				case 270:
					flipHorizontal = true;
					break;
			}
		}

		Ln.d("fc_trace_1",
				"SCVideoSlave.setupFilterHandler() - rotation: %d (%d), isFront: %b, flipH: %b, flipV: %b", rotationIndex, degree, isFrontFacing, flipHorizontal, flipVertical);

		h.setRotation(Rotation.NORMAL, flipHorizontal, flipVertical);
	}

	/**
	 * Returns false only when no filter handler exists; when the handler reports failure it only
	 * logs a warning and still returns true.
	 */
	private boolean filterFrame(byte[] data, int width, int height) {
		long t;

		if(C2CallSdk.videoFilterHandler() == null) {
			return false;
		}

		t = System.currentTimeMillis();
		boolean result = C2CallSdk.videoFilterHandler().filter(data, width, height);
		if(!result) {
			Ln.w("tmp", "* * * Warning: SCVideoSlave.filterFrame() - filtering failed");
		}
		t = System.currentTimeMillis() - t;
		if(_previewFrameCount % 100 == 0) {
			Ln.d("fc_tmp", "SCVideoSlave.filterFrame() - duration: %dms", t);
		}
		// Timing is logged once every 100 preview frames, keyed on _previewFrameCount.
		return true;
	}


	/**
	 * Offsets are in bytes: for 640x480, UOFFSET is 307200 and VOFFSET is 153600.
	 */
	private void deinterlaceFrame(byte[] data, int width, int height) {
		int UOFFSET = (width * height);
		int VOFFSET = UOFFSET / 2;
		NativeVideo.instance().deinterlace(data, UOFFSET, VOFFSET);
	}

	/**
	 * Both inputs are copied first so either may be null; ssrc2 holds the old ids and ssrc1 the
	 * new ones.
	 */
	private synchronized void  handleRemovedStreams(Map<Long, SCGroupCallStreamInfo> currentInfos, Map<Long, SCGroupCallStreamInfo> updatedInfos) {
		Map<Long, SCGroupCallStreamInfo> ssrc1 = new HashMap<Long, SCGroupCallStreamInfo>();
		Map<Long, SCGroupCallStreamInfo> ssrc2 = new HashMap<Long, SCGroupCallStreamInfo>();

		if(currentInfos != null) {
			ssrc2.putAll(currentInfos);
		}

		if(updatedInfos != null) {
			ssrc1.putAll(updatedInfos);
		}

		Ln.d("fc_video", "SCVideoSlave.handleRemovedStreams() - old: %s, new: %s", ssrc2, ssrc1);

		Set<Long> toRemove = new HashSet<Long>();
		// Only ids present before but missing now are collected, so streams that were added never
		// trigger a removal.
		for(long newId : ssrc2.keySet()) {
			if(!ssrc1.containsKey(newId)) {
				toRemove.add(newId);
			}
		}

		IVideoMaster master = _videoMaster.get();

		Ln.d("fc_video", "SCVideoSlave.handleRemovedStreams() - remove: %s, master: %s", toRemove, master);
		if(master != null && !toRemove.isEmpty()) {
					master.onVideoStreamsRemoved(toRemove, new HashSet<Long>(ssrc1.keySet()));
		}
	}

	/**
	 * Takes a snapshot of the previous map before replacing it, then compares old and new. For old
	 * {1,2} and new {2,3} the master receives removed {1} and remaining {2,3}. On the first call
	 * the old map is empty, so nothing is reported.
	 */
	@Override
	public void setGroupCallInfos(Map<Long, SCGroupCallStreamInfo> groupCallInfos) {
		if (_groupCallInfos == null) {
			_groupCallInfos = new ConcurrentHashMap<Long, SCGroupCallStreamInfo>();
		}

		ConcurrentHashMap<Long, SCGroupCallStreamInfo> newMap = new ConcurrentHashMap<Long, SCGroupCallStreamInfo>(_groupCallInfos);

		_groupCallInfos = groupCallInfos;

		handleRemovedStreams(newMap, groupCallInfos);
	}

	@Override
	public void updateQuality(VideoQuality level, int value) {
		if(_videoEncodingThread != null) {
			_videoEncodingThread.updateQuality(level, value);
		}
	}



	/**
	 * Reads decoded remote frames from the RTP context on its own thread and serves them to
	 * consumers through a bounded queue.
	 */
	private class VideoStreamReaderThread extends Thread implements IBlockingDataProvider<FrameData> {
		/**
		 * Capacity of 5; frames arriving while it is full are discarded rather than blocking the
		 * read loop.
		 */
		private final ArrayBlockingQueue<FrameData> 	_processedFrames = new ArrayBlockingQueue<FrameData>(5);
		private final double							_avgEncdoingDuration = 0;
		private boolean									_isFirstFrame = true;
		private boolean _finished = false;
		/**
		 * Every stream id seen so far; getVideoStreams and onVideoStreamAdded receive this same
		 * set, not a copy.
		 */
		private Set<Long> _ssrcData = new HashSet<Long>();

		/**
		 * After this call pollData and takeData return null without touching the queue.
		 */
		@Override
		public void finish() {
			Ln.d("fc_video", "VideoStreamReaderThread::finish() - %d", _processedFrames.size());

			_finished = true;
			//push empty fbuffer -> we are waiting for the queue to be non-empty
			//so we have to feed it.
			if(_processedFrames.isEmpty()){
				try {
					_processedFrames.add(new FrameData((ByteBuffer) null, (FrameInfo) null, 0));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		public Set<Long> getSsrcData() {
			return _ssrcData;
		}

		/**
		 * Sets the outer _isActive flag, so starting a reader also marks the slave active; the
		 * loop ends on dispose, on a null read or on an exception.
		 */
		@Override
		public void run() {
			Ln.d("fc_nativertp", "VideoStreamReaderThread.run()");

			try {
				_isActive = true;


				// Waits for a context only while none is set; after a wake-up with no context the
				// loop re-checks _isActive, which dispose clears.
				while(_isActive) {
					if (_rtpContext == null) {
						Ln.d("fc_nativertp", "VideoStreamReaderThread.run() - waiting for rtp context...");
						_rtpContextWaitLock.waitUntilFalse(0);
						Ln.d("fc_nativertp", "VideoStreamReaderThread.run() - waiting for rtp context... - done");
					}

					if (_rtpContext == null) {
						Ln.d("fc_nativertp", "VideoStreamReaderThread.run() - rtp context is still null");
						continue;
					}

					FrameInfo frameInfo = new FrameInfo();
					// The FrameInfo is filled by the read and supplies the stream id, orientation
					// and size used below.
					ByteBuffer buffer = _rtpContext.readDecodedVideoFrame(frameInfo);
					long ssrc = frameInfo.getSsrc();

					// A null buffer from the context ends the reader permanently; restarting
					// requires startVideoStreaming.
					if(buffer == null) {
						Ln.x("fc_nativertp", "VideoStreamReaderThread.run() - read -> returned buffer is null!.");
						break;
					}


					int facingCamera = frameInfo.getOrientation();
					FrameData data = new FrameData(buffer, frameInfo, facingCamera);

					data.ssrc = ssrc;
					data.nativeContext = _rtpContext;
					_receiveRes.width = frameInfo.getWidth();
					_receiveRes.height = frameInfo.getHeight();

					CameraSettings.getInstance().setResolution(_receiveRes.width, _receiveRes.height, false);
					CameraSettings.getInstance().setCameraId(frameInfo.getOrientation(), true);


					//the frame is dropped if the queue is full
					_processedFrames.offer(data);

					if(_isFirstFrame) {
						_isFirstFrame = false;
						Ln.d("fc_nativertp", "VideoStreamReaderThread.run() - fire FirstVideoFrameReceivedEvent");
						EventBus.getDefault().post(new SCFirstVideoFrameReceivedEvent());
					}

					// The master is notified once per new stream id, with the full set of ids
					// known so far.
					if(!_ssrcData.contains(ssrc)) {
						Ln.d("fc_nativertp", "VideoStreamReaderThread.run() - add ssrc: %d", ssrc);
						_ssrcData.add(ssrc);
						IVideoMaster master = getVideoMaster();
						if(master != null){
							master.onVideoStreamAdded(ssrc, _ssrcData);
						}

					}
				}
			}


			catch (Exception e) {
				e.printStackTrace();
			}


			Ln.d("fc_nativertp", "VideoStreamReaderThread.run() - done.");
		}




		/**
		 * Blocks until a frame is queued; returns null if the waiting thread is interrupted.
		 */
		public FrameData takeProcessedFrame() {
			try {
				return _processedFrames.take();
			}
			catch (InterruptedException e) {
				e.printStackTrace();
			}
			return null;
		}

		/**
		 * Returns null both on timeout and once finish has been called.
		 */
		@Override
		public FrameData pollData(long timeout, TimeUnit timeUnit) {
			if(_finished) {
				return null;
			}

			try {
				return _processedFrames.poll(timeout, timeUnit);
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		public FrameData takeData() {
			if(_finished)	 {
				return null;
			}

			return takeProcessedFrame();
		}
	}


	/**
	 * Reacts to a GlobalCam change by forcing quality re-initialisation and recomputing filter
	 * orientation for the new camera.
	 */
	private class GlobalCamObserver implements Observer {

		@Override
		public void update(Observable observable, Object data) {
			Ln.d("fc_video", "%%%%% GlobalCam switch %%%%%%");
			int resId = -1;
			// An Integer payload is taken as the resolution index; any other payload falls back to
			// the handler's default index.
			if(data != null && data instanceof Integer) {
				resId = (int)data;
			}

			initQualityManager(true, resId);

			try {
				setupFilterHandler();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}


}
