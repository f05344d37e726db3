/*
 * Drives the broadcaster's own video on the record screen. Binding the view holder creates a
 * preview slot controller fed by a last-captured-frame source. Starting video launches a worker
 * thread that starts that renderer, opens the front camera at the default resolution and sets the
 * slave's image rotation from the camera orientation. The worker and the synchronized stream
 * callback share the controller's monitor. Stopping video resets the rotation the worker may have
 * set, and stream add and remove events are only logged.
 */
package com.belmevia.sdk.pub.gui.broadcasting.recording.controller;

import android.app.Activity;
import android.hardware.Camera;
import android.view.View;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.video.source.LastCapturedFrameSource;
import com.belmevia.sdk.lib.util.camera.GlobalCam;
import com.belmevia.sdk.pub.common.SCResolution;
import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.pub.gui.broadcasting.core.SCBroadcastVideoBaseController;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;
import com.belmevia.sdk.pub.gui.videochat.controller.IVideoSlotController;
import com.belmevia.sdk.pub.gui.videochat.controller.IVideoSlotControllerFactory;
import com.belmevia.sdk.pub.gui.videochat.controller.SCVideoSlotControllerFactory;
import com.belmevia.sdk.pub.gui.videochat.controller.SCVideoSlotType;
import com.belmevia.sdk.pub.util.SimpleLock;
import com.belmevia.sdk.pub.video.CamOrientation;
import com.belmevia.sdk.pub.video.IVideoSlave;

import java.util.ArrayList;
import java.util.Set;

public class SCBroadcastRecordController 
	extends SCBroadcastVideoBaseController<IBroadcastRecordViewHolder> 
	implements IBroadcastRecordController {
	
	/**
	 * Capture uses the front-facing camera, and the same id selects both the resolution list and
	 * the camera that is opened.
	 */
	private final int 						_camId				= Camera.CameraInfo.CAMERA_FACING_FRONT;
	
	private final SimpleLock 				_camSwitchLock 		= new SimpleLock(false);

	private IVideoSlotControllerFactory		_videoSlotFactory	= new SCVideoSlotControllerFactory();
	
	/**
	 * Null until a view holder with a preview slot is bound; each use below checks for null, and
	 * getPreviewSlotController may return null.
	 */
	private IVideoSlotController				_previewSlotController;
	
	
	public SCBroadcastRecordController(View view, final SCViewDescription vd) {
		super(view, vd);
		Ln.d("c2app", "SCBroadcastRecordController.SCBroadcastRecordController() (v2)");
	}

	
	@Override
	protected IBroadcastRecordViewHolder onCreateViewHolder(View v, SCViewDescription vd) {
		final IBroadcastRecordViewHolder vh		= new SCBroadcastRecordViewHolder(v, vd);
		
		Ln.d("fc_video", "SCBroadcastRecordController.onCreateViewHolder() - v: %s, surface: %s", v, vh.getItemPreviewSlot());
		
		return vh;
	}
	
	@Override
	protected void onBindViewHolder(IBroadcastRecordViewHolder vh) {
		
		// Surface binding is a protected hook that does nothing here, so subclasses can override
		// it; the preview slot binding is private.
		onBindSurfacePreview(vh);
		onBindPreviewSlot(vh);
	}

	
	private void onPreviewStarted() {
	}
	
	protected void onBindSurfacePreview(IBroadcastRecordViewHolder vh) {
		
	}

	private void onBindPreviewSlot(IBroadcastRecordViewHolder vh) {
		
		// A layout without a preview slot gets no slot controller, so the later renderer calls
		// only log a warning or do nothing.
		if(vh.getItemPreviewSlot()!=null) {
			
			_previewSlotController 	= _videoSlotFactory.create(SCVideoSlotType.Preview
																, vh.getItemPreviewSlot());
			// The slot shows frames from a last-captured-frame source rather than a live camera
			// surface; onCreate is then called with a null second argument.
			_previewSlotController.setVideoSource(new LastCapturedFrameSource(20));
			_previewSlotController.onCreate(getContext(), null);
		}
	}

	
	private boolean startPreviewRenderer() {
	
		Ln.d("fc_video", "SCBroadcastRecordController.startPreviewRenderer()");
		
		// Rendering needs both conditions, started video and an existing preview slot controller.
		// If either is missing, the method logs a warning and returns false without rendering.
		if(!_videoStarted) {
			Ln.w("fc_video", "* * * Warning: SCBroadcastRecordController.startPreviewRenderer() - video not started");			
			return false;
		} else if(_previewSlotController==null) {			
			Ln.w("fc_video", "* * * Warning: SCBroadcastRecordController.startPreviewRenderer() - previewSlotController is null!");
			return false;
		}

		_previewSlotController.startRenderer();
		
		return true;
	}
	
	public IVideoSlotController getPreviewSlotController() {
		return _previewSlotController;
	}
	
	/**
	 * Renders the preview video image and starts capturing from the camera.
	 */
	private class StartPreviewThread extends Thread {
		
		private final IVideoSlave 	_videoSlave;
		
		public StartPreviewThread(IVideoSlave videoSlave) {
			_videoSlave 	= videoSlave;
		}
		
		@Override
		public void run() {
	
			// A missing view holder means the UI has been torn down, so the thread exits without
			// touching the camera.
			if(getViewHolder()==null) {
				/** UI destroyed: ignore video request */
				return;
			} 
			
			try {
				// Holds the controller's monitor for the whole start-up, so synchronized methods
				// such as onVideoStreamAdded wait until capture has been configured.
				synchronized (SCBroadcastRecordController.this) {

					if(_videoSlave!=null) {
						
						/** render Broadcast Video Source in preview slot*/
						
						startPreviewRenderer();
						
						/** Start capturing */
	
						int resIdx	= C2CallSdk.videoQualityHandler().getDefaultResolutionIdx( getContext(), false);	
						
						ArrayList<SCResolution> list = GlobalCam.getInstance().getSupportedResolutionsById(_camId); 
						
						Ln.e("fc_video", "SCBroadcastRecordController.StartVideoThread() - index: %d, reolutions: %s", resIdx, list);
						
						// resIdx indexes the camera's supported-resolution list. An index past its
						// end throws, the catch below prints it, and capture does not start.
						SCResolution defaultRes	= list.get( resIdx);
							
						GlobalCam.getInstance().startCapture(_videoSlave
				  										   , _camId
				  										   , defaultRes.width
				  										   , defaultRes.height
				  										   , 15);
						
						/** get cam/ display orientation */
						Activity act 			= getContextActivity();
						if(act!=null) {
							GlobalCam.getInstance().getCameraDisplayOrientation(act);
						}
						CamOrientation cp		= GlobalCam.getInstance().getRotation();
						if(cp == null) {
							Ln.e("fc_video", "SCBroadcastRecordController: orientation == null");
						} else {
							Ln.e("fc_video", "SCBroadcastRecordController: orientation == " + cp.rotation + " / 0 / " + cp.isFrontFacing);
						}
						
						// Example: a reported rotation of 90 sets image rotation 1, and 270 sets
						// 3. A rotation of 0 or 180, or a null orientation, leaves the slave's
						// image rotation unchanged.
						if(cp!=null && cp.rotation==90) {
							Ln.e("fc_video", "SCBroadcastRecordController.setRotateCameraImage(1)");
							_videoSlave.setRotateCameraImage(1);	
						}
						if(cp!=null && cp.rotation==270) {
							Ln.e("fc_video", "SCBroadcastRecordController.setRotateCameraImage(3)");
							_videoSlave.setRotateCameraImage(3);
						}
												
						Ln.e("fc_video", "SCBroadcastRecordController: videoSlave.setRotation : " + GlobalCam.getInstance().getCamToDeviceRotation());
						// The slave's own rotation is always set to 0; the cam-to-device rotation
						// on the line above is only logged, not applied.
						_videoSlave.setRotation(0);
						
						Ln.d("fc_video", "## ## ## FaceDetection - max faces: %d", GlobalCam.getInstance().getMaxDetectedFaces());
						onPreviewStarted();
						
					}
				}
			
			} catch (Exception e) {
				// Any exception during start-up is only printed; the thread ends and no error
				// reaches the caller.
				e.printStackTrace();
			}
		}
	}
	
	@Override
	protected void stopRenderers() {
		Ln.d("fc_video", "SCBroadcastVideoController.stopRenderers()");
		// Only the preview slot renderer is stopped; with no slot bound this does nothing.
		if(_previewSlotController!=null) {
			_previewSlotController.stopRenderer();
		}
	}

	@Override
	protected void onDestroyRenderers() {
		Ln.d("fc_video", "SCBroadcastVideoController.onDestroyRenderers()");
		// Only the preview slot controller is destroyed; with no slot bound this does nothing.
		if(_previewSlotController!=null) {
			_previewSlotController.onDestroy();
		}
	}

	@Override
	public void onVideoStreamsRemoved(Set<Long> removedStreamIds, Set<Long> remainingStreamIds) {
		
		// Stream changes are only logged; the record screen keeps its single preview slot and
		// changes no state.
		Ln.w("fc_video", "* * * Warning: SCBroadcastRecordController.onVideoStreamsRemoved() - in a broadcast there should always be exact 1 video stream!");
	}

	@Override
	public synchronized void onVideoStreamAdded(long streamId, Set<Long> remainingStreamIds) {
		
		Ln.w("fc_video", "* * * Warning: SCBroadcastRecordController.onVideoStreamsRemoved() - in a broadcast there should always be exact 1 video stream!");
	}

	@Override
	public void onStartVideo() {
	
		Ln.e("fc_video", "SCBroadcastRecordController.onStartVideo()");
		
		// Capture starts on a separate thread with the slave current at this moment, and
		// super.onStartVideo runs right after, alongside that thread.
		Thread t	= new StartPreviewThread(getVideoSlave());		
		t.start();
		
		super.onStartVideo();
	}

	@Override
	public void onSurfaceVideoClicked(View v) {
		Ln.d("fc_video", "SCBroadcastRecordController.onSurfaceVideoClicked");
		toggleOverlays();
	}

	@Override
	public void onVideoStopped() {
		
		Ln.e("fc_video", "SCBroadcastRecordController.onVideoStopped()");
		final IVideoSlave videoSlave 	= getVideoSlave();
		if(videoSlave!=null) {
			Ln.e("fc_video", "SCBroadcastRecordController.setRotateCameraImage(0)");
			// Resets the image rotation to 0, undoing the 1 or 3 the start-up thread may have set,
			// before the base stop logic runs.
			videoSlave.setRotateCameraImage(0);
		}
		
		super.onVideoStopped();
	}
}
