/*
 * An OpenGL ES 2 view that pulls frames from the current video slave's frame provider on a
 * background ProcessThread and hands them to a GlRenderer that draws continuously. The thread
 * looks up the provider through VideoCallManager on every loop and waits on _frameProviderLock
 * while there is none; the observer clears that lock once a provider exists. Delivery is gated by
 * _isPaused, which starts true and is cleared by onResume() or by any call to getRenderer().
 * setFrameProvider() starts the thread, and onVideoStopped() or onActivityDestroyed() stop it.
 */
package com.belmevia.sdk.pub.video;

import android.app.Activity;
import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

import com.telnevex.util.LOG;
import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.hardware.GLSurfaceViewReflector;
import com.belmevia.sdk.video.VideoCallManager;
import com.belmevia.sdk.video.gl.AnimationBase;
import com.belmevia.sdk.video.gl.GlRenderer;
import com.belmevia.sdk.pub.activities.SCVideoCallActivity;
import com.belmevia.sdk.pub.common.SCRotation;
import com.belmevia.sdk.pub.data.IBlockingDataProvider;
import com.belmevia.sdk.pub.util.SimpleLock;
import com.belmevia.sdk.lib.util.camera.GlobalCam;

import java.util.Observable;
import java.util.Observer;
import java.util.Timer;
import java.util.concurrent.TimeUnit;

public class GlSurface extends GLSurfaceView implements AnimationBase.AnimationListener {
	private GlRenderer _renderer;

	/**
	 * Clears the lock only once a provider actually exists, so a waiting ProcessThread wakes up to
	 * a provider it can poll.
	 */
	private final Observer _videoManagerObserver = new Observer() {

		@Override
		public void update(Observable observable, Object data) {
			//once the video slave provides a frame provider, release the thread waiting for it
			final IVideoSlave slave = VideoCallManager.getInstance().getVideoSlave();
			if(slave != null && slave.getFrameProvider() != null) {
				_frameProviderLock.setValue(false);
			}

		}

	};

	private Timer _processThreadStopGuard = null;
	/**
	 * Starts set; ProcessThread waits on it for at most 500 ms at a time while no frame provider
	 * is available.
	 */
	private final SimpleLock _frameProviderLock = new SimpleLock(true);
	private ProcessThread _processThread = null;
	private boolean _enableStartAnimations = true;
	/**
	 * Starts paused, so no frames reach the renderer until onResume() or getRenderer() runs.
	 */
	private boolean _isPaused = true;


	// -------------------------------------------------------------------------------------------
	// ProcessThread
	// -------------------------------------------------------------------------------------------
	private class ProcessThread extends Thread {

		private final int _minFps = 4;
		private boolean _firstFrame = true;
		private long _ssrc = -1;
		/**
		 * Volatile because setActive() is called from other threads; the loop only sees the change
		 * after its current wait or poll returns, within about 500 ms.
		 */
		private volatile boolean _isActive = false;

		@Override
		public void run() {
			Ln.d("fc_video", "ProcessThread.run() - start...");
			try {
				Ln.d("fc_video", "ProcessThread - running.. - isActive: %b", _isActive);
				setName("GlSurface_Process");
				_isActive = true;

				while(_isActive) {

					final IBlockingDataProvider<FrameData> frameProvider = getFrameProvider();
					if(frameProvider == null) {
						Ln.d("fc_video", "GlSurface.ProcessThread.run() - wait for frameProvider...");
						// Both outcomes continue: the loop re-reads the provider either way, so
						// the wait only limits how often it checks.
						if(!_frameProviderLock.waitUntilFalse(500)) {
							Ln.d("fc_video", "GlSurface.ProcessThread.run() - wait for frameProvider... still no provider set. -> continue");
							continue;
						}
						continue;
					}

					// Frames polled while paused are discarded just below, so the provider keeps
					// being drained during a pause.
					final FrameData frameData = frameProvider.pollData(250, TimeUnit.MILLISECONDS);

					if(_isPaused) {
						continue;
					}

					if(frameData == null) {
						Ln.d("fc_video", "* * * * * No video frame available -> encqueue null-frame.");
						// Enqueues one null frame for each 250 ms poll that returned nothing.
						_renderer.addFrame((FrameData)null);
						continue;
					}
					if(frameData.data == null || _renderer.isActive() == false) {
						Ln.d("fc_video", "ProcessThread -> conintue: %s / %b", frameData.data, _renderer.isActive());
						continue;
					}

					if(_enableStartAnimations) {
						_renderer.redrawPreview();
					}
					if(_firstFrame) {
						_ssrc = frameData.ssrc;
					}
					_firstFrame = false;
					_renderer.addFrame(frameData);

				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Cancels any stop-guard timer once the loop ends, whether it exits normally or
				// through an exception.
				_isActive = false;
				if(_processThreadStopGuard != null) {
					_processThreadStopGuard.cancel();
					_processThreadStopGuard = null;
				}
			}
		}

		public void setActive(boolean active) {
			_isActive = active;
		}

	}


	// -------------------------------------------------------------------------------------------
	// Construction
	// -------------------------------------------------------------------------------------------
	public GlSurface(Context context, AttributeSet set) {
		super(context, set);
		// GLSurfaceView needs the client version set before setRenderer(), which initRenderer()
		// calls next.
		GLSurfaceViewReflector.setEglContextClientVersion(this, 2);

		if(!isInEditMode()) {
			initRenderer(context);
		}
	}

	// -------------------------------------------------------------------------------------------
	// Getters / Setters
	// -------------------------------------------------------------------------------------------

	private IBlockingDataProvider<FrameData> getFrameProvider() {
		final IVideoSlave slave = VideoCallManager.getInstance().getVideoSlave();
		return  slave != null ? slave.getFrameProvider() : null;
	}

	public void enableStartAnimations(boolean enabled) {
		_enableStartAnimations = enabled;
		// Mirroring follows the same flag, so enabling start animations also mirrors the image.
		_renderer.setMirrored(enabled);
	}

	public GlRenderer getRenderer() {
		// Side effect: fetching the renderer un-pauses frame delivery, and getScaleMethod() and
		// setScaleMethod() go through here too.
		_isPaused = false;
		return _renderer;
	}

	public ScaleMethod getScaleMethod() {
		return getRenderer().getScaleMethod();
	}

	public void initRenderer(Context context){

		_renderer = new GlRenderer(context);
		_renderer.setListener(this);

		setDebugFlags(DEBUG_CHECK_GL_ERROR | DEBUG_LOG_GL_CALLS);

		setRenderer(_renderer);

		setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);

	}

	public void onActivityDestroyed() {
		LOG.d("fc_video", "onActivityDestroyed()");

		if(_processThread != null) {
			_processThread.setActive(false);
		}


		try {
			GlobalCam.getInstance().releaseCaptureAsync(true);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onAnimationFinished(AnimationBase anim) {
		LOG.d("fc_video", "onAnimationFinished() - " + _processThread);
	}

	@Override
	public void onAnimationStarted(AnimationBase anim) {
		LOG.d("fc_video", "onAnimationStarted() - " + _processThread);
	}

	@Override
	public void onPause() {
		_isPaused = true;
		super.onPause();
	}

	@Override
	public void onResume() {
		_isPaused = false;
 		super.onResume();

	}

	public void onRotation(SCRotation rotation) {
		if(_renderer == null) {
			return;
		}
		_renderer.setRotation(rotation);
		// A rotation always switches mirroring off, undoing enableStartAnimations(true).
		_renderer.setMirrored(false);
	}

	public void onVideoStopped() {
		LOG.d("fc_video", "GlSurface.onVideoStopped()");

		// Stops the thread first, then finishes the provider and the renderer; the activity is
		// finished only when this view lives in an SCVideoCallActivity.
		try {
			if(_processThread != null) {
				_processThread.setActive(false);
			}

			final IBlockingDataProvider<FrameData> frameProvider = getFrameProvider();
			if(frameProvider != null) {
				frameProvider.finish();
			}

			_renderer.stop();

			if(getContext() instanceof SCVideoCallActivity) {
				((Activity)getContext()).finish();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}


		// Camera release sits in its own try, so it still runs when the shutdown steps above
		// throw.
		try {
			GlobalCam.getInstance().releaseCaptureAsync(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setFrameProvider(IBlockingDataProvider<FrameData> provider) {
		LOG.d("fc_video", "setFrameProvider()");
		// Any running thread is told to stop before a new one starts; the new thread finds its
		// provider through VideoCallManager on each loop.
		if(_processThread != null) {
			_processThread.setActive(false);
		}
		_processThread = new ProcessThread();
		_processThread.start();
	}

	public void setScaleMethod(ScaleMethod scaleMethode) {
		getRenderer().setScaleMethod(scaleMethode);
	}



}
