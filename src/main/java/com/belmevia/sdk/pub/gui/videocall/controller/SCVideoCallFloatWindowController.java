/*
 * Drives a floating video-call window that sits in the WindowManager rather than inside an
 * activity layout. onBindViewHolder fetches the WindowManager and the SDK's shared
 * WindowManager.LayoutParams and wires each holder control to a handler; those fields must exist
 * before any layout, position or drag update runs. Lifecycle methods register and remove the
 * call-state, camera-statistics and video-manager observers and the accelerometer listener, whose
 * readings set _portrait and so the window's width and height. Capture start and camera switching
 * run on worker threads that share the controller's monitor. Dragging moves the window through
 * LayoutParams x/y, and moves the preview overlay through margins that are saved in activity
 * preferences.
 */
package com.belmevia.sdk.pub.gui.videocall.controller;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.telnevex.sip.audio.Capture;
import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.R;
import com.belmevia.sdk.call.events.CallStateObservable;
import com.belmevia.sdk.service.mediator.C2CallServiceMediator;
import com.belmevia.sdk.video.VideoCallManager;
import com.belmevia.sdk.sip.AndroidSipHandler;
import com.belmevia.sdk.sip.SipMediator;
import com.belmevia.sdk.lib.util.camera.GlobalCam;
import com.belmevia.sdk.lib.util.camerastate.CameraSettings;
import com.belmevia.sdk.lib.util.device.AudioUtil2;
import com.belmevia.sdk.lib.util.device.DeviceExtra;
import com.belmevia.sdk.lib.util.device.KeyguardUtil;
import com.belmevia.sdk.lib.util.device.MemoryUtil;
import com.belmevia.sdk.lib.util.device.OrientationUtils;
import com.belmevia.sdk.lib.util.device.RotationUtils;
import com.belmevia.sdk.lib.util.device.ToastUtil;
import com.belmevia.sdk.lib.util.device.WakeLockManager;
import com.belmevia.sdk.pub.common.SCResolution;
import com.belmevia.sdk.pub.common.SCVideoCallRegion;
import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.pub.facade.SCMediaFacade;
import com.belmevia.sdk.pub.gui.core.common.SCActivityResultDispatcher;
import com.belmevia.sdk.pub.gui.core.controller.SCBaseController;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;
import com.belmevia.sdk.pub.gui.custom.ViewVideoCallSlotContext;
import com.belmevia.sdk.pub.gui.videocall.decorator.IVideoCallDecorator;
import com.belmevia.sdk.pub.gui.videocall.decorator.SCVideoCallDecorator;
import com.belmevia.sdk.pub.util.SimpleLock;
import com.belmevia.sdk.pub.video.CamOrientation;
import com.belmevia.sdk.pub.video.GlSurface;
import com.belmevia.sdk.pub.video.IVideoMaster;
import com.belmevia.sdk.pub.video.IVideoSlave;
import com.belmevia.sdk.thirdparty.flurry.Flurry;
import com.belmevia.sdk.thirdparty.flurry.FlurryEventType;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;

/**
 * Registers itself as master of the current video slave in setVideoSlave and as its own
 * accelerometer listener in onResume; the holder made in onCreateViewHolder supplies every button,
 * the GL surface and the overlay containers the handlers below act on.
 */
public class SCVideoCallFloatWindowController extends SCBaseController<IVideoCallViewHolder> implements IVideoCallController, IVideoMaster, SensorEventListener{
    // ===========================================================
    // Constants
    // ===========================================================

    private final static String PREF_PREVIEW_LEFT = "pref_preview_left";
    /**
     * Together with PREF_PREVIEW_LEFT, keys for the preview overlay's four margins in the
     * activity's private preferences; PreviewTouchListener writes them on ACTION_UP and
     * loadOverlayPosition reads them back.
     */
    private final static String PREF_PREVIEW_RIGHT = "pref_preview_right";
    private final static String PREF_PREVIEW_TOP = "pref_preview_top";
    private final static String PREF_PREVIEW_BOTTOM = "pref_preview_bottom";


    // ===========================================================
    // Fields
    // ===========================================================
    private int _connectionQuality = -1;
    /**
     * Receives this controller to redraw button states after mic, speaker and bad-audio changes,
     * call statistics on each CameraSettings notification, and the connection-quality display.
     */
    private final IVideoCallDecorator _decorator = new SCVideoCallDecorator();
    /**
     * Added to CallStateObservable in onCreate and removed in onDestroy, so bad-audio warnings
     * reach the window for its whole lifetime, not just while resumed.
     */
    private final AudioQualityObserver _audioObserver = new AudioQualityObserver();
    /**
     * Added to CameraSettings in onResume and removed in onStart and onStop, so statistics are
     * decorated only between resume and stop.
     */
    private Observer _callStatObserver;
    private Sensor _accelerometer;
    private SensorManager _sensorManager;
    private WindowManager _windowManager;
    /**
     * Camera used only for the first capture in StartVideoThread; toggling cameras works from
     * GlobalCam's current id instead.
     */
    private final int _camId = Camera.CameraInfo.CAMERA_FACING_FRONT;
    /**
     * When true the window fills its parent and OnVideoSurfaceTouchListener ignores drags.
     */
    private boolean _fillScreen;
    /**
     * True while a camera-switch thread runs; further toggle clicks are dropped until that
     * thread's finally block clears it.
     */
    private final SimpleLock _camSwitchLock = new SimpleLock(false);

    /**
     * Regions drawn by the last generateVideoContextViews call; isNewVideoSlot compares incoming
     * slots against it by ssrc, and null means nothing has been drawn yet.
     */
    private ArrayList<SCVideoCallRegion> _currentVideoSlots;

    private boolean _enableFaceDetection = false;

    /**
     * Last computed window size in pixels; both start as a third of the larger screen dimension
     * and are rewritten by getWindowWidth and getWindowHeight.
     */
    private int _width;
    private int _height;

    /**
     * Raw screen coordinates of the latest surface touch; _startX and _startY hold the touch point
     * inside the view at ACTION_DOWN, so raw minus start is where the view's origin should go.
     */
    private float _x;
    private float _y;
    private float _startX;
    private float _startY;
    /**
     * Set only by onSensorChanged; selects which fix offsets a drag uses and which window side
     * receives _actualLength.
     */
    private boolean _portrait;

    /**
     * Offsets between the origin computed from a touch and the current LayoutParams x/y, captured
     * once per orientation on the first ACTION_DOWN; subtracting them in updateViewPosition keeps
     * the window from jumping when a drag starts. resetFixedPosition clears the flags below so
     * both are captured again.
     */
    private int _portraitFixX = 0;
    private int _portraitFixY = 0;
    private int _landscapeFixX = 0;
    private int _landscapeFixY = 0;
    private boolean _portraitFixed;
    private boolean _landscapeFixed;

    /**
     * Obtained from the SDK in onBindViewHolder, mutated in place and passed back to WindowManager
     * on every size, position or gravity change.
     */
    private WindowManager.LayoutParams _windowManagerLayoutParams;
    /**
     * Passes the current slave to setVideoSlave whenever VideoCallManager notifies; added in
     * onCreate, removed in onDestroy.
     */
    private Observer _videoCallManagerObserver;

    /**
     * Time of the last accepted accelerometer reading, used to throttle onSensorChanged to one
     * reading every 2000 ms.
     */
    private long _lastSensorEvent = 0;
    /**
     * Container animated by onToggleHideClicked; its isShown state decides whether the window is
     * hiding or reappearing. Assigned at the end of onBindViewHolder, which must run before any
     * hide click.
     */
    private FrameLayout _framelayout;

    /**
     * Long side of the window for one-to-one calls, computed once by calculateLength and cached
     * behind _isCalculated.
     */
    private int _actualLength;
    private boolean _isCalculated;

    // ===========================================================
    // Constructors
    // ===========================================================

    public SCVideoCallFloatWindowController(View view, SCViewDescription desc) {
        // Observers are only created here; the lifecycle methods decide when each one is attached.
        super(view, desc);

        // Re-reads the slave from VideoCallManager and hands it to setVideoSlave, which makes this
        // controller its master.
        _videoCallManagerObserver = new Observer() {
            @Override
            public void update(Observable observable, Object o) {
                Ln.d("fc_video", "SCVideoCallController.onCreate() - update video slave...");
                setVideoSlave(getVideoSlave());
            }
        };

        _callStatObserver = new Observer() {

            @Override
            public void update(Observable observable, Object data) {
                // Any exception from statistics decoration is printed and swallowed, so it does
                // not propagate into the CameraSettings notification.
                try {
                    CameraSettings stats = CameraSettings.getInstance();
                    if(_decorator != null) {
                        _decorator.decorateCallStatistics(SCVideoCallFloatWindowController.this, stats);
                        // Subclass hook run after every statistics decoration.
                        setScaleMethod();
                    }
                }catch(Exception ex) {
                    ex.printStackTrace();
                }
            }
        };
    }

    /**
     * Computes the aspect-scaled side once: the capture resolution's width-to-height ratio times a
     * third of the larger screen dimension. With 640x480 capture and a 1920 px screen, r is 1.333
     * and 1920 / 3 is 640, giving 853. Later resolution changes are not picked up because
     * _isCalculated stays true.
     */
    private void calculateLength() {
        if(!_isCalculated) {
            float w = CameraSettings.getInstance().getResolution().width;
            float h = CameraSettings.getInstance().getResolution().height;
            float r = w / h;
            _actualLength = (int) (DeviceExtra.getScreenMaxDimension(getContext()) / 3 * r);
            _isCalculated = true;
        }
    }

    /**
     * Empty here; called from the statistics observer after each decoration so subclasses can
     * adjust scaling.
     */
    protected void setScaleMethod(){
        // override this function to set different kind of scale method.
    }
    // ===========================================================
    // Getter & Setter
    // ===========================================================

    @Override
    public IVideoSlave getVideoSlave() {
        // Reads the slave from the VideoCallManager singleton on each call; it can be null, and
        // callers in this class test for that.
        return VideoCallManager.getInstance().getVideoSlave();
    }

    @Override
    public boolean enablePreviewAnimation() {
        // Combined with a zero received-frame count, and in setVideoSlave with a non-group call,
        // to decide whether the surface plays its start animation.
        return true;
    }
    // ===========================================================
    // Methods for/from SuperClass/Interfaces
    // ===========================================================
    @Override
    protected void onBindViewHolder(IVideoCallViewHolder holder) {
        // The WindowManager comes from the application context; the layout params object is taken
        // from the SDK instance and mutated in place by every later layout call.
        Context context = getContext().getApplicationContext();
        _windowManager = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        _windowManagerLayoutParams = C2CallSdk.instance().getLayoutParams();
        // A square of a third of the larger screen dimension until the getters recompute it.
        _width = DeviceExtra.getScreenMaxDimension(getContext()) / 3;
        _height = DeviceExtra.getScreenMaxDimension(getContext()) / 3;
        onBindSurfaceVideo(holder);
        onBindButtonHangup(holder);
        onBindButtonFillScreen(holder);
        onBindButtonRotatePreview(holder);
        onBindButtonSpeaker(holder);
        onBindButtonMic(holder);
        onBindButtonToggleCam(holder);
        onBindButtonHide(holder);
        onBindPreviewOverlay(holder);
        _framelayout= (FrameLayout)holder.getItemFrameLayout();
    }

    @Override
    protected IVideoCallViewHolder onCreateViewHolder(View view, SCViewDescription desc) {
        Ln.d("fc_test", "onCreateViewHolder() !!!!!");
        return new SCVideoCallViewHolder(view, desc);
    }


    @Override
    public void onCreate(Context context, SCActivityResultDispatcher dispatcher) {
        super.onCreate(context, dispatcher);
        _sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        _accelerometer = _sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay();
        WakeLockManager.getInstance().releaseProximityWakeLock();
        WakeLockManager.getInstance().acquireFullWakeLock();
        KeyguardUtil.disableKeyguard(context);

        Activity activity = getContextActivity();
        if(activity != null) {
            // Hardware volume keys then adjust the voice-call stream; skipped when the controller
            // has no activity context.
            activity.setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
        }
        CallStateObservable.getInstance().addObserver(_audioObserver);
        try {
            WakeLockManager.getInstance().releaseProximityWakeLock();
        }catch(Exception ex) {
            ex.printStackTrace();
        }
        // From here on, slave changes reach setVideoSlave through _videoCallManagerObserver.
        VideoCallManager.getInstance().addObserver(_videoCallManagerObserver);

        Ln.d("fc_video", "SCvideoCallController.onCreate() - done.");
    }

    @Override
    public void onResume() {
        Ln.d("fc_video", "onResume()");
        super.onResume();
        // All resume steps share one catch, so a failure skips the steps after it, while the
        // hands-free check below still runs.
        try {
            CameraSettings.getInstance().addObserver(_callStatObserver);
            _sensorManager.registerListener(this, _accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
            GlSurface glSurface = getViewHolder().getItemSurfaceVideo();
            if(glSurface != null)
                glSurface.onResume();
            IVideoSlave slave = VideoCallManager.getInstance().getVideoSlave();
            if(slave != null) {
                // Restarts the playback and capture that onStop paused.
                slave.setVideoState(IVideoSlave.State.PlayAndCapture);
            }

        }catch(Exception ex) {
            ex.printStackTrace();
        }
        handleHandsFreeNotSupported();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the glSurface.onResume call in onResume.
        GlSurface glSurface = getViewHolder().getItemSurfaceVideo();
        if(glSurface != null)
            glSurface.onPause();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Removes the statistics observer that onResume adds again; deleting an absent observer
        // does nothing in java.util.Observable.
        CameraSettings.getInstance().deleteObserver(_callStatObserver);

        Ln.d("fc_video", "onStart()");
    }



    @Override
    public void onStop() {
        Ln.d("fc_video", "SCVideoCallController.onStop()");
        try {

            // Reverses onResume: sensor off, slave paused, statistics observer removed;
            // super.onStop runs even when one of these throws.
            _sensorManager.unregisterListener(this);
            IVideoSlave slave = VideoCallManager.getInstance().getVideoSlave();
            if(slave != null) {
                slave.setVideoState(IVideoSlave.State.Pause);
            }
            CameraSettings.getInstance().deleteObserver(_callStatObserver);
        }catch(Exception ex) {
            ex.printStackTrace();
        }
        super.onStop();
    }

    @Override
    public void onDestroy() {
        Ln.d("fc_video", "onDestroy()");
        // The surface is told first, then both observers added in onCreate are removed and buffers
        // cleared before the base class tears down.
        getViewHolder().getItemSurfaceVideo().onActivityDestroyed();

        VideoCallManager.getInstance().deleteObserver(_videoCallManagerObserver);
        CallStateObservable.getInstance().deleteObserver(_audioObserver);

        MemoryUtil.clearBuffers();

        super.onDestroy();
    }


    // ===========================================================
    // Methods
    // ===========================================================

    private void handleHandsFreeNotSupported() {
        // Shown only on SDK levels below Gingerbread (API 9).
        if(DeviceExtra.getSdkVersion() < Build.VERSION_CODES.GINGERBREAD) {
            Toast toast = Toast.makeText(getContext(), R.string.sc_msg_call_native_audio_unsupported, Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }

    /**
     * Runs on the handler posted by onConnectionQuality, reading the rating cached in
     * _connectionQuality.
     */
    protected void onupdateConnectionQuality() {
        if(_decorator != null) {
            _decorator.decorateConnectionQuality(this, _connectionQuality);
        }
    }

    /**
     * Group calls get a square third of the larger screen dimension. Otherwise portrait uses
     * _actualLength as the height and landscape uses the third; with a 1920 px screen and 640x480
     * capture, portrait is 640 wide by 853 high and landscape 853 by 640. The result is also
     * stored in _height.
     */
    private int getWindowHeight() {
        if(getVideoSlave() != null && getVideoSlave().isGroup()) {
            _height = DeviceExtra.getScreenMaxDimension(getContext()) / 3;
        } else {
            calculateLength();
            if(!_portrait) {
                _height = DeviceExtra.getScreenMaxDimension(getContext()) / 3;
            } else {
                _height = _actualLength;
            }
        }
        return _height;
    }

    /**
     * Mirror of getWindowHeight: _actualLength goes to the width in landscape and the third in
     * portrait, and the result is stored in _width.
     */
    private int getWindowWidth() {
        if(getVideoSlave() != null && getVideoSlave().isGroup()) {
            _width = DeviceExtra.getScreenMaxDimension(getContext()) / 3;
        } else {
            calculateLength();
            if(!_portrait) {
                _width = _actualLength;
            } else {
                _width = DeviceExtra.getScreenMaxDimension(getContext()) / 3;
            }
        }
        return _width;
    }

    /**
     * The fill-screen item must be an ImageButton for this cast.
     */
    private void updateFillScreenButtonState() {
        int resId = (_fillScreen ? R.drawable.sc_av_return_from_full_screen: R.drawable.sc_av_full_screen);
        ((ImageButton)getViewHolder().getItemButtonFillScreen()).setImageResource(resId);
    }

    /**
     * Fill-screen mode uses MATCH_PARENT for both sides, otherwise the orientation-dependent
     * sizes; the same params object goes back to WindowManager, so x, y and gravity set elsewhere
     * are kept.
     */
    private void updateViewLayout() {
        if(_fillScreen) {
            _windowManagerLayoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            _windowManagerLayoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        }else {
            _windowManagerLayoutParams.width = getWindowWidth();
            _windowManagerLayoutParams.height = getWindowHeight();
        }
        _windowManager.updateViewLayout(getView(), _windowManagerLayoutParams);
    }

    /**
     * Moves the window to the raw touch point minus the touch offset inside the view minus the
     * current orientation's fix. Example: window x 100, down at raw 300 with local 50 gives fix
     * 150; moving to raw 400 sets x to 400 - 50 - 150 = 200, so the window follows the finger by
     * 100 px.
     */
    private void updateViewPosition() {
        // Nothing moves until a down event has captured a fix in either orientation.
        if(_portraitFixed || _landscapeFixed) {
            if(_portrait) {
                _windowManagerLayoutParams.x = (int)(_x - _startX) - _portraitFixX;
                _windowManagerLayoutParams.y = (int)(_y - _startY) - _portraitFixY;
            }else {
                _windowManagerLayoutParams.x = (int)(_x - _startX) - _landscapeFixX;
                _windowManagerLayoutParams.y = (int)(_y - _startY) - _landscapeFixY;
            }
            _windowManager.updateViewLayout(getView(), _windowManagerLayoutParams);
        }
    }


    private void onBindButtonMic(IVideoCallViewHolder viewHolder) {
        SCBaseController.bindClickListener(viewHolder.getItemButtonMic(), new View.OnClickListener() {

            @Override
            public void onClick(View paramView) {
                onButtonMicClicked(paramView);
            }
        });
        if(viewHolder.getItemButtonMic() != null) {
            viewHolder.getItemButtonMic().setSoundEffectsEnabled(false);
        }
    }




    /**
     * Attaches dragging to the preview overlay, then applies any margins saved by an earlier drag.
     */
    private void onBindPreviewOverlay(IVideoCallViewHolder viewHolder) {
        View view = viewHolder.getItemPreviewOverlay();
        SCBaseController.bindTouchListener(view, new PreviewTouchListener());
        loadOverlayPosition(view);
    }

    /**
     * Returns false when there is no view, no activity or no saved left margin; Integer.MIN_VALUE
     * marks a missing key, and only the left key is tested, the other three being applied as read.
     */
    private boolean loadOverlayPosition(View view) {
        if(view == null)
            return false;


        Activity activity = getContextActivity();
        if(activity == null)
            return false;

        SharedPreferences pref = activity.getPreferences(Activity.MODE_PRIVATE);
        int left = pref.getInt(PREF_PREVIEW_LEFT, Integer.MIN_VALUE);
        int right = pref.getInt(PREF_PREVIEW_RIGHT, Integer.MIN_VALUE);
        int top = pref.getInt(PREF_PREVIEW_TOP, Integer.MIN_VALUE);
        int bottom = pref.getInt(PREF_PREVIEW_BOTTOM, Integer.MIN_VALUE);

        if(left == Integer.MIN_VALUE)
            return false;

        // The overlay's parent must be a RelativeLayout for this cast; margins are written into
        // the existing params object without a new setLayoutParams call.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) view.getLayoutParams();
        lp.leftMargin = left;
        lp.rightMargin = right;
        lp.topMargin = top;
        lp.bottomMargin = bottom;


        return true;
    }


    private void onBindSurfaceVideo(IVideoCallViewHolder viewHolder) {
        GlSurface glSurface = viewHolder.getItemSurfaceVideo();
        if(glSurface == null)
            return;
        // The touch listener returns false, so the click and long-click listeners below still
        // receive the gesture.
        SCBaseController.bindTouchListener(glSurface, new OnVideoSurfaceTouchListener());


        SCBaseController.bindClickListener(glSurface, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onSurfaceVideoClicked(v);
            }

        });
        SCBaseController.bindLongClickListener(glSurface, new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                // A long press only toggles overlays while the info container is shown, and
                // returns true so it is consumed either way.
                if(getViewHolder().getItemContainerInfo().isShown()) {
                    onSurfaceVideoClicked(v);
                }

                return true;
            }
        });

        glSurface.getRenderer().setVideoView(viewHolder.getItemPreviewOverlay());
        glSurface.setSoundEffectsEnabled(false);
    }

    private void onBindButtonRotatePreview(IVideoCallViewHolder viewHolder) {
        SCBaseController.bindClickListener(viewHolder.getItemButtonRotatePreview(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onButtonRotatePreviewClicked(v);
            }
        });
        if(viewHolder.getItemButtonRotatePreview() != null) {
            viewHolder.getItemButtonRotatePreview().setSoundEffectsEnabled(false);
        }
    }

    private void onBindButtonSpeaker(IVideoCallViewHolder viewHolder) {
        SCBaseController.bindClickListener(viewHolder.getItemButtonSpeaker(), new View.OnClickListener() {

            @Override
            public void onClick(View paramView) {
                onButtonSpeakerClicked(paramView);
            }

        });
        if(viewHolder.getItemButtonSpeaker() != null) {
            viewHolder.getItemButtonSpeaker().setSoundEffectsEnabled(false);

        }
    }

    private void onBindButtonToggleCam(IVideoCallViewHolder viewHolder) {
        SCBaseController.bindClickListener(viewHolder.getItemButtonToggleCam(), new View.OnClickListener() {

            @Override
            public void onClick(View paramView) {
                onButtonToggleCamClicked(paramView);
            }

        });
        if(viewHolder.getItemButtonToggleCam() != null) {
            viewHolder.getItemButtonToggleCam().setSoundEffectsEnabled(false);
        }
    }


    private void onBindButtonHangup(IVideoCallViewHolder viewHolder) {

        SCBaseController.bindClickListener(viewHolder.getItemButtonHangup(), new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onButtonHangupClicked(v);
            }

        });
        if(viewHolder.getItemButtonHangup() != null) {
            viewHolder.getItemButtonHangup().setSoundEffectsEnabled(false);
        }
    }


    private void onBindButtonHide(IVideoCallViewHolder viewHolder) {

        SCBaseController.bindClickListener(viewHolder.getItemButtonHide(), new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onButtonHideClicked(v);
            }

        });
        if(viewHolder.getItemButtonHide() != null) {
            // Unlike the other buttons, the hide button is forced visible rather than silenced.
            viewHolder.getItemButtonHide().setVisibility(View.VISIBLE);
        }
    }

    private void onBindButtonFillScreen(IVideoCallViewHolder holder) {
        SCBaseController.bindClickListener(holder.getItemButtonFillScreen(), new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onButtonFillSrceenClicked(v);
            }

        });
        if(holder.getItemButtonFillScreen() != null) {
            holder.getItemButtonFillScreen().setSoundEffectsEnabled(false);
        }
    }

    @Override
    public boolean onConfigurationChanged(Configuration newConfig) {
        // Recomputes the camera-to-device rotation from the screen rotation in degrees, pushes it
        // to the slave, then recentres the window and clears both drag fixes.
        GlobalCam.getInstance().updateCamToDeviceRotation(RotationUtils.degreesToIndex(DeviceExtra.getScreenRotationDegrees(getContext())));
        IVideoSlave slave = getVideoSlave();
        if(slave != null) {
            slave.setRotation(GlobalCam.getInstance().getCamToDeviceRotation());
        }

        resetFixedPosition();

        return true;
    }

    /**
     * Capture starts asynchronously; the proximity handler and wake lock are stopped right away,
     * without waiting for it.
     */
    @Override
    public void startVideo() {
        Ln.d("fc_video", "ViewVideoCall.startVideo()");
        onStartVideo();
        C2CallSdk.instance().getProximityHandler().stop();
        WakeLockManager.getInstance().releaseProximityWakeLock();
    }

    @Override
    public void onStartVideo() {
        Ln.d("fc_video", "ViewVideoCall.onStartVideo()");
        // Each call starts a new thread bound to the slave present at the time of the call.
        new StartVideoThread(getVideoSlave()).start();
    }

    @Override
    public void onSurfaceVideoClicked(View view) {
        Ln.d("fc_video", "SCvideoCallController.onSurfaceVideoClicked");
        toggleOverlays();
    }

    /**
     * Controls and the rotate button flip between VISIBLE and GONE, and the slots take the
     * controls' previous state, so the slots show while the controls are hidden and the reverse.
     * Example: controls VISIBLE gives controls GONE and slots VISIBLE. Any state other than GONE,
     * INVISIBLE included, counts as shown and becomes GONE.
     */
    public void toggleOverlays(){
        View controlsOverlay = getViewHolder().getItemContainerControls();
        RelativeLayout slotsOverlay = getViewHolder().getItemContainerSlots();
        View infoOverlay = getViewHolder().getItemContainerInfo();
        if(controlsOverlay == null)
            return;
        int visibility = controlsOverlay.getVisibility();
        int newVisibility = visibility == View.GONE ? View.VISIBLE : View.GONE;
        SCBaseController.setVisibility(controlsOverlay, newVisibility);
        SCBaseController.setVisibility(getViewHolder().getItemButtonRotatePreview(), newVisibility);
        if(slotsOverlay != null) {
            // the slots take over the previous visibility of the controls
            SCBaseController.setVisibility(slotsOverlay, visibility);
        }
        if(infoOverlay != null) {
            infoOverlay.setVisibility(newVisibility);
        }
    }

    @Override
    public void onButtonHangupClicked(View view) {
        Ln.d("fc_video", "SCvideoCallController.onButtonHangupClicked()");
        // Runs off the calling thread in order: native session stop, call end, analytics event,
        // then the float window is closed; an exception at any step skips the steps after it,
        // closing the window included.
        new Thread() {
            @Override
            public void run() {
                try {
                    AndroidSipHandler sipHandler = SipMediator.getSipHandler();
                    Ln.d("fc_video", "SCvideoCallController.onButtonHangupClicked() - sipHandler: %s", sipHandler);
                    if(sipHandler != null) {
                        Ln.d("fc_video", "SCvideoCallController.onButtonHangupClicked() - stopping native session...");

                        sipHandler.stopNativeSession();

                        Ln.d("fc_video", "SCvideoCallController.onButtonHangupClicked() - stopping native session... - done.");
                    }

                    C2CallServiceMediator.getInstance().endCall();

                    Flurry.onEvent(FlurryEventType.VideoCallHangupClicked);
                    //notify for close the float window
                    C2CallSdk.startControl().closeVideoCallFloatView();
                }catch(Exception ex) {
                    ex.printStackTrace();
                }
            }
        }.start();
    }

    @Override
    public void resetFixedPosition(){
        _portraitFixed = false;
        _landscapeFixed = false;
        _windowManagerLayoutParams.x = _windowManagerLayoutParams.y = 0;
        _windowManagerLayoutParams.gravity = Gravity.CENTER;
        _windowManager.updateViewLayout(getView(), _windowManagerLayoutParams);
    }

    /**
     * Flips fill-screen mode, then updates the icon and the window size; x, y and gravity are left
     * as they were.
     */
    @Override
    public void onButtonFillSrceenClicked(View view){
        if(_fillScreen) {
            _fillScreen = false;
        }
        else {
            _fillScreen = true;
        }
        updateFillScreenButtonState();
        updateViewLayout();
    }

    @Override
    public void onButtonMicClicked(View view) {
        // isGlobalSilence gives the current mute state; capture silence and the play-file mute are
        // both set to its inverse. The toast reports the new state: a muted mic becomes unmuted
        // and shows the mic-on message.
        boolean mic = Capture.isGlobalSilence();

        Capture.setGlobalSilence(!mic);
        SCMediaFacade.instance().setMutePlayFile(!mic);


        if(_decorator != null) {
            _decorator.decorateButtonStates(SCVideoCallFloatWindowController.this);
        }
        int resId = mic ? R.string.sc_msg_call_mic_on : R.string.sc_msg_call_mic_off;
        ToastUtil.showToast(getContext(), resId, Toast.LENGTH_SHORT, Gravity.CENTER);
    }

    @Override
    public void onButtonHideClicked(View view){
        onToggleHideClicked(view);
    }

    @Override
    public void onVideoPreStop() {
        Ln.d("fc_video", "SCvideoCallController.onVideoPreStop()");


    }

    @Override
    public void onVideoStreamsRemoved(Set<Long> removed, Set<Long> remaining) {
    }

    @Override
    public void onVideoStreamAdded(long id, Set<Long> added) {
        Ln.d("fc_video", "SCvideoCallController.onVideoStreamAdded() - %d", id);
    }



    /**
     * Tears down display and capture: the surface is told first, then the slave reference is
     * cleared and GlobalCam capture stopped.
     */
    @Override
    public void onVideoStopped() {
        Ln.d("fc_video", "ViewVideoCall.onVideoStopped()");

        GlSurface glSurface = getViewHolder().getItemSurfaceVideo();
        if(glSurface != null)
            getViewHolder().getItemSurfaceVideo().onVideoStopped();
        VideoCallManager.getInstance().clearVideoSlave();
        GlobalCam.getInstance().stopCapture();
    }


    @Override
    public void onButtonSpeakerClicked(View view) {

        // toggleSpeakerphone returns the new speaker state, which picks the toast text after the
        // buttons are redrawn.
        boolean enabled = AudioUtil2.toggleSpeakerphone(getContext());

        if(_decorator != null) {
            _decorator.decorateButtonStates(SCVideoCallFloatWindowController.this);
        }

        int resId = enabled ? R.string.sc_msg_call_speaker_on : R.string.sc_msg_call_speaker_off;
        ToastUtil.showToast(getContext(), resId, Toast.LENGTH_SHORT, Gravity.CENTER);
    }

    /**
     * Synchronized on the controller, the same monitor StartVideoThread holds while starting
     * capture, so a click waits for that setup to finish. _camSwitchLock then rejects clicks while
     * an earlier switch thread is still running.
     */
    @Override
    public synchronized void onButtonToggleCamClicked(View view){
        Ln.d("fc_video", "ViewVideoCall.onButtonToggleCamClicked()");
        if(_camSwitchLock.isTrue()) {
            Ln.w("fc_video", "ViewVideoCall.onButtonToggleCamClicked() - switching cam is already in progress -> ignore");
            return;
        }

        _camSwitchLock.setValue(true);

        int id = GlobalCam.getInstance().getCurrentCameraId();
        // Cycles through cameras by index: with two cameras, id 1 becomes (1 + 1) % 2 = 0.
        id = (id + 1) % GlobalCam.getInstance().getCameraCount();

        final int camId = id;

        new Thread() {
            @Override
            public void run() {
                try {
                    boolean isGroup = getVideoSlave() != null && getVideoSlave().isGroup();
                    Activity activity = getContextActivity();
                    // Returning here still runs the finally block, so the lock is released.
                    if(activity == null || activity.isFinishing())
                        return;

                    // The resolution index depends on whether the current slave is a group call.
                    int resIdx = C2CallSdk.videoQualityHandler().getDefaultResolutionIdx(getContext(), isGroup);
                    GlobalCam.getInstance().switchCam(activity, camId, resIdx);
                }catch(Exception ex) {
                    ex.printStackTrace();
                }finally {
                    _camSwitchLock.setValue(false);
                }
            }
        }.start();
    }


    /**
     * Rotates the camera clockwise, then pushes the resulting rotation to the slave; the analytics
     * event is recorded only when a slave exists.
     */
    @Override
    public void onButtonRotatePreviewClicked(View view){
        Ln.d("fc_tmp", "SCVideoCallController.onButtonRotateClicked()");
        Activity activity = getContextActivity();
        if(activity == null)
            return;

        GlobalCam.getInstance().rotateClockwise(activity);

        IVideoSlave slave = getVideoSlave();
        if(slave != null) {
            Flurry.onEvent(FlurryEventType.VideoCallRotateCamClicked);
            slave.setRotation(GlobalCam.getInstance().getCamToDeviceRotation());
        }

    }


    /**
     * Repeated ratings are dropped; a new rating is cached and the decorator update is posted to
     * the controller's handler.
     */
    @Override
    public void onConnectionQuality(int rating) {
        if(rating == _connectionQuality)
            return;

        _connectionQuality = rating;

        getHandler().post(new Runnable() {

            @Override
            public void run() {
                onupdateConnectionQuality();
            }
        });
    }

    /**
     * Builds a log line of each region's rectangle, then rebuilds the slot views on the handler
     * from the same list object.
     */
    @Override
    public void onUpdateVideoSlots(final ArrayList<SCVideoCallRegion> regions) {
        Ln.d("fc_video", "SCvideoCallController.onVideoStreamAdded()");

        StringBuilder out = new StringBuilder();
        for(final SCVideoCallRegion r : regions) {
            out.append(String.format(Locale.getDefault(), "[%d, %d, %d, %d]", r.rect.left, r.rect.top, r.rect.right, r.rect.bottom));
            out.append("\n");
        }

        getHandler().post(new Runnable() {

            @Override
            public void run() {
                generateVideoContextViews(regions);
            }
        });

        Ln.d("fc_video", " + + + SCvideoCallController.onVideoStreamAdded() - handleslotSizeChanged: \n%s", out.toString());
    }

    /**
     * Makes this controller the slave's master; the start animation is enabled only when
     * enablePreviewAnimation allows it, the slave has received no frame yet and it is not a group
     * call. A null slave changes nothing.
     */
    @Override
    public void setVideoSlave(IVideoSlave videoSlave) {
        Ln.d("fc_video", "SCVideoCallController.setVideoSlave() - %s", videoSlave);
        boolean animate = false;
        if(videoSlave != null) {
            videoSlave.setVideoMaster(this);
            Ln.d("fc_video", "###################################### SCvideoCallController.setVideoSlave() - %d", videoSlave.getReceivedFrameCount());
            animate = enablePreviewAnimation() && videoSlave.getReceivedFrameCount() == 0  && !videoSlave.isGroup();
            if(getViewHolder().getItemSurfaceVideo() != null) {
                getViewHolder().getItemSurfaceVideo().enableStartAnimations(animate);
            }
        }

    }

    /**
     * Places one inflated slot context view over the region's rectangle, sized by its width and
     * height and positioned by left and top margins inside the slots container; invalid regions
     * are logged and skipped.
     */
    private void addVideoContextView(SCVideoCallRegion r) {
        RelativeLayout frame = getViewHolder().getItemContainerSlots();

        if(r == null || r.rect == null || frame == null) {
            Ln.w("fc_video", "addVideoContextView() - invalid data: %s / %s", r);
            return;
        }

        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Inflated without a parent; addView then gives it the RelativeLayout default params that
        // the cast below relies on.
        ViewVideoCallSlotContext ctxView = (ViewVideoCallSlotContext) inflater.inflate(R.layout.sc_videocall_slot_context, null);
        frame.addView(ctxView);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) ctxView.getLayoutParams();
        lp.width = r.rect.width();
        lp.height = r.rect.height();

        lp.leftMargin = r.rect.left;
        lp.topMargin = r.rect.top;
        ctxView.setLayoutParams(lp);
        ctxView.requestLayout();
        // Runs before generateVideoContextViews replaces _currentVideoSlots, so the slot is
        // compared with the previous set.
        ctxView.setData(r, isNewVideoSlot(r));
    }

    /**
     * Replaces all slot views with one per region; a null list or a missing container leaves the
     * current views in place.
     */
    private void generateVideoContextViews(ArrayList<SCVideoCallRegion> regions) {
        RelativeLayout frame = getViewHolder().getItemContainerSlots();
        if(regions == null || frame == null)
            return;
        frame.removeAllViews();
        for(SCVideoCallRegion r : regions) {
            addVideoContextView(r);
        }
        // Stored only after all views are built, so each isNewVideoSlot call above compared
        // against the previous regions.
        _currentVideoSlots = regions;

    }

    /**
     * A slot counts as new when it has info and no previous slot shares its ssrc; slots without
     * info are never new, and every slot with info is new when nothing was drawn before.
     */
    private boolean isNewVideoSlot(SCVideoCallRegion slot) {
        if(slot == null || slot.info == null)
            return false;
        if(_currentVideoSlots == null) {
            return true;
        }
        for(SCVideoCallRegion s : _currentVideoSlots) {
            if(s != null && s.info != null && s.info.ssrc == slot.info.ssrc)
                return false;
        }

        return true;
    }

    /**
     * Toggles between hiding and showing the window with a 1000 ms zoom. When the frame is shown,
     * the surface is hidden at once and, at the end of the zoom-in, the frame and the root view
     * become GONE. Otherwise the root view is made visible first, since isShown is false while any
     * ancestor is GONE; at the end of the zoom-out the frame and surface reappear and the window
     * size is reapplied.
     */
    public void onToggleHideClicked(View view){
        final GlSurface videoSurface = getViewHolder().getItemSurfaceVideo();
        Animation anim = null;

        if(_framelayout.isShown()) {
            anim = AnimationUtils.loadAnimation(getContext(), R.anim.sc_zoom_in);
            videoSurface.setVisibility(View.GONE);
        } else {
            getView().setVisibility(View.VISIBLE);
            anim = AnimationUtils.loadAnimation(getContext(), R.anim.sc_zoom_out);
        }

        anim.setDuration(1000);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) { }

            @Override
            public void onAnimationRepeat(Animation animation) { }

            @Override
            public void onAnimationEnd(Animation animation) {
                if(_framelayout.isShown()) {
                    _framelayout.setVisibility(View.GONE);
                    getView().setVisibility(View.GONE);
                } else {
                    _framelayout.setVisibility(View.VISIBLE);
                    videoSurface.setVisibility(View.VISIBLE);
                    updateViewLayout();
                }

            }
        });

        _framelayout.startAnimation(anim);
    }

    public boolean isFaceDetectionEnabled() {
        return _enableFaceDetection;
    }

    /**
     * The Camera.Face cast and count are used only from Ice Cream Sandwich on, the level where
     * Camera.Face exists.
     */
    protected void onFaceDetection(Object[] faces, Camera camera) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            Ln.d("fc_video", "## ## ## FaceDetectionListener.onFaceDetection() - faces: %d", ((Camera.Face[]) faces).length);
        }
    }

    /**
     * Stays false below Ice Cream Sandwich whatever is requested.
     */
    public void enableFaceDetection(boolean enable) {
        _enableFaceDetection = enable && DeviceExtra.getSdkVersion() >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }

    // ===========================================================
    // Inner and Anonymous Classes
    // ===========================================================

    private class AudioQualityObserver implements Observer {

        /**
         * Only an Integer 0 triggers a reaction: on the handler it shows a bad-audio toast at the
         * top, turns the speakerphone off and redraws the buttons; null and other values are
         * ignored.
         */
        @Override
        public void update(Observable observable, Object data) {
            Integer audioQuality = (Integer) data;
            if(audioQuality == null)
                return;
            if(audioQuality == 0) {
                getHandler().post(new Runnable() {

                    @Override
                    public void run() {
                        Toast toast = Toast.makeText(getContext(), R.string.sc_msg_call_bad_audio, Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.TOP, 0, 0);
                        toast.show();
                        AudioUtil2.setSpeakerphone(getContext(), false);
                        if(_decorator != null) {
                            _decorator.decorateButtonStates(SCVideoCallFloatWindowController.this);
                        }
                    }
                });
            }

        }

    }

    /**
     * Forwards camera face callbacks to the controller's onFaceDetection.
     */
    private class FaceDetectionListener implements Camera.FaceDetectionListener {

        @Override
        public void onFaceDetection(Camera.Face[] faces, Camera camera) {
            SCVideoCallFloatWindowController.this.onFaceDetection(faces, camera);
        }
    }

    /**
     * Keeps the slave given at construction, then performs capture setup while holding the
     * controller's monitor, the same lock onButtonToggleCamClicked uses.
     */
    private class StartVideoThread extends Thread {

        private final IVideoSlave _videoSlave;

        public StartVideoThread(IVideoSlave videoSlave) {
            super();
            this._videoSlave = videoSlave;
        }

        @Override
        public void run() {
            IVideoCallViewHolder holder = getViewHolder();
            if(holder == null)
                return;
            try {
                GlSurface glView = holder.getItemSurfaceVideo();
                // Inside the lock: hook the surface to the slave's frames, start front-camera
                // capture at the default non-group resolution and 15 fps, then align the slave's
                // rotation to the screen.
                synchronized (SCVideoCallFloatWindowController.this) {
                    if(glView == null || _videoSlave == null)
                        return;

                    glView.enableStartAnimations(enablePreviewAnimation() && _videoSlave.getReceivedFrameCount() == 0);
                    glView.setFrameProvider(_videoSlave.getFrameProvider());

                    int resIdx = C2CallSdk.videoQualityHandler().getDefaultResolutionIdx(getContext(), false);
                    ArrayList<SCResolution> resolutions = GlobalCam.getInstance().getSupportedResolutionsById(_camId);
                    Ln.e("fc_video", "SCVideoCallFloatWindowController.StartVideoThread() - idx: %d, reolutions: %s", resIdx, resolutions);

                    // If the index is beyond the supported list, get throws and the catch below
                    // ends setup before capture starts.
                    SCResolution selRes = resolutions.get(resIdx);

                    GlobalCam.getInstance().startCapture( _videoSlave,
                            _camId,
                            selRes.width,
                            selRes.height,
                            15 );

                    // Rotation is worked out after capture starts, from the screen's current
                    // rotation in degrees converted to an index.
                    int degrees = DeviceExtra.getScreenRotationDegrees(getContext());
                    int camToDeviceIndex = RotationUtils.degreesToIndex(degrees);
                    GlobalCam.getInstance().updateCamToDeviceRotation(camToDeviceIndex);

                    CamOrientation ori = GlobalCam.getInstance().getRotation();
                    if(ori == null) {
                        Ln.e("fc_video", "SCVideoCallFloatWindowController: orientation == null");
                    } else {
                        Ln.e("fc_video", "SCVideoCallFloatWindowController: orientation == " + ori.rotation + " / " + camToDeviceIndex + " / " + ori.isFrontFacing);
                    }
                    Ln.e("fc_video", "SCVideoCallFloatWindowController: videoSlave.setRotation : " + GlobalCam.getInstance().getCamToDeviceRotation());
                    // The slave receives the same rotation that onConfigurationChanged and the
                    // rotate button later update.
                    _videoSlave.setRotation(GlobalCam.getInstance().getCamToDeviceRotation());

                    Ln.d("fc_video", "## ## ## FaceDetection - max faces: %d", GlobalCam.getInstance().getMaxDetectedFaces());
                }
            }catch(Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    // ===========================================================
    // Listeners
    // ===========================================================

    private class OnVideoSurfaceTouchListener implements View.OnTouchListener {

        /**
         * In fill-screen mode drags are ignored.
         */
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if(_fillScreen)
                return false;
            // Raw coordinates are stored for every action, before the switch.
            _x = event.getRawX();
            _y = event.getRawY();
            switch(event.getAction()) {
                // On the first down in each orientation the fix is taken from the current
                // LayoutParams, so a move at that same point leaves the window where it is.
                case MotionEvent.ACTION_DOWN:{
                    _startX = event.getX();
                    _startY = event.getY();
                    if(_portrait && !_portraitFixed) {
                        _portraitFixX = (int)(_x - _startX) - _windowManagerLayoutParams.x;
                        _portraitFixY = (int)(_y - _startY) - _windowManagerLayoutParams.y;
                        _portraitFixed = true;
                    }
                    if(!_portrait && !_landscapeFixed) {
                        _landscapeFixX = (int)(_x - _startX) - _windowManagerLayoutParams.x;
                        _landscapeFixY = (int)(_y - _startY) - _windowManagerLayoutParams.y;
                        _landscapeFixed = true;
                    }
                }
                break;
                case MotionEvent.ACTION_MOVE:{
                    updateViewPosition();
                }
                break;

                case MotionEvent.ACTION_UP:{
                    updateViewPosition();

                    // Cleared after the final position update; the next down sets them again.
                    _startX = _startY = 0;
                }
                break;
            }
            // Returns false so the surface's click and long-click listeners still run.
            return false;
        }
    }

    /**
     * Accepts at most one reading every 2000 ms; readings inside that window are dropped, not
     * queued. The gravity-based rotation is turned counterclockwise, and ROTATION_90 or
     * ROTATION_270 then counts as portrait.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        if(System.currentTimeMillis() - _lastSensorEvent < 2000) {
            return;
        }
        _lastSensorEvent = System.currentTimeMillis();
        OrientationUtils.Rotation rotation = OrientationUtils.getRotationFromGravity(event.values).counterClockwise();
        _portrait = rotation == OrientationUtils.Rotation.ROTATION_90 || rotation == OrientationUtils.Rotation.ROTATION_270;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) { }

    /**
     * Drags the preview overlay by shifting its margins: left and top grow by the finger's delta
     * while right and bottom shrink by it, keeping the box size. Example: down at raw x 200 with
     * left 30 and right 50, then a move to 250 gives left 80 and right 0.
     */
    private class PreviewTouchListener implements View.OnTouchListener {

        private int _dLeft;
        private int _dRight;
        private int _dTop;
        private int _dBottom;
        private int _dx;
        private int _dy;

        @Override
        public boolean onTouch(View v, MotionEvent event) {

            int x = (int) event.getRawX();
            int y = (int) event.getRawY();

            Ln.d("perch", "VideoCallController.onTouch() - action: %d, x: %d, y: %d", event.getAction(), x, y);

            // Events on a view without layout params are consumed and ignored; without an activity
            // they are passed on.
            if(v.getLayoutParams() == null) {
                return true;
            }

            Activity act = getContextActivity();
            if(act == null)
                return false;

            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) v.getLayoutParams();


            switch(event.getAction()) {
                // Baseline margins and the raw point are recorded at each down; moves are measured
                // from them.
                case MotionEvent.ACTION_DOWN:
                    _dLeft = lp.leftMargin;
                    _dRight = lp.rightMargin;
                    _dTop = lp.topMargin;
                    _dBottom = lp.bottomMargin;
                    _dx = x;
                    _dy = y;
                    break;

                // Margins are saved on release with commit, which writes synchronously on the
                // calling thread.
                case MotionEvent.ACTION_UP: {
                    SharedPreferences pref = act.getPreferences(Activity.MODE_PRIVATE);
                    pref.edit()
                            .putInt(PREF_PREVIEW_LEFT, lp.leftMargin)
                            .putInt(PREF_PREVIEW_RIGHT, lp.rightMargin)
                            .putInt(PREF_PREVIEW_TOP, lp.topMargin)
                            .putInt(PREF_PREVIEW_BOTTOM, lp.bottomMargin)

                            .commit();
                }
                break;

                case MotionEvent.ACTION_MOVE:
                    lp.leftMargin = _dLeft + (x - _dx);
                    lp.rightMargin = _dRight + (_dx - x);
                    lp.topMargin = _dTop + (y - _dy);
                    lp.bottomMargin = _dBottom + (_dy - y);
                    v.setLayoutParams(lp);
                    break;
            }


            // Consumes every event that gets this far, so the overlay receives the whole gesture.
            return true;
        }
    }

}
