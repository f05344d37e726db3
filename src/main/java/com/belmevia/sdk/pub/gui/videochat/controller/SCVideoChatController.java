/*
 * Drives the video call screen. It binds the call control buttons and a draggable preview overlay
 * from the view holder, keeps one preview slot controller and a pool of group-member slot
 * controllers, and maps each remote stream ssrc to the slot that renders it. The video slave,
 * always read from the video call manager, reports streams added or removed; those callbacks are
 * posted to the handler, where the slot layout is re-inflated when the remote stream set and the
 * layout resource change, and renderers are then restarted. Renderers start only after
 * onStartVideo sets the started flag, and onVideoPreStop and onVideoStopped clear it again.
 * Lifecycle methods register and remove observers for audio quality, call statistics and slave
 * changes, and subscribe to call events so that a terminating call finishes the activity.
 */
package com.belmevia.sdk.pub.gui.videochat.controller;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.media.AudioManager;
import android.os.Build;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.telnevex.sip.audio.Capture;
import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.R;
import com.belmevia.sdk.lib.util.camerastate.CameraSettings;
import com.belmevia.sdk.lib.util.camera.GlobalCam;
import com.belmevia.sdk.lib.util.device.AudioUtil2;
import com.belmevia.sdk.lib.util.device.RotationUtils;
import com.belmevia.sdk.lib.util.device.DeviceExtra;
import com.belmevia.sdk.lib.util.device.ToastUtil;
import com.belmevia.sdk.lib.util.device.ViewUtil2;
import com.belmevia.sdk.lib.util.device.WakeLockManager;
import com.belmevia.sdk.lib.util.device.KeyguardUtil;
import com.belmevia.sdk.lib.util.device.MemoryUtil;
import com.belmevia.sdk.program.TextureViewGLRenderer;
import com.belmevia.sdk.sip.AndroidSipHandler;
import com.belmevia.sdk.sip.SipMediator;
import com.belmevia.sdk.service.mediator.C2CallServiceMediator;
import com.belmevia.sdk.call.events.CallStateObservable;
import com.belmevia.sdk.video.VideoCallManager;
import com.belmevia.sdk.video.source.DispatcherFrameSource;
import com.belmevia.sdk.video.source.LastCapturedFrameSource;
import com.belmevia.sdk.pub.common.SCResolution;
import com.belmevia.sdk.pub.common.SCVideoCallRegion;
import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.pub.eventbus.SCEventCallback;
import com.belmevia.sdk.pub.eventbus.SCThreadMode;
import com.belmevia.sdk.pub.eventbus.events.SCCallEvent;
import com.belmevia.sdk.pub.facade.SCCoreFacade;
import com.belmevia.sdk.pub.facade.SCMediaFacade;
import com.belmevia.sdk.pub.gui.core.common.SCActivityResultDispatcher;
import com.belmevia.sdk.pub.gui.core.controller.SCBaseController;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;
import com.belmevia.sdk.pub.gui.videochat.decorator.IVideoChatDecorator;
import com.belmevia.sdk.pub.gui.videochat.decorator.SCVideoChatDecorator;
import com.belmevia.sdk.pub.util.SimpleLock;
import com.belmevia.sdk.pub.video.IVideoChatLayoutFactory;
import com.belmevia.sdk.pub.video.IVideoMaster;
import com.belmevia.sdk.pub.video.IVideoSlave;
import com.belmevia.sdk.pub.video.SCGroupCallStreamInfo;
import com.belmevia.sdk.thirdparty.flurry.Flurry;
import com.belmevia.sdk.thirdparty.flurry.FlurryEventType;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Serves as both the screen controller and the video master that the slave calls back;
 * setVideoSlave registers this instance on the slave.
 */
@SuppressWarnings({"deprecation", "serial"})
public class SCVideoChatController extends SCBaseController<IVideoChatViewHolder> 
	implements IVideoChatController, IVideoMaster
{

	// Keys for the preview overlay margins in the activity's private preferences; they are written
	// when a drag ends and read back in onLoadOverlayPosition.
	private static final String PREF_PREVIEW_LEFT					= "pref_preview_left";
	private static final String PREF_PREVIEW_RIGHT 					= "pref_preview_right";
	private static final String PREF_PREVIEW_TOP 					= "pref_preview_top";
	private static final String PREF_PREVIEW_BOTTOM 				= "pref_preview_bottom";

	// Starts at -1, so the first reported quality (unless it is -1) passes the equality check in
	// onConnectionQuality and gets decorated.
	private int 										_connectionQuality				= -1;
	// Applies the visual state for button states, connection quality and call statistics; it is
	// handed this controller each time.
	private final IVideoChatDecorator			 		_decorator						= new SCVideoChatDecorator(); 
	// Created in onBindPreviewSlot only when the view holder has a preview slot; otherwise it
	// stays null, and preview start, stop, destroy and scale toggling are skipped.
	private IVideoSlotController						_previewSlotController;
	private final AudioQualityObserver 					_audioObserver					= new AudioQualityObserver();
	private final int									_camId							= Camera.CameraInfo.CAMERA_FACING_FRONT;
	// Set inside the synchronized onButtonToggleCamClicked and cleared in the switching thread's
	// finally block, so only one camera switch runs at a time.
	private final SimpleLock							_camSwitchLock 					= new SimpleLock(false);
	private boolean 									_enableFaceDetection 			= false;
	// One group-member controller per slot view from the view holder, in the holder's order;
	// getFreeVideoSlot hands them out first-unused-first.
	private List<IVideoSlotController>					_videoSlotControllers			= new ArrayList<IVideoSlotController>();
	// Maps a remote ssrc to the slot rendering it; getFreeVideoSlot refuses ssrcs already present
	// and slots already used, so a slot appears at most once.
	private Map<Long, IVideoSlotController>				_ssrcTovideoSlotMap				= new ConcurrentHashMap<Long, IVideoSlotController>();
	private IVideoSlotControllerFactory					_videoSlotFactory				= new SCVideoSlotControllerFactory();
	// The remote ssrc set (own ssrc removed) that the current layout was built for; it starts
	// empty, so the first non-empty set counts as a change.
	private Set<Long>									_lastSsrcData					= new HashSet<Long>();
	// Created lazily from the slave's frame provider; onVideoPreStop stops it and sets it to null,
	// so the next start builds a fresh one.
	private SCVideoFrameDispatcher						_frameDispatcher;
	// Resource id of the slot layout currently inflated into the container; 0 until the first
	// inflation.
	private int											_curLayout;
	// Gates startVideoRenderer and startPreviewRenderer; set by onStartVideo and cleared by
	// onVideoPreStop and onVideoStopped.
	private boolean										_videoStarted 					= false;
	// Fires when the video call manager notifies its observers and re-registers this controller as
	// master on whatever slave the manager currently holds.
	private final Observer 								_videoCallManagerObserver 	= new Observer() {
		public void update(java.util.Observable observable, Object data) {
			Ln.d("fc_video", "SCVideoChatController.onCreate() - update video slave...");
			setVideoSlave(getVideoSlave());
		}
	};
	
	// Added in onResume and removed in onStart and onStop; it passes the current camera settings
	// to the decorator and then calls the setScaleMethod hook. Exceptions are printed and
	// swallowed, so none reaches the notifying observable.
	private final Observer 								_callStatObserver 			= new Observer() {
		@Override
		public void update(Observable observable, Object data) {
			try {
				final CameraSettings stats = CameraSettings.getInstance();
				if(_decorator != null) {
					_decorator.decorateCallStatistics(SCVideoChatController.this, stats);
					setScaleMethod();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
		
	// Supplies the slot layout resource ids: one peer layout, and group layouts chosen by member
	// count.
	private IVideoChatLayoutFactory						_layoutFactory;
	
	
	// Keeps the layout factory for onUpdateVideoSlotLayout, which dereferences it without a null
	// check whenever the layout is rebuilt.
	public SCVideoChatController(View v, SCViewDescription description, IVideoChatLayoutFactory layoutFactory) {
		super(v, description);
		Ln.d("c2app", "SCVideoChatController.SCVideoChatController() (v2)");
		_layoutFactory = layoutFactory;
	}
	
		
	
	// Synchronized so that the handler runnables and startVideoRenderer create at most one
	// dispatcher; it needs a non-null slave, since it reads the slave's frame provider.
	private synchronized void ensureInitFrameDispatcher() {
		if(_frameDispatcher == null) {
			_frameDispatcher = new SCVideoFrameDispatcher(getVideoSlave().getFrameProvider());
			_frameDispatcher.start();;
		}
	}
	
	// Shows a centered long toast only on devices below Gingerbread; on later versions it does
	// nothing.
	private void handleHandsFreeNotSupported() {
		if (DeviceExtra.getSdkVersion() < Build.VERSION_CODES.GINGERBREAD) {
			final Toast toast = Toast.makeText(getContext(), R.string.sc_msg_call_native_audio_unsupported, Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}
	}
	
	
	private boolean isNewVideoSlot(SCVideoCallRegion region) {
		return false;
	}
	
	// The preview slot takes its frames from a last-captured-frame source rather than from the
	// stream dispatcher, and it is created with a null result dispatcher.
	private void onBindPreviewSlot(IVideoChatViewHolder vh) {
		if(vh.getItemPreviewSlot() == null) {
			return;
		}
		
		_previewSlotController = _videoSlotFactory.create(SCVideoSlotType.Preview, vh.getItemPreviewSlot());
		_previewSlotController.setVideoSource(new LastCapturedFrameSource(20));
		_previewSlotController.onCreate(getContext(), null);		
	}
	
	// Creates one group-member controller per slot view and appends it to the pool; the list order
	// decides which slot a new stream gets first.
	private void onBindVideoSlots(IVideoChatViewHolder vh) {
		if(vh.getItemVideoSlots() == null) {
			return;
		}
		
		for(ViewGroup v : vh.getItemVideoSlots()) {
			IVideoSlotController controller = _videoSlotFactory.create(SCVideoSlotType.GroupMember, v);
			controller.onCreate(getContext(), null);
			_videoSlotControllers.add(controller);
		}
	}
	
	// Listeners are bound first; the preview and group-member slot controllers are created last.
	// onBindPreviewOverlay also restores the saved overlay position.
	@Override
	protected void onBindViewHolder(IVideoChatViewHolder vh) {
		onBindSurfacePreview(vh);
		onBindButtonHangup(vh);
		onBindButtonFillScreen(vh);
		onBindButtonRotatePreview(vh);
		onBindButtonSpeaker(vh);
		onBindButtonMic(vh);
		onbindButtonToggleCam(vh);
		onBindPreviewOverlay(vh);
		onBindSlotLayoutContainer(vh);
		onBindPreviewSlot(vh);
		onBindVideoSlots(vh);
	}
	
	// Empty hook for subclasses; the base class binds nothing for the surface preview.
	protected void onBindSurfacePreview(IVideoChatViewHolder vh) {
		
	}

	// A tap anywhere on the slot layout container toggles the control overlays through
	// onSurfaceVideoClicked.
	private void onBindSlotLayoutContainer(IVideoChatViewHolder vh) {
		bindClickListener(vh.getItemContainerSlotLayout(), new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onSurfaceVideoClicked(v);				
			}
		});
	}
	
	// Clicks call onButtonFillSrceenClicked; click sounds are turned off only when the button
	// exists.
	protected void onBindButtonFillScreen(IVideoChatViewHolder vh) {
		bindClickListener(vh.getItemButtonFillScreen(), new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onButtonFillSrceenClicked(v);				
			}
		});
		if(vh.getItemButtonFillScreen() != null) {
			vh.getItemButtonFillScreen().setSoundEffectsEnabled(false);
		}
	}

	// The same pattern applies to the toggle-camera button: bind the click, then mute its click
	// sound if present.
	protected void onbindButtonToggleCam(IVideoChatViewHolder vh) {
		bindClickListener(vh.getItemButtonToggleCam(), new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onButtonToggleCamClicked(v);				
			}
		});
		if(vh.getItemButtonToggleCam() != null) {
			vh.getItemButtonToggleCam().setSoundEffectsEnabled(false);
		}
		
	}

	protected void onBindButtonRotatePreview(IVideoChatViewHolder vh) {
		bindClickListener(vh.getItemButtonRotatePreview(), new OnClickListener() {
			@Override
			public void onClick(View v) {
				onButtonRotatePreviewClicked(v);				
			}
		});
		if(vh.getItemButtonRotatePreview() != null) {
			vh.getItemButtonRotatePreview().setSoundEffectsEnabled(false);
		}
		
	}
	
	protected void onBindButtonSpeaker(IVideoChatViewHolder vh) {
		bindClickListener(vh.getItemButtonSpeaker(), new OnClickListener() {
			@Override
			public void onClick(View v) {
				onButtonSpeakerClicked(v);				
			}
		});
		if(vh.getItemButtonSpeaker() != null) {
			vh.getItemButtonSpeaker().setSoundEffectsEnabled(false);
		}
		
	}

	protected void onBindButtonMic(IVideoChatViewHolder vh) {
		bindClickListener(vh.getItemButtonMic(), new OnClickListener() {
			@Override
			public void onClick(View v) {
				onButtonMicClicked(v);				
			}
		});
		if(vh.getItemButtonMic() != null) {
			vh.getItemButtonMic().setSoundEffectsEnabled(false);
		}
		
	}

	// The overlay can be dragged, and its last saved margins are applied at bind time; a null
	// overlay makes onLoadOverlayPosition return false.
	protected void onBindPreviewOverlay(IVideoChatViewHolder vh) {
		final View overlay = vh.getItemPreviewOverlay();
		Ln.d("fc_video", "SCVideoChatController.onBindPreviewOverlay() - overlay: %s", overlay);
		
		bindTouchListener(overlay, new PreviewTouchListener());
		
		onLoadOverlayPosition(overlay);
	}

	protected void onBindButtonHangup(IVideoChatViewHolder vh) {
		bindClickListener(vh.getItemButtonHangup(), new OnClickListener() {
			@Override
			public void onClick(View v) {
				onButtonHangupClicked(v);
			}		
		});
		if(vh.getItemButtonHangup() != null) {
			vh.getItemButtonHangup().setSoundEffectsEnabled(false);
		}
	}

	// Flips the global capture silence flag and mutes file playback to match. For example, if
	// capture is not silent, globalSilence becomes true and the "mic off" toast is shown.
	@Override	
	public void onButtonMicClicked(View view) {
		//mic
		final boolean globalSilence = !Capture.isGlobalSilence();
		Capture.setGlobalSilence(globalSilence);
		SCMediaFacade.instance().setMutePlayFile(globalSilence);
		if(_decorator != null) {
			_decorator.decorateButtonStates(this);
		}

		final int resId = (globalSilence ? R.string.sc_msg_call_mic_off : R.string.sc_msg_call_mic_on);
		ToastUtil.showToast(getContext(), resId, Toast.LENGTH_SHORT, Gravity.CENTER);
	}

	// toggleSpeakerphone returns the new speaker state, which picks the toast text after the
	// buttons are redecorated.
	@Override
	public void onButtonSpeakerClicked(View view) {
		//Speaker
		final boolean speakerOn = AudioUtil2.toggleSpeakerphone(getContext());
		if(_decorator != null) {
			_decorator.decorateButtonStates(this);
		}
		final int resId = (speakerOn ? R.string.sc_msg_call_speaker_on : R.string.sc_msg_call_speaker_off);
		ToastUtil.showToast(getContext(), resId, Toast.LENGTH_SHORT, Gravity.CENTER);
		
	}

	// Does nothing without an activity. After rotating the camera clockwise, it pushes the
	// camera-to-device rotation to the slave, and the analytics event is sent only when a slave
	// exists.
	@Override
	public void onButtonRotatePreviewClicked(View view) {
		Ln.d("fc_video", "SCVideoChatController.onButtonRotateClicked()");
		final Activity a = getContextActivity();
		if(a == null) {
			return;
		}
		
		//Rotate
		GlobalCam.getInstance().rotateClockwise(a);
		
		final IVideoSlave slave = getVideoSlave();
		if(slave != null) {
			Flurry.onEvent(FlurryEventType.VideoCallRotateCamClicked);
			slave.setRotation(GlobalCam.getInstance().getCamToDeviceRotation());
		}		
	}

	// Does nothing when the view holder has no preview slot; otherwise it toggles the preview
	// slot's scale type.
	@Override
	public void onButtonFillSrceenClicked(View view) {
		if(getViewHolder().getItemPreviewSlot() == null) {
			return;
		}
		if(_previewSlotController != null) {
			_previewSlotController.toggleScaleType();
		}	
	}	
	
	@Override
	public void onButtonHideClicked(View view) {
		
	}
	
	// Further clicks are ignored while a switch is in progress.
	@Override
	public synchronized void onButtonToggleCamClicked(View view) {
		Ln.d("fc_video", "ViewVideoCall.onButtonToggleCamClicked()");
		if(_camSwitchLock.isTrue()) {
			Ln.w("fc_video", "ViewVideoCall.onButtonToggleCamClicked() - switching cam is already in progress -> ignore");
			return;
		} else {
			_camSwitchLock.setValue(true);
		}

		final int curCam = GlobalCam.getInstance().getCurrentCameraId();
		final int cams = GlobalCam.getInstance().getCameraCount();
		// Cycles through the cameras. With curCam 1 and 2 cameras, newCam is (1+1)%2 = 0; with a
		// single camera it is always 0. A count of 0 makes the modulo throw ArithmeticException
		// before the lock is released.
		final int newCam = ((curCam + 1) %  cams);
		
		// The switch runs off the calling thread. The finally block clears the lock on every exit
		// path, including the early return when there is no activity and any exception.
		new Thread() {
			
			@Override
			public void run() {
				try {
					final boolean isGroup = (getVideoSlave() != null)
							? getVideoSlave().isGroup()
							: false;
					// The default resolution index depends on whether the current call is a group
					// call; it is false when no slave exists.
					final int defResIdx = C2CallSdk.videoQualityHandler().getDefaultResolutionIdx(getContext(), isGroup);
					final Activity a = getContextActivity();
					if(a == null) {
						return;
					}
					GlobalCam.getInstance().switchCam(a, newCam, defResIdx);
					getVideoSlave().setRotation(GlobalCam.getInstance().getCamToDeviceRotation());
				} catch(Exception e){
					e.printStackTrace();
				} finally {
					_camSwitchLock.setValue(false);
				}
			}
		}.start();
	}

	// Recomputes the camera-to-device rotation from the screen rotation (degrees converted to an
	// index), passes it to the slave if one exists, and reports the change as handled.
	@Override
	public boolean onConfigurationChanged(Configuration newConfig) {
		GlobalCam.getInstance().updateCamToDeviceRotation(RotationUtils.degreesToIndex(DeviceExtra.getScreenRotationDegrees(getContext())));
		final IVideoSlave client = getVideoSlave();		
		if(client != null) {
			client.setRotation(GlobalCam.getInstance().getCamToDeviceRotation());
		}
		return true;
	}
	
	// Stopping the native session and ending the call run on a background thread, while the
	// activity is finished right away on the calling thread without waiting for them.
	@Override
	public void onButtonHangupClicked(View v) {
		Ln.d("fc_video", "SCVideoChatController.onButtonHangupClicked() - context: %s", getContext());
		new Thread() {
			public void run() {
				try {
					AndroidSipHandler handler = SipMediator.getSipHandler();
					Ln.d("fc_video", "SCVideoChatController.onButtonHangupClicked() - sipHandler: %s", handler);
					if(handler != null) {
						Ln.d("fc_video", "SCVideoChatController.onButtonHangupClicked() - stopping native session...");
						handler.stopNativeSession();
						Ln.d("fc_video", "SCVideoChatController.onButtonHangupClicked() - stopping native session... - done.");
					}
					C2CallServiceMediator.getInstance().endCall();
					Flurry.onEvent(FlurryEventType.VideoCallHangupClicked);
				} catch (Exception e) {
					e.printStackTrace();
				}
			};
		}.start();
		final Activity a = getContextActivity();	
		if(a == null) {
			return;
		}
		a.finish();
	}
	
	// The order is: wake locks and keyguard, then the voice-call volume stream, then the observers
	// and event subscription, and finally onInitVideoStreams for the streams that already exist.
	@Override
	public void onCreate(Context context, SCActivityResultDispatcher resultDispatcher) {
		super.onCreate(context, resultDispatcher);

		@SuppressWarnings("unused")
		final Display display = ((WindowManager) context.getSystemService(
				Context.WINDOW_SERVICE)).getDefaultDisplay();
		
		// Releases the proximity wake lock and holds a full wake lock, so the screen stays on for
		// the video call.
		WakeLockManager.getInstance().releaseProximityWakeLock();
		WakeLockManager.getInstance().acquireFullWakeLock();
		KeyguardUtil.disableKeyguard(context);

		final Activity a = getContextActivity();
		if(a != null) {
			// Makes the hardware volume keys adjust the voice call stream while this activity is
			// shown.
			a.setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
		}
		CallStateObservable.getInstance().addObserver(_audioObserver);
			
		try {
			WakeLockManager.getInstance().releaseProximityWakeLock();
		} catch (Exception e) {
			e.printStackTrace();
		}
		VideoCallManager.getInstance().addObserver(_videoCallManagerObserver);		
		// The subscription is what makes the annotated onEvent receive call events; onDestroy
		// removes it.
		SCCoreFacade.instance().subscribe(this);
		
		onInitVideoStreams();
		
		Ln.d("fc_video", "SCVideoChatController.onCreate() - done.");
		
	}	
	
	// Replays each current stream through onVideoStreamAdded with the full set. The first posted
	// runnable may rebuild the layout and assign every stream; later ones then find the set
	// unchanged and their ssrc already mapped, and stop there.
	public synchronized void onInitVideoStreams() {
		final IVideoSlave slave = getVideoSlave();
		Ln.d("fc_video", "SCVideoChatController.onInitVideoSlots() - slave: %s", slave);
		if(slave == null) {
			return;
		}
			
		final Set<Long> ssrcList = slave.getVideoStreams();
		Ln.d("fc_video", "SCVideoChatController.onInitVideoSlots() - video streams: %s", ssrcList);
		for(long ssrc : ssrcList) {
			onVideoStreamAdded(ssrc, ssrcList);
		}

	}

	// Starts the preview and camera capture on a separate thread with the current slave, then
	// marks video as started.
	@Override
	public void onStartVideo() {
		Ln.d("fc_video", "ViewVideoCall.onStartVideo()");
		(new StartPreviewThread(getVideoSlave())).start();;
		_videoStarted = true;
	}		
	
	// Runs on the handler thread through the runnable posted in onConnectionQuality.
	protected void onupdateConnectionQuality() {
		if(_decorator != null) {
			_decorator.decorateConnectionQuality(this, _connectionQuality);
		}
	};
	
	// The work is posted to the handler. The layout is updated first; when it was rebuilt,
	// restartRenderers has already assigned slots for every stream in ssrcData, so the runnable
	// returns.
	@Override
	public synchronized void onVideoStreamAdded(final long ssrc, final Set<Long> ssrcData) {
		Ln.d("fc_video", "SCVideoChatController.onVideoStreamAdded() - %d", ssrc);
		
		getHandler().post(new Runnable() {
			
			@Override
			public void run() {
				if(getVideoSlave() == null) {
					Ln.w("fc_video", "* * * Warning: SCVideoChatController.onVideoStreamAdded() - video slave is not initialized, yet");
					return;
				}
				ensureInitFrameDispatcher();
				
				boolean isUpdated = onUpdateVideoSlotLayout(ssrcData);
				if(isUpdated) {
					Ln.d("fc_video", "SCVideoChatController.onVideoStreamAdded() - slots already updated.");
					return;
				}
				
				// Null when the holder is missing, the ssrc is already mapped, or every pooled
				// slot is in use.
				final IVideoSlotController videoSlot = getFreeVideoSlot(ssrc);
				if(videoSlot == null) {
					Ln.w("fc_video", "* * * Warning: SCVideoChatController.onVideoStreamAdded() - no more video slots available");
					return;
				}
				Ln.d("fc_video", "SCVideoChatController.onVideoStreamAdded() - isUpdated: %b", isUpdated);
				if(!isUpdated) {
					// startVideoRenderer returns false without mapping when video has not started,
					// but the texture size is invalidated either way.
					startVideoRenderer(ssrc, videoSlot);			
					videoSlot.onInvalidateTextureSize();
				
				}
				
			}
		});
		
	};
	
	// For each removed ssrc that has a slot, destroys the controller, swaps its view for a fresh
	// TextureView, and drops the slot from both the map and the pool; then the layout is
	// re-evaluated for the remaining streams.
	@Override
	public void onVideoStreamsRemoved(final Set<Long> removed, final Set<Long> ssrcData) {
		Ln.d("fc_video", "SCVideoChatController.onVideoStreamsRemoved() - removed: %s, ssrcData: %s", removed, ssrcData);
		
		getHandler().post(new Runnable() {
			
			@Override
			public void run() {
				for(Long ssrc : removed) {
					final IVideoSlotController controller = _ssrcTovideoSlotMap.get(ssrc);
					if(controller == null) {
						Ln.w("fc_video", "* * * Warning: SCVideoChatController.run() - slotController is null for ssrc: %s", ssrc);
						continue;
					}
					controller.onDestroy();
					
					//replace the slot's view by a fresh texture view with the same id and layout
					final TextureView v = new TextureView(controller.getContext());
					// The new view reuses the old view's layout params and id, so the layout and
					// later lookups by id resolve to it.
					v.setLayoutParams(controller.getView().getLayoutParams());
					v.setId(controller.getView().getId());
					ViewUtil2.replaceView(controller.getView(), v);
					Ln.d("fc_tmp", "SCVideoChatController.run() - replaced view: %s -> %s", controller, v);
					
					_ssrcTovideoSlotMap.remove(ssrc);
					Ln.d("fc_video", "SCVideoChatController.onVideoStreamsRemoved() - removed: %b, controller: %s", 
							_videoSlotControllers.remove(controller), controller);
				}
				// Resets the holder after the views are swapped and before onUpdateVideoSlotLayout
				// reads the holder and container again.
				resetViewHolder();
				onUpdateVideoSlotLayout(ssrcData);
			}
		});
	}
	
	@Override
	public void onUpdateVideoSlots(ArrayList<SCVideoCallRegion> videoSlots) {
		Ln.d("fc_video", "SCVideoChatController.onVideoStreamAdded()");
		Ln.w("fc_video", "* * * Warning: SCVideoChatController.onUpdateVideoSlots() - NOT IMPLEMENTED!");
		final StringBuilder sb = new StringBuilder();
		Ln.d("fc_video", " + + + SCVideoChatController.onVideoStreamAdded() - handleslotSizeChanged: \n%s", sb.toString());
	}
	
	// Returns the live list, not a copy, so changes made by callers affect slot assignment.
	public List<IVideoSlotController> getVideoSlotControllers() {
		return _videoSlotControllers;
	}
	public IVideoSlotController getPreviewSlotController() {
		return _previewSlotController;
	}
	// Returns the live ssrc-to-slot map; the controller itself clears and rewrites it during
	// layout rebuilds.
	public Map<Long, IVideoSlotController> getSsrcTovideoSlotMap() {
		return _ssrcTovideoSlotMap;
	}

	// Takes effect only for slots created afterwards, so it must be called before the view holder
	// is bound to affect the preview and group slots.
	public void setVideoSlotFactory(IVideoSlotControllerFactory videoSlotFactory) {
		this._videoSlotFactory = videoSlotFactory;
	}

	private void onPreviewStarted() {
		
	}
	
	// With attachToRoot true, inflate returns the container itself, so the match-parent width and
	// height are applied to the container's layout params, not to the inflated child.
	protected void onInflateVideoSlotLayout(ViewGroup slotLayoutContainer, int resId) {
		
		Ln.d("fc_video", "SCVideoChatController.onUpdateVideoSlotLayout() - inflating layout: %s", 
			getApplicationContext().getResources().getResourceEntryName(resId));
		final LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ViewGroup.LayoutParams lp = null;
		
		final View v = inflater.inflate(resId, slotLayoutContainer, true);
		lp = v.getLayoutParams();
		lp.width = ViewGroup.LayoutParams.MATCH_PARENT; 
		lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
		v.setLayoutParams(lp);
	}
	
	// Returns true only when a new layout was inflated and the renderers were restarted. It
	// returns false for an unchanged stream set, a missing holder, container or slave, or the same
	// layout resource. For example, with ssrcData {5, 9} and own ssrc 9, the set compared is {5}.
	protected boolean onUpdateVideoSlotLayout(Set<Long> ssrcData) {
		ssrcData = onRemoveOwnSsrc(ssrcData);
		Ln.d("fc_video", "SCVideoChatController.onUpdateVideoSlotLayout() - ssrcData: %s", ssrcData);
		
		if(_lastSsrcData.equals(ssrcData)) {
			Ln.d("fc_video", "SCVideoChatController.onUpdateVideoSlotLayout() - nothing changed");
			return false;
		}
		// The new set is recorded before the holder and slave checks, so if one of them fails, a
		// later call with the same set returns false as unchanged.
		_lastSsrcData = new HashSet<Long>(ssrcData);
		
		
		
		IVideoChatViewHolder vh = getViewHolder();
		if(vh == null) {
			Ln.w("fc_video", "* * * Warning: SCVideoChatController.onUpdateVideoSlotLayout() - viewHolder is null!");
			return false;
		}
		ViewGroup slotLayoutContainer = vh.getItemContainerSlotLayout();
		if(slotLayoutContainer == null) {
			 Ln.w("fc_video", "* * * Warning: SCVideoChatController.onUpdateVideoSlotLayout() - no container for the video slot layout found");
			return false;
		}
		
		final IVideoSlave slave = getVideoSlave();
		if(slave == null) {
			Ln.w("fc_video", "* * * Warning: SCVideoChatController.onUpdateVideoSlotLayout() - video slave is null!");
			return false;
		}
		final boolean isGroup = slave.isGroup();
		final Map<Long, SCGroupCallStreamInfo> members = slave.getGroupCallInfos();
		// One less than the number of group call entries; a map of 3 entries gives 2, and a null
		// map gives 0.
		final int membersCount = (members != null) ? members.size() - 1 : 0;
		Ln.d("fc_video", "SCVideoChatController.onUpdateVideoSlotLayout() - isGroup: %b, count: %d, members: %s", 
				isGroup, membersCount, members);
		
		//get new layout
		final int resId = (isGroup ? _layoutFactory.getGroupLayout(membersCount) : _layoutFactory.getPeerLayout());
		
		//check if the layout differs from the currently loadet one
		Ln.d("fc_video", "SCVideoChatController.onUpdateVideoSlotLayout() - cur: %s, new: %s", 
				(_curLayout != 0) ? getApplicationContext().getResources().getResourceName(_curLayout) : null,
				getApplicationContext().getResources().getResourceEntryName(resId));
		
		// The same resource means the existing slot views stay as they are, even though the stream
		// set changed.
		if(_curLayout == resId) {
			Ln.d("fc_video", "SCVideoChatController.onUpdateVideoSlotLayout() - layout not changed");
			return false;
		} 
		_curLayout = resId;
		// The order matters: stop rendering into the old views, clear and inflate the new layout,
		// snapshot the old mappings, reset the holder, and then restart on the new slots.
		stopRenderers();		
		slotLayoutContainer.removeAllViews();		
		onInflateVideoSlotLayout(slotLayoutContainer, resId);
		
		// The copy is taken before restartRenderers clears the live map, so the transition step
		// can compare the old and new slot for each ssrc.
		Map<Long, IVideoSlotController> oldMap = new ConcurrentHashMap<Long, IVideoSlotController>(_ssrcTovideoSlotMap);
		IVideoSlotController oldPreview = _previewSlotController;
		
		resetViewHolder();
		
		restartRenderers(ssrcData);
		
		onHandleSlotTransitions(oldPreview, oldMap, _previewSlotController, _ssrcTovideoSlotMap);
		return true;
	}
	
	
	
	// Clears the map and assigns free slots in the set's iteration order, which a HashSet does not
	// fix; the loop stops at the first stream that finds no slot, so the remaining streams stay
	// unrendered.
	private void restartRenderers(Set<Long> ssrcData) {
		Ln.d("fc_video", "SCVideoChatController.restartRenderers() - ssrcData: %s", ssrcData);
		stopRenderers();		
		startPreviewRenderer();
		_ssrcTovideoSlotMap.clear();
		
		for(long ssrc : ssrcData) {
			final IVideoSlotController videoSlot = getFreeVideoSlot(ssrc);
			if(videoSlot == null) {
				Ln.w("fc_video", "* * * Warning: SCVideoChatController.restartRenderers() - no more video slots available");
				break;
			}
			startVideoRenderer(ssrc, videoSlot);			
		}
	}
	
	// Reports a slot transition only for ssrcs present in both the old and new maps; streams that
	// were dropped or added are not passed to onSlotSurfaceTransition.
	private void onHandleSlotTransitions(IVideoSlotController oldPreview,
			Map<Long, IVideoSlotController> oldSlots,
			IVideoSlotController newPreview,
			Map<Long, IVideoSlotController> newSlots) {
		Ln.d("fc_video", "SCVideoChatController.onHandleSlotTransitions() - preview: %s --> %s", oldPreview, newPreview);
		Ln.d("fc_video", "SCVideoChatController.onHandleSlotTransitions() - slots: %s --> %s", oldSlots, newSlots);
		onPreviewSurfaceTransition(oldPreview, newPreview);
		for(Map.Entry<Long, IVideoSlotController> e : oldSlots.entrySet()) {
			IVideoSlotController newSlot = newSlots.get(e.getKey());
			if(newSlot != null) {
				onSlotSurfaceTransition(e.getKey(), e.getValue(), newSlot);
			}
		}		
	}



	// Hook with only logging here; subclasses can move state from the old preview slot to the new
	// one.
	protected void onPreviewSurfaceTransition(IVideoSlotController oldPreview, IVideoSlotController newPreview) {
		Ln.d("fc_video", "SCVideoChatController.onSlotSurfaceTransition() - old: %s, new: %s", oldPreview, newPreview);
		
	}
	
	// Hook with only logging here; it is called once for each ssrc that kept a slot across a
	// layout rebuild.
	protected void onSlotSurfaceTransition(long ssrc, IVideoSlotController oldSlot, IVideoSlotController newSlot) {
		Ln.d("fc_video", "SCVideoChatController.onSlotSurfaceTransition() - ssrc: %d, old: %s, new: %s", ssrc, oldSlot, newSlot);
		
	}
	
	// Returns a copy without the own ssrc. When there is no slave, it returns the given set
	// instance unchanged.
	protected Set<Long> onRemoveOwnSsrc(Set<Long> ssrcData) {
		final IVideoSlave slave = getVideoSlave();
		if(slave == null) {
			Ln.w("fc_video", "* * * Warning: SCVideoChatController.onRemoveOwnSsrc() - video slave is null!");
			return ssrcData;
		}
	
		Set<Long> result = new HashSet<Long>(ssrcData);
		result.remove(slave.getOwnSscr());
			
		return result;
		
	}
	
	// Picks the first pooled controller that is not yet a value in the map; each check is a linear
	// containsValue scan.
	protected IVideoSlotController getFreeVideoSlot(long ssrc) {
		final IVideoChatViewHolder vh = getViewHolder();
		if(vh == null) {
			Ln.w("fc_video", "* * * Warning: SCVideoChatController.getFreeVideoSlot() - viewholder is null. this: %s", this);
			return null;
		}
		
		if(_ssrcTovideoSlotMap.containsKey(ssrc)) {
			Ln.w("fc_video", "* * * Warning: SCVideoChatController.getFreeVideoSlot() - ssrc already in use: %d", ssrc);
			return null;
		}
		
		IVideoSlotController slot = null;
		for(IVideoSlotController candidate : _videoSlotControllers) {
			if(!_ssrcTovideoSlotMap.containsValue(candidate)) {
				slot = candidate;
				break;
			}
		}
		
		return slot;
	}
	
	public boolean isFaceDetectionEnabled() {
		return _enableFaceDetection;
	}
	
	// Stays false below Ice Cream Sandwich, whatever is requested.
	public void enableFaceDetection(boolean enable) {
		_enableFaceDetection = enable && (DeviceExtra.getSdkVersion() >= Build.VERSION_CODES.ICE_CREAM_SANDWICH);
	}

	// Returning false keeps the preview-animation branch in setVideoSlave from ever reading
	// isGroup.
	@Override
	public boolean enablePreviewAnimation() {
		return false;
	}

	// Records the mapping before starting, and gives the slot a source that pulls this ssrc's
	// frames from the shared dispatcher.
	private boolean startVideoRenderer(long ssrc, IVideoSlotController videoSlot) {
		Ln.d("fc_video", "SCVideoChatController.startVideoRenderer() - ssrc: %d, slot: %s", ssrc, videoSlot);
		if(!_videoStarted) {
			Ln.w("fc_video", "* * * Warning: SCVideoChatController.startVideoRenderer() - video not started");
			return false;
		}
		
		if(videoSlot == null) {
			Ln.w("fc_video", "* * * Warning: SCVideoChatController.startVideoRenderer() - video slot is null!");
			return false;
		}
		ensureInitFrameDispatcher();
		_ssrcTovideoSlotMap.put(ssrc, videoSlot);
		videoSlot.setVideoSource(new DispatcherFrameSource(_frameDispatcher, ssrc));
		videoSlot.startRenderer();
		Ln.d("fc_tmp", "SCVideoChatController.startVideoRenderer() - setSurfaceListener, slot: %s", videoSlot);
		
		return true;
		
	}
	
	// Starts the preview only after video has started and when a preview slot exists.
	private boolean startPreviewRenderer() {
		Ln.d("fc_video", "SCVideoChatController.startPreviewRenderer()");
		if(!_videoStarted) {
			Ln.w("fc_video", "* * * Warning: SCVideoChatController.startPreviewRenderer() - video not started");
			return false;
		}
		if (_previewSlotController == null) {
			Ln.w("fc_video", "* * * Warning: SCVideoChatController.startPreviewRenderer() - previewSlotController is null!");
			return false;
		}
		
		_previewSlotController.startRenderer();
		
		return true;
	}
	
	protected void onPreviewRendererStarted(TextureViewGLRenderer renderer) {
		
	}

	
	// Only stops the renderers; the controllers stay in the pool and map for reuse, while
	// onDestroyRenderers destroys them.
	protected void stopRenderers() {
		Ln.d("fc_video", "SCVideoChatController.stopRenderers()");
		if (_previewSlotController != null) {
			_previewSlotController.stopRenderer();
		}
		for(IVideoSlotController slot : _videoSlotControllers) {
			slot.stopRenderer();
		}
	}
	
	protected void onDestroyRenderers() {
		Ln.d("fc_video", "SCVideoChatController.onDestroyRenderers()");
		
		if(_previewSlotController != null) {
			_previewSlotController.onDestroy();
		}
		
		for(IVideoSlotController slot : _videoSlotControllers) {
			slot.onDestroy();
		}
		
	}
	
	// Destroys the renderers first, then unsubscribes, removes the observers and clears the
	// buffers, and calls the base teardown last.
	@Override
	public void onDestroy() {
		Ln.d("fc_video", "onDestroy()");
		onDestroyRenderers();
		SCCoreFacade.instance().unsubscribe(this);
		VideoCallManager.getInstance().deleteObserver(_videoCallManagerObserver);

		CallStateObservable.getInstance().deleteObserver(_audioObserver);
		MemoryUtil.clearBuffers();
		super.onDestroy();
	}
	
	// Besides starting the preview, it stops the proximity handler and releases the proximity wake
	// lock, so the screen is not blanked during video.
	@Override
	public void startVideo() {
		Ln.d("fc_video", "ViewVideoCall.startVideo()");
		onStartVideo();
		C2CallSdk.instance().getProximityHandler().stop();
		WakeLockManager.getInstance().releaseProximityWakeLock();
	}

	// Pauses the slave's video while the screen is stopped; onResume sets it back to play and
	// capture.
	@Override
	public void onStop() {
		Ln.d("fc_video", "SCVideoChatController.onStop()");
		try {
			final IVideoSlave slave = VideoCallManager.getInstance().getVideoSlave();
			if(slave != null) {
				slave.setVideoState(IVideoSlave.State.Pause);
			}
			
			CameraSettings.getInstance().deleteObserver(_callStatObserver);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		super.onStop();
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	// Clears the flag, stops the renderers, drops the slave from the manager and stops camera
	// capture.
	@Override
	public void onVideoStopped() {
		Ln.d("fc_video", "ViewVideoCall.onVideoStopped()");
		_videoStarted = false;
		stopRenderers();
		VideoCallManager.getInstance().clearVideoSlave();
		GlobalCam.getInstance().stopCapture();
	}
	
	// Runs before the stop: after this, renderer starts are refused, and the next
	// ensureInitFrameDispatcher builds a new dispatcher.
	@Override
	public void onVideoPreStop() {
		Ln.d("fc_video", "SCVideoChatController.onVideoPreStop()");
		_videoStarted = false;
		
		if(_frameDispatcher != null) {
			_frameDispatcher.stop();
			_frameDispatcher = null;
		}

	}
	
	// Only a change is posted. For the sequence 3, 3, 2, decoration runs twice.
	@Override
	public void onConnectionQuality(int connectionQuality) {
		if(connectionQuality == _connectionQuality) {
			return;
		}
		_connectionQuality = connectionQuality;
		this.getHandler().post(new Runnable() {
			
			@Override
			public void run() {
				onupdateConnectionQuality();				
			}
		});
		
	}

	@Override
	public void onResume() {
		Ln.d("fc_video", "onResume()");
		super.onResume();
		
		try {	
			CameraSettings.getInstance().addObserver(_callStatObserver);
			IVideoSlave slave = VideoCallManager.getInstance().getVideoSlave();
			if(slave != null) {
				slave.setVideoState(IVideoSlave.State.PlayAndCapture);
			}	
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		handleHandsFreeNotSupported();
	}
	
	// onStart removes the statistics observer, and onResume adds it again, so it is registered
	// only while the screen is resumed.
	@Override
	public void onStart() {
		super.onStart();
		CameraSettings.getInstance().deleteObserver(_callStatObserver);	
		Ln.d("fc_video", "onStart()");
	}
	
	// Shows or hides the control container, the rotate button and, if present, the info container;
	// it does nothing when the holder or the controls are missing.
	public void showControls(boolean show) {

		if(getViewHolder() == null) {
			return;
		}
		
		final View controls = getViewHolder().getItemContainerControls();
		final View info = getViewHolder().getItemContainerInfo();
		if(controls == null) {
			return;
		}		
		setVisibility(controls, show);
		setVisibility(getViewHolder().getItemButtonRotatePreview(), show);
		if(info != null) {
			setVisibility(info, show);
		}
		
	}
	
	public void toggleOverlays() {
		final View controls = getViewHolder().getItemContainerControls();
		
		if(controls == null) {
			return;
		}
		
		// Anything other than VISIBLE (INVISIBLE or GONE) counts as hidden, so the next toggle
		// shows the controls.
		final boolean show = !(controls.getVisibility() == View.VISIBLE);
		showControls(show);
	}
	
	// Back only toggles the overlays and returns true, reporting the press as handled.
	@Override
	public boolean onBackPressed() {
		toggleOverlays();
		return true;
	}

	// Delivered on the main thread. Events with a null status or a non-terminating status are
	// ignored; a terminating status finishes the activity.
	@SCEventCallback(threadMode=SCThreadMode.MainThread)
	@SuppressWarnings("unused")
	private void onEvent(SCCallEvent evt) {
		Ln.d("fc_video", "SCVideoChatController.onEvent() - evt: %s, context: %s", evt, getContext());
		if(evt.getStatus() == null || !evt.getStatus().isTerminationStatus()) {
			return;
		}
		final Activity a = getContextActivity();
		if(a != null) {
			a.finish();
		}
	}
	
	@Override
	@SuppressWarnings("unused")
	public void onSurfaceVideoClicked(View v) {
		Ln.d("fc_video", "SCVideoChatController.onSurfaceVideoClicked");
		toggleOverlays();		
	}
	
	// Registers this controller as master on a non-null slave; beyond that it only logs.
	@Override
	public void setVideoSlave(IVideoSlave videoSlave) {
		Ln.d("fc_video", "SCVideoChatController.setVideoSlave() - %s", videoSlave);
		if(videoSlave != null) {	
			videoSlave.setVideoMaster(this);
			Ln.d("fc_video", "###################################### SCVideoChatController.setVideoSlave() - %d", 
					videoSlave.getReceivedFrameCount());
			boolean group = false;
			if(enablePreviewAnimation() && videoSlave.getReceivedFrameCount() == 0) {
				group = videoSlave.isGroup();
			}
			
		}		
	}
	
	// Reads the manager's current slave on every call, so its result can change between calls and
	// can be null.
	@Override
	public IVideoSlave getVideoSlave() {
		return VideoCallManager.getInstance().getVideoSlave();
	}
	
	@Override
	protected IVideoChatViewHolder onCreateViewHolder(View v, SCViewDescription description) {
		IVideoChatViewHolder vh = new SCVideoChatViewHolder(v, description);
		Ln.d("fc_video", "SCVideoChatController.onCreateViewHolder() - v: %s, surface: %s, overlay: %s",
			v, vh.getItemPreviewSlot(), vh.getItemPreviewOverlay());
		return vh;
	}


	@Override
	public void resetFixedPosition() {
		
	}

	protected void setScaleMethod() {
		
	}
	
	// Holds the controller's monitor while starting the preview and capture, so it excludes the
	// synchronized methods such as onInitVideoStreams and the camera toggle. It uses the slave
	// captured at construction, not the manager's current one.
	private class StartPreviewThread extends Thread {
		
		private final IVideoSlave _videoSlave;
		
		public StartPreviewThread(IVideoSlave videoSlave) {
			_videoSlave = videoSlave;
		}
		
		@Override
		public void run() {
			final IVideoChatViewHolder vh = getViewHolder();
			if(vh == null) {
				return;
			}
			try {
				synchronized (SCVideoChatController.this) {
					if(_videoSlave != null) {
						startPreviewRenderer();
						final boolean isGroup = false;
						// The resolution index is computed for a non-group call and used on the
						// front camera's supported list; an index out of range throws, and the
						// exception is printed by the catch below.
						int resIdx = C2CallSdk.videoQualityHandler().getDefaultResolutionIdx(getContext(), isGroup);
						ArrayList<SCResolution> resolutions = GlobalCam.getInstance().getSupportedResolutionsById(Camera.CameraInfo.CAMERA_FACING_FRONT);
						Ln.d("fc_video", "SCVideoChatController.StartVideoThread() - index: %d, reolutions: %s", resIdx, resolutions);
						SCResolution incomeResolution = resolutions.get(resIdx);
						
						GlobalCam.getInstance().startCapture(_videoSlave, Camera.CameraInfo.CAMERA_FACING_FRONT, 
								incomeResolution.width, incomeResolution.height, 15);
						
						// Screen rotation in degrees is converted to an index before the
						// camera-to-device rotation is updated and passed to the slave.
						int index = DeviceExtra.getScreenRotationDegrees(getContext());
						index = RotationUtils.degreesToIndex(index);
						GlobalCam.getInstance().updateCamToDeviceRotation(index);		
						_videoSlave.setRotation(GlobalCam.getInstance().getCamToDeviceRotation());	
						Ln.d("fc_video", "## ## ## FaceDetection - max faces: %d", GlobalCam.getInstance().getMaxDetectedFaces());
						
						onPreviewStarted();
					}
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
		
	}
	
	// Expects an Integer argument; null is ignored, and only quality 0 shows the bad-audio toast
	// at the top, turns the speaker off and redecorates the buttons on the handler thread.
	private class AudioQualityObserver implements Observer {
		@Override
		public void update(Observable o, Object arg) {
			final Integer quality = (Integer)arg;
			if(quality == null) {
				return;
			}
			
			if(quality == 0) {
				getHandler().post(new Runnable() {
				
					@Override
					public void run() {
						Toast t = Toast.makeText(getContext(), R.string.sc_msg_call_bad_audio, Toast.LENGTH_LONG);
						t.setGravity(Gravity.TOP, 0, 0);
						t.show();
						AudioUtil2.setSpeakerphone(getContext(), false);
						if(_decorator != null) {
							_decorator.decorateButtonStates(SCVideoChatController.this);
						}					
					
					}
				});

			}

		}
	}
	
	// Forwards camera face detection callbacks to the overridable onFaceDetection.
	private class FaceDetectionListener implements Camera.FaceDetectionListener {
		
		@Override
		public void onFaceDetection(Camera.Face[] faces, Camera camera) {
			SCVideoChatController.this.onFaceDetection(faces, camera);
		}
		
	}
	
	// The array is cast to Camera.Face[] only on Ice Cream Sandwich or later, where that type is
	// available.
	protected void onFaceDetection(Object[] faces, Camera camera) {
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			Ln.d("fc_video", "## ## ## FaceDetectionListener.onFaceDetection() - faces: %d", ((Camera.Face[])faces).length);
		}
	}

	// Returns false when there is no view, no activity or no saved left margin; only the left key
	// is checked. It changes the existing params in place, and they must be
	// RelativeLayout.LayoutParams or the cast throws.
	protected boolean onLoadOverlayPosition(View v) {
		if(v == null) {
			return false;
		}
		final Activity a = getContextActivity();
		if(a == null) {
			return false;
		}
		
		int left, right, top, bottom;
		SharedPreferences pref = a.getPreferences(Activity.MODE_PRIVATE);
		left = pref.getInt(PREF_PREVIEW_LEFT, Integer.MIN_VALUE);
		right = pref.getInt(PREF_PREVIEW_RIGHT, Integer.MIN_VALUE);
		top = pref.getInt(PREF_PREVIEW_TOP, Integer.MIN_VALUE);
		bottom = pref.getInt(PREF_PREVIEW_BOTTOM, Integer.MIN_VALUE);
		if(left == Integer.MIN_VALUE) {
			//nothing in the sharedpreferences yet -> nothing to configure the position from
			return false;
		} 
				
		RelativeLayout.LayoutParams lp = ((RelativeLayout.LayoutParams)v.getLayoutParams());
		lp.leftMargin = left;
		lp.rightMargin = right;
		lp.topMargin = top;
		lp.bottomMargin = bottom;
		return true;
	}
	
	
	// Moves the overlay by shifting its four margins with the finger and saves the final margins
	// when the finger lifts.
	protected class PreviewTouchListener implements OnTouchListener {
        /**
         * Raw screen coordinates captured at ACTION_DOWN.
         */
        private int _dx, _dy;
        /**
         * Margins captured at ACTION_DOWN; each move is computed from them.
         */
        private int _dLeft, _dRight, _dTop, _dBottom;
        @Override
        public boolean onTouch(View v, MotionEvent event) {

                final int x = (int) event.getRawX();
                final int y = (int) event.getRawY();
                Ln.d("fc_tmp", "PreviewTouchListener.onTouch() - action: %d, x: %d, y: %d", event.getAction(), x, y);
                // Views without layout params still consume the event but are not moved.
                RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) v.getLayoutParams();
                if(lParams == null) {
                	return true;
                }
                
                // Each move is measured from the down state, not from the previous move, so the
                // offsets do not drift.
                switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                                _dLeft = lParams.leftMargin;
                                _dRight = lParams.rightMargin;
                                _dTop = lParams.topMargin;
                                _dBottom = lParams.bottomMargin;
                                _dx = x;
                                _dy = y;
                                break;
                        // Saves the margins as they are when the finger lifts, so
                        // onLoadOverlayPosition restores this position next time.
                        case MotionEvent.ACTION_UP:
                        	final Activity a = getContextActivity();
                        	if(a != null) {
                        		SharedPreferences.Editor pref = a.getPreferences(Activity.MODE_PRIVATE).edit();
                        		pref.putInt(PREF_PREVIEW_LEFT, lParams.leftMargin)
                        			.putInt(PREF_PREVIEW_RIGHT, lParams.rightMargin)
                        			.putInt(PREF_PREVIEW_TOP, lParams.topMargin)
                        			.putInt(PREF_PREVIEW_BOTTOM, lParams.bottomMargin)
                        			.commit();
                        	}                               
                        	break;
                        case MotionEvent.ACTION_MOVE:
                        	// Example: down at x 100 with left margin 20 and right margin 40, then
                        	// a move to x 130 gives left 50 and right 10, shifting the view 30
                        	// pixels right.
                        	lParams.leftMargin = _dLeft + (x - _dx);
                            lParams.rightMargin = _dRight + (_dx - x);
                            lParams.topMargin = _dTop + (y - _dy);
                            lParams.bottomMargin = _dBottom + (_dy - y);
                            v.setLayoutParams(lParams);                             	
                            break;
                }
                // Returning true for every event, including ACTION_DOWN, keeps the rest of the
                // gesture coming to this listener.
                return true;
        }
	}
	
	
}
