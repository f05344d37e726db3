/*
 * Runs an Android video call screen. It binds the view holder's buttons, video surface and
 * draggable preview overlay to call actions such as hang-up, mute, speaker, scale, preview
 * rotation and camera switch. It starts and stops camera capture through GlobalCam and keeps the
 * video slave's rotation in step with the screen. onCreate registers the audio-quality and
 * video-manager observers and the event-bus subscription, and onDestroy removes them; onResume and
 * onStop move the slave between PlayAndCapture and Pause and attach or detach the statistics
 * observer. Slave callbacks that touch views, such as connection quality and slot layout, are
 * posted to the controller's handler. The controller also shares state across calls: the last
 * connection quality, the current slot list and the camera-switch lock.
 */
package com.belmevia.sdk.pub.gui.videocall.controller;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.media.AudioManager;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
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
import com.belmevia.sdk.lib.util.device.KeyguardUtil;
import com.belmevia.sdk.lib.util.device.MemoryUtil;
import com.belmevia.sdk.lib.util.device.WakeLockManager;
import com.belmevia.sdk.lib.util.device.AudioUtil2;
import com.belmevia.sdk.lib.util.device.ToastUtil;
import com.belmevia.sdk.lib.util.device.DeviceExtra;
import com.belmevia.sdk.lib.util.camerastate.CameraSettings;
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
 * Acts as both the view controller and the IVideoMaster that the current IVideoSlave reports to;
 * setVideoSlave registers it as master.
 */
public class SCVideoCallController extends
        SCBaseController<IVideoCallViewHolder> implements IVideoCallController,
        IVideoMaster {

    /**
     * Starts camera capture for one slave on a background thread, so resolution lookup and camera
     * start stay off the caller's thread; onStartVideo creates a new one each time.
     */
    private class StartVideoThread extends Thread {

        private final IVideoSlave _videoSlave;

        public StartVideoThread(IVideoSlave slave) {
            _videoSlave = slave;
        }

        @Override
        public void run() {
            // A missing view holder ends the thread before any camera work is done.
            IVideoCallViewHolder viewHolder = getViewHolder();
            if (viewHolder == null) return;

            try {
                GlSurface glSurface = viewHolder.getItemSurfaceVideo();
                // Holds the controller's monitor while configuring the surface and camera;
                // onButtonToggleCamClicked is synchronized on the same monitor for its lock check.
                synchronized (SCVideoCallController.this) {
                    if (glSurface == null || _videoSlave == null)
                        return;

                    // Start animations run only when enablePreviewAnimation allows them and the
                    // slave has received no frames yet; enablePreviewAnimation returns false in
                    // this class, so they stay off unless a subclass overrides it.
                    glSurface.enableStartAnimations(enablePreviewAnimation()
                            && _videoSlave.getReceivedFrameCount() == 0);
                    glSurface.setFrameProvider(_videoSlave.getFrameProvider());

                    // The index from the quality handler selects an entry from the resolution list
                    // of camera id 1; the false argument is the same flag onButtonToggleCamClicked
                    // fills with the slave's isGroup.
                    int q = C2CallSdk.videoQualityHandler().getDefaultResolutionIdx(getContext(),
                            false);
                    ArrayList reolutions = GlobalCam.getInstance()
                            .getSupportedResolutionsById(1);
                    Ln.d("fc_video", "SCVideoCallController.StartVideoThread() - idx: %d, reolutions: %s", q, reolutions);

                    // An index past the end of the list throws here, and the catch below only
                    // prints it, so capture is not started.
                    SCResolution r = (SCResolution) reolutions.get(q);

                    // Capture runs on camera 1 at the chosen width and height with 15 as the last
                    // argument; handleRotation follows so the slave gets a rotation matching the
                    // current screen angle.
                    GlobalCam.getInstance().startCapture(_videoSlave, 1, r.width,
                            r.height, 15);
                    handleRotation();

                    Ln.d("fc_video", "## ## ## FaceDetection - max faces: %d", GlobalCam.getInstance().getMaxDetectedFaces());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Forwards camera face-detection callbacks to the controller's onFaceDetection, so subclasses
     * can override that method instead of this listener.
     */
    private class FaceDetectionListener implements Camera.FaceDetectionListener {

        @Override
        public void onFaceDetection(Camera.Face[] faces, Camera camera) {
            SCVideoCallController.this.onFaceDetection(faces, camera);
        }

    }

    /**
     * Watches CallStateObservable, registered in onCreate and removed in onDestroy, and expects an
     * Integer audio quality as the notification data.
     */
    private class AudioQualityObserver implements Observer {

        @Override
        public void update(Observable observable, Object data) {
            // The cast assumes any non-null data is an Integer; null data is ignored.
            Integer q = (Integer) data;
            if (q == null)
                return;

            // a quality of 0 means bad audio
            if (q == 0) {
                // UI work is posted to the controller's handler rather than done in update, so the
                // toast, speaker change and button decoration run on that handler's thread.
                getHandler().post(new Runnable() {

                    @Override
                    public void run() {

                        Toast toast = Toast.makeText(getContext(),
                                R.string.sc_msg_call_bad_audio,
                                Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.TOP, 0, 0);
                        toast.show();
                        // Bad audio also switches the speakerphone off, and the buttons are
                        // redecorated so the speaker button shows the new state.
                        AudioUtil2.setSpeakerphone(getContext(), false);
                        if (_decorator != null) {
                            _decorator.decorateButtonStates(SCVideoCallController.this);
                        }
                    }
                });
            }

        }

    }

    /**
     * Lets the user drag the preview overlay by shifting its RelativeLayout margins, and stores
     * the final margins in the activity's preferences for onLoadOverlayPosition.
     */
    protected class PreviewTouchListener implements View.OnTouchListener {

        /**
         * Raw touch position and the four margins, all captured at ACTION_DOWN; each move is
         * measured from these and not from the previous move.
         */
        private int _dx;
        private int _dy;
        private int _dLeft;
        private int _dRight;
        private int _dTop;
        private int _dBottom;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Raw screen coordinates are used so the drag offset doesn't depend on the view, which
            // itself moves while dragging.
            final int x = (int) event.getRawX();
            final int y = (int) event.getRawY();
            Ln.d("perch", "VideoCallController.onTouch() - action: %d, x: %d, y: %d", event.getAction(), x, y);
            RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) v.getLayoutParams();
            // Without layout params there is nothing to move, but the event is still consumed.
            if (lParams == null)
                return true;

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    _dLeft = lParams.leftMargin;
                    _dRight = lParams.rightMargin;
                    _dTop = lParams.topMargin;
                    _dBottom = lParams.bottomMargin;
                    _dx = x;
                    _dy = y;
                }
                break;

                // The keys written here are the same strings as the PREF_PREVIEW_* constants that
                // onLoadOverlayPosition reads; commit writes them before returning.
                case MotionEvent.ACTION_UP: {
                    Activity activity = getContextActivity();
                    if (activity != null) {
                        activity.getPreferences(0).edit().putInt("pref_preview_left", lParams.leftMargin)
                                .putInt("pref_preview_right", lParams.rightMargin)
                                .putInt("pref_preview_top", lParams.topMargin)
                                .putInt("pref_preview_bottom", lParams.bottomMargin).commit();

                    }
                }
                break;

                // Opposite margins shift by opposite amounts so the overlay keeps its size: with
                // leftMargin 20 and rightMargin 300 at a down x of 100, a move to x 130 gives
                // leftMargin 50 and rightMargin 270.
                case MotionEvent.ACTION_MOVE: {
                    lParams.leftMargin = _dLeft + (x - _dx);
                    lParams.rightMargin = _dRight + (_dx - x);
                    lParams.topMargin = _dTop + (y - _dy);
                    lParams.bottomMargin = _dBottom + (_dy - y);

                    v.setLayoutParams(lParams);
                }
                break;

                default:
                    break;

            }
            // Every event is consumed, so the overlay gets the following move and up events of the
            // gesture.
            return true;
        }

    }

    /**
     * Last connection quality seen by onConnectionQuality; -1 means none yet, so the first real
     * report always differs and triggers a redraw.
     */
    private int _connectionQuality = -1;
    /**
     * Decorator that draws button states, connection quality and call statistics; the null checks
     * before each use never fail here because the field is final and set at construction.
     */
    private final IVideoCallDecorator _decorator = new SCVideoCallDecorator();
    private final AudioQualityObserver _audioObserver = new AudioQualityObserver();
    private final int _camId = 1;

    /**
     * Set while a camera switch thread runs, so further toggle clicks are ignored until its
     * finally block clears it.
     */
    private final SimpleLock _camSwitchLock = new SimpleLock(false);
    private final static String PREF_PREVIEW_LEFT = "pref_preview_left";
    private final static String PREF_PREVIEW_RIGHT = "pref_preview_right";
    private final static String PREF_PREVIEW_TOP = "pref_preview_top";
    private final static String PREF_PREVIEW_BOTTOM = "pref_preview_bottom";
    /**
     * Stays false unless enableFaceDetection is called with true on API 14 or later.
     */
    private boolean _enableFaceDetection = false;

    /**
     * Regions from the last generateVideoContextViews call; isNewVideoSlot compares new regions
     * against this list, and null means nothing has been shown yet.
     */
    private ArrayList<SCVideoCallRegion> _currentVideoSlots;

    public SCVideoCallController(View itemRoot,
                                 SCViewDescription viewDescriptor) {
        super(itemRoot, viewDescriptor);
    }

    /**
     * Adds one slot view for a region, sized and placed by the region's rect inside the slot
     * container.
     */
    @SuppressLint("InflateParams")
    private void addVideoContextView(SCVideoCallRegion vsctx) {
        RelativeLayout parent = getViewHolder().getItemContainerSlots();
        if (vsctx == null || vsctx.rect == null || parent == null) {
            Ln.w("fc_video", "addVideoContextView() - invalid data: %s / %s", vsctx);
            return;
        }

        LayoutInflater li = LayoutInflater.from(getContext());
        // Inflated without a parent, so the layout gets its params only when addView is called.
        ViewVideoCallSlotContext itemView = (ViewVideoCallSlotContext) li
                .inflate(R.layout.sc_videocall_slot_context, null);

        // RelativeLayout.addView fills in default RelativeLayout.LayoutParams for a view without
        // params, which is what makes the cast below succeed.
        parent.addView(itemView);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) itemView
                .getLayoutParams();
        // Only left and top margins are set; width and height come from the rect, so a rect from
        // (10, 20) to (110, 95) gives a 100 by 75 view at offset (10, 20).
        params.width = vsctx.rect.width();
        params.height = vsctx.rect.height();
        params.leftMargin = vsctx.rect.left;
        params.topMargin = vsctx.rect.top;

        itemView.setLayoutParams(params);
        itemView.requestLayout();

        // The new-slot flag is computed against the previous slot list, because _currentVideoSlots
        // is replaced only after all views are added.
        itemView.setData(vsctx, isNewVideoSlot(vsctx));
    }

    /**
     * Rebuilds all slot views from the given regions, replacing everything in the container, then
     * keeps the list as the current slots.
     */
    private void generateVideoContextViews(
            ArrayList<SCVideoCallRegion> videoSlots) {
        IVideoCallViewHolder viewHolder = getViewHolder();
        if (viewHolder == null)
            return;
        RelativeLayout parent = getViewHolder().getItemContainerSlots();
        if (videoSlots == null || parent == null)
            return;

        // Clearing first means views for regions no longer present are dropped; each remaining
        // region is rebuilt from scratch.
        parent.removeAllViews();
        for (SCVideoCallRegion vsctx : videoSlots) {
            addVideoContextView(vsctx);
        }

        // Saved after the loop so that, while the loop runs, isNewVideoSlot still compares against
        // the slots shown before this update.
        _currentVideoSlots = videoSlots;
    }

    /**
     * On devices below Gingerbread a centered toast says native hands-free audio is unsupported;
     * newer devices see nothing.
     */
    private void handleHandsFreeNotSupported() {
        if (DeviceExtra.getSdkVersion() < Build.VERSION_CODES.GINGERBREAD) {
            Toast toast;
            toast = Toast.makeText(getContext(),
                    R.string.sc_msg_call_native_audio_unsupported,
                    Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }

    /**
     * A region counts as new when no current region has an info.ssrc equal to it under ==; for
     * example, with current ssrcs 5 and 7 and incoming 7 and 9, only 9 is new.
     */
    private boolean isNewVideoSlot(SCVideoCallRegion sc) {
        // Regions without info are never new, and with no earlier list every region with info is
        // new.
        if (sc == null || sc.info == null)
            return false;

        if (_currentVideoSlots == null)
            return true;

        for (SCVideoCallRegion vsc : _currentVideoSlots) {
            if (vsc.info.ssrc == sc.info.ssrc)
                return false;
        }

        return true;
    }

    /**
     * Delivered by the event bus on the main thread after onCreate subscribes; a call event whose
     * status is a termination status closes the activity.
     */
    @SuppressWarnings("unused")
    @SCEventCallback(threadMode = SCThreadMode.MainThread)
    private void onEvent(SCCallEvent evt) {
        Ln.d("fc_video", "SCVideoCallController.onEvent() - evt: %s, context: %s", evt, this.getContext());
        if (evt.getStatus() != null && evt.getStatus().isTerminationStatus()) {
            Activity activity = getContextActivity();
            if (activity != null)
                activity.finish();
        }
    }


    /**
     * Face detection is only enabled from API 14 on, and older devices keep it off even when asked
     * for it.
     */
    @TargetApi(14)
    public void enableFaceDetection(boolean enable) {
        _enableFaceDetection = enable && DeviceExtra.getSdkVersion() >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }

    /**
     * Getter method for the video slave instance, that controls the current
     * session.
     *
     * @return The current video slave.
     */
    @Override
    public IVideoSlave getVideoSlave() {
        return VideoCallManager.getInstance().getVideoSlave();
    }

    /**
     * Maps the screen angle to a slave rotation code from 0 to 3; for 0 and 180 the code depends
     * on whether GlobalCam reports a front-facing camera.
     */
    protected void handleRotation() {
        Activity activity = getContextActivity();
        if (activity == null)
            return;

        int angle = DeviceExtra
                .getScreenRotationDegrees(activity);
        CamOrientation camOrientation = GlobalCam.getInstance()
                .getRotation();

        IVideoSlave videoSlave = getVideoSlave();

        // With no slave there is nothing to rotate; the camera orientation above is read but
        // unused in that case.
        if (videoSlave == null) {
            Ln.e("fc_video", "SCVideoCallController: videoSlave == null");
            return;
        }

        switch (angle) {
            case 0:
                Ln.e("fc_video", "SCVideoCallController: videoSlave.setRotation(%d)", 0);
                // At 0 degrees a front camera gets code 2 and a back camera 0; at 180 degrees the
                // two are swapped.
                videoSlave.setRotation(camOrientation.isFrontFacing ? 2 : 0);
                break;

            case 90:
                Ln.e("fc_video", "SCVideoCallController: videoSlave.setRotation(%d)", 1);
                videoSlave.setRotation(1);
                break;

            case 180:
                Ln.e("fc_video", "SCVideoCallController: videoSlave.setRotation(%d)", 2);
                videoSlave.setRotation(camOrientation.isFrontFacing ? 0 : 2);
                break;

            case 270:
                Ln.e("fc_video", "SCVideoCallController: videoSlave.setRotation(%d)", 3);
                videoSlave.setRotation(3);
                break;
            // Any angle other than 0, 90, 180 or 270 leaves the slave's rotation unchanged.
            default:
                break;
        }
    }

    public boolean isFaceDetectionEnabled() {
        return _enableFaceDetection;
    }

    /**
     * Back presses only toggle the overlays; returning true consumes the press, so the activity is
     * not closed by the back key.
     */
    @Override
    public boolean onBackPressed() {
        toggleOverlays();
        return true;
    }

    /**
     * Each onBind* method wires one holder view to its click handler and turns off the view's
     * click sound; bindClickListener is called even before the null check on the view.
     */
    protected void onBindButtonFillScreen(IVideoCallViewHolder viewHolder) {
        bindClickListener(viewHolder.getItemButtonFillScreen(),
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        onButtonFillSrceenClicked(v);
                    }
                });

        if (viewHolder.getItemButtonFillScreen() != null) {
            viewHolder.getItemButtonFillScreen().setSoundEffectsEnabled(false);
        }
    }

    protected void onBindButtonHangup(IVideoCallViewHolder viewHolder) {
        bindClickListener(viewHolder.getItemButtonHangup(),
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        onButtonHangupClicked(v);
                    }
                });

        if (viewHolder.getItemButtonHangup() != null) {
            viewHolder.getItemButtonHangup().setSoundEffectsEnabled(false);
        }
    }

    protected void onBindButtonMic(IVideoCallViewHolder viewHolder) {
        bindClickListener(viewHolder.getItemButtonMic(),
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        onButtonMicClicked(v);
                    }
                });

        if (viewHolder.getItemButtonMic() != null) {
            viewHolder.getItemButtonMic().setSoundEffectsEnabled(false);
        }
    }

    protected void onBindButtonRotatePreview(IVideoCallViewHolder viewHolder) {
        bindClickListener(viewHolder.getItemButtonRotatePreview(),
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        onButtonRotatePreviewClicked(v);
                    }
                });
        if (viewHolder.getItemButtonRotatePreview() != null) {
            viewHolder.getItemButtonRotatePreview().setSoundEffectsEnabled(false);
        }
    }

    protected void onBindButtonSpeaker(IVideoCallViewHolder viewHolder) {
        bindClickListener(viewHolder.getItemButtonSpeaker(),
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        onButtonSpeakerClicked(v);
                    }
                });
        if (viewHolder.getItemButtonSpeaker() != null) {
            viewHolder.getItemButtonSpeaker().setSoundEffectsEnabled(false);
        }
    }

    /**
     * Makes the preview overlay draggable and restores its last saved margins, if any were stored.
     */
    protected void onBindPreviewOverlay(IVideoCallViewHolder viewHolder) {
        final View itemOverlay = viewHolder.getItemPreviewOverlay();

        bindTouchListener(itemOverlay, new PreviewTouchListener());
        onLoadOverlayPosition(itemOverlay);
    }

    /**
     * Connects taps on the video surface to the overlay toggle and passes the preview overlay to
     * the renderer; the preview is not bound at all without a surface.
     */
    protected void onBindSurfaceVideo(IVideoCallViewHolder viewHolder) {
        final GlSurface surface = viewHolder.getItemSurfaceVideo();
        if (surface == null)
            return;

        bindClickListener(surface, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onSurfaceVideoClicked(v);
            }
        });

        surface.getRenderer().setVideoView(viewHolder.getItemPreviewOverlay());
        surface.setSoundEffectsEnabled(false);
    }

    /**
     * Moves the renderer on to its next scale method, so repeated taps cycle through the available
     * methods.
     */
    @Override
    public void onButtonFillSrceenClicked(View v) {
        if (getViewHolder().getItemSurfaceVideo() == null)
            return;

        getViewHolder().getItemSurfaceVideo().getRenderer().nextScaleMethod();
    }

    /**
     * SIP and service teardown runs on a separate thread while the activity is finished at once,
     * so closing the screen doesn't wait for the call to end.
     */
    @Override
    public void onButtonHangupClicked(View v) {
        Ln.d("fc_video", "SCvideoCallController.onButtonHangupClicked() - context: %s", getContext());
        new Thread() {
            @Override
            public void run() {
                try {
                    // The native session is stopped only when a SIP handler exists, but endCall
                    // and the analytics event run in either case; any exception is printed and
                    // dropped.
                    AndroidSipHandler sipHandler = SipMediator.getSipHandler();
                    Ln.d("fc_video", "SCvideoCallController.onButtonHangupClicked() - sipHandler: %s", sipHandler);
                    if (sipHandler != null) {
                        Ln.d("fc_video", "SCvideoCallController.onButtonHangupClicked() - stopping native session...");
                        sipHandler.stopNativeSession();
                        Ln.d("fc_video", "SCvideoCallController.onButtonHangupClicked() - stopping native session... - done.");
                    }
                    C2CallServiceMediator.getInstance().endCall();
                    Flurry.onEvent(FlurryEventType.VideoCallHangupClicked);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();

        Activity activity = getContextActivity();
        if (activity == null)
            return;
        activity.finish();
    }

    @Override
    public void onButtonHideClicked(View v) {
    }

    /**
     * Flips the global capture silence flag and the play-file mute together, so both always show
     * the same state.
     */
    @Override
    public void onButtonMicClicked(View v) {
        // Here mic is true when capture is not silenced yet, meaning this click mutes: not
        // silenced gives mic true, silence is set, and the toast says mic off.
        boolean mic = !Capture
                .isGlobalSilence();

        Capture
                .setGlobalSilence(mic);
        SCMediaFacade.instance().setMutePlayFile(mic);
        if (_decorator != null) {
            _decorator.decorateButtonStates(this);
        }

        int msg = mic ? R.string.sc_msg_call_mic_off
                : R.string.sc_msg_call_mic_on;
        ToastUtil.showToast(getContext(), msg,
                Toast.LENGTH_SHORT, Gravity.CENTER);
    }

    @Override
    public void onButtonRotatePreviewClicked(View v) {
        Ln.d("fc_tmp", "SCVideoCallController.onButtonRotateClicked()");
        Activity activity = getContextActivity();
        if (activity == null)
            return;

        GlobalCam.getInstance().rotateClockwise(activity);

        IVideoSlave slave = getVideoSlave();
        if (slave != null) {
            Flurry.onEvent(FlurryEventType.VideoCallRotateCamClicked);
            // After rotateClockwise, the slave takes the preview rotation from GlobalCam.
            slave.setRotation(GlobalCam.getInstance().getCamToDeviceRotation());
        }
    }

    /**
     * Toggles the speakerphone and uses the returned new state both for the button decoration and
     * for choosing the on or off toast.
     */
    @Override
    public void onButtonSpeakerClicked(View v) {
        boolean spk = AudioUtil2.toggleSpeakerphone(getContext());
        if (_decorator != null) {
            _decorator.decorateButtonStates(this);
        }
        int msg = spk ? R.string.sc_msg_call_speaker_on
                : R.string.sc_msg_call_speaker_off;
        ToastUtil.showToast(getContext(), msg,
                Toast.LENGTH_SHORT, Gravity.CENTER);
    }

    /**
     * Switches to the next camera on a background thread; synchronized together with the lock
     * check, so two quick clicks can't both start a switch.
     */
    @Override
    public synchronized void onButtonToggleCamClicked(View v) {
        Ln.e("fc_video", "ViewVideoCall.onButtonToggleCamClicked()");

        if (_camSwitchLock.isTrue()) {
            Ln.w("fc_video", "ViewVideoCall.onButtonToggleCamClicked() - switching cam is already in progress -> ignore");
            return;
        }
        _camSwitchLock.setValue(true);

        // Cameras are cycled by id modulo the count: with two cameras, current id 1 gives 0 and
        // current id 0 gives 1.
        final int camId = (GlobalCam.getInstance().getCurrentCameraId() + 1)
                % GlobalCam.getInstance().getCameraCount();
        Thread t = new Thread() {
            public void run() {
                try {

                    // Group calls ask the quality handler for a group resolution index, which
                    // StartVideoThread never does because it always passes false.
                    boolean isGroup = getVideoSlave() != null && getVideoSlave().isGroup();
                    int q = C2CallSdk.videoQualityHandler().getDefaultResolutionIdx(getContext(), isGroup);
                    Activity activity = getContextActivity();
                    // Returning here still runs the finally block, so the lock is released even
                    // when there is no activity.
                    if (activity == null)
                        return;
                    GlobalCam.getInstance().switchCam(activity, camId, q);
                    handleRotation();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Released in finally so a failed switch doesn't block all later toggle
                    // clicks.
                    _camSwitchLock.setValue(false);
                }
            }
        };
        t.start();

    }

    /**
     * A configuration change only updates the slave's rotation; returning true marks the change as
     * handled.
     */
    @Override
    public boolean onConfigurationChanged(Configuration newConfig) {
        handleRotation();
        return true;
    }

    /**
     * Repeated reports of the same quality are dropped; only a changed value is stored and the
     * decorator redraw posted to the handler.
     */
    @Override
    public void onConnectionQuality(final int quality) {
        if (quality == _connectionQuality)
            return;

        _connectionQuality = quality;
        getHandler().post(new Runnable() {

            @Override
            public void run() {
                SCVideoCallController.this.onupdateConnectionQuality();
            }
        });
    }

    /**
     * Keeps the screen awake and the keyguard off, routes volume keys to the voice-call stream,
     * and registers the observers and event subscription that onDestroy removes.
     */
    @Override
    public void onCreate(Context context,
                         SCActivityResultDispatcher resultDispatcher) {
        super.onCreate(context, resultDispatcher);
        WindowManager wndMgr = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        wndMgr.getDefaultDisplay();

        // The full wake lock is taken and the proximity wake lock released, so the screen stays on
        // and proximity doesn't turn it off during a video call.
        WakeLockManager.getInstance().acquireFullWakeLock();
        WakeLockManager.getInstance().releaseProximityWakeLock();

        KeyguardUtil.disableKeyguard(context);
        Activity activity = getContextActivity();
        if (activity != null)
            activity.setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
        CallStateObservable audioMonitor = CallStateObservable.getInstance();
        audioMonitor.addObserver(_audioObserver);

        try {
            // The second acquisition is wrapped so a failure here is only printed; the first
            // acquisition above has no such guard.
            WakeLockManager.getInstance().acquireFullWakeLock();
        } catch (Exception e) {
            e.printStackTrace();
        }

        VideoCallManager.getInstance().addObserver(
                _videoCallManagerObserver);

        SCCoreFacade.instance().subscribe(this);

        Ln.d("fc_video", "SCvideoCallController.onCreate() - done.");

    }

    /**
     * Undoes onCreate's registrations and tells the video surface the activity is gone before the
     * base class cleans up.
     */
    @Override
    public void onDestroy() {
        Ln.d("fc_video", "onDestroy()");
        SCCoreFacade.instance().unsubscribe(this);
        getViewHolder().getItemSurfaceVideo().onActivityDestroyed();
        VideoCallManager.getInstance().deleteObserver(
                _videoCallManagerObserver);

        CallStateObservable.getInstance().deleteObserver(_audioObserver);

        // Shared buffers are cleared once the surface and observers are detached.
        MemoryUtil.clearBuffers();

        super.onDestroy();
    }

    /**
     * Only logs the face count; the array is typed Object[] and cast to Camera.Face[] only on API
     * 14 and later, where that class exists.
     */
    @TargetApi(14)
    protected void onFaceDetection(Object[] faces, Camera camera) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
            Ln.d("fc_video", "## ## ## FaceDetectionListener.onFaceDetection() - faces: %d", ((Camera.Face[]) faces).length);
    }

    /**
     * Copies saved overlay margins from the activity's private preferences into the overlay's
     * layout params and returns whether any were found.
     */
    protected boolean onLoadOverlayPosition(View itemOverlay) {
        if (itemOverlay == null)
            return false;
        Activity activity = getContextActivity();
        if (activity == null)
            return false;

        SharedPreferences prefs = activity
                .getPreferences(Activity.MODE_PRIVATE);
        // Integer.MIN_VALUE marks a missing key; only left is checked, because
        // PreviewTouchListener always writes all four keys together.
        int left = prefs.getInt(PREF_PREVIEW_LEFT, Integer.MIN_VALUE);
        int right = prefs.getInt(PREF_PREVIEW_RIGHT, Integer.MIN_VALUE);
        int top = prefs.getInt(PREF_PREVIEW_TOP, Integer.MIN_VALUE);
        int bottom = prefs.getInt(PREF_PREVIEW_BOTTOM, Integer.MIN_VALUE);

        if (left == Integer.MIN_VALUE)
            return false;

        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) itemOverlay
                .getLayoutParams();

        // The params object is changed in place and not passed back with setLayoutParams.
        lp.leftMargin = left;
        lp.rightMargin = right;
        lp.topMargin = top;
        lp.bottomMargin = bottom;

        return true;
    }

    /**
     * The video surface is paused after the base class pause.
     */
    @Override
    public void onPause() {
        super.onPause();
        GlSurface videoSurface = getViewHolder().getItemSurfaceVideo();
        if (videoSurface != null) {
            videoSurface.onPause();
        }
    }

    /**
     * Attaches the statistics observer, resumes the surface and sets the slave to PlayAndCapture;
     * a failure in these steps is printed and the hands-free check still runs.
     */
    @Override
    public void onResume() {
        Ln.d("fc_video", "onResume()");
        super.onResume();

        try {
            CameraSettings stats = CameraSettings.getInstance();
            stats.addObserver(_callStatObserver);

            GlSurface videoSurface = getViewHolder().getItemSurfaceVideo();
            if (videoSurface != null) {
                videoSurface.onResume();
            }

            IVideoSlave slave = VideoCallManager.getInstance().getVideoSlave();
            if (slave != null) {
                slave.setVideoState(IVideoSlave.State.PlayAndCapture);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        handleHandsFreeNotSupported();
    }

    /**
     * Detaches the statistics observer from CameraSettings; it is attached again in onResume and
     * detached once more in onStop.
     */
    @Override
    public void onStart() {
        super.onStart();

        CameraSettings stats = CameraSettings.getInstance();
        stats.deleteObserver(_callStatObserver);
        Ln.d("fc_video", "onStart()");
    }

    /**
     * Capture runs on its own StartVideoThread, using the slave current at the time of this call.
     */
    @Override
    public void onStartVideo() {
        Ln.d("fc_video", "ViewVideoCall.onStartVideo()");

        (new StartVideoThread(getVideoSlave())).start();
    }

    /**
     * The slave is paused and the statistics observer detached before the base class stops; any
     * failure is only printed, so super.onStop always runs.
     */
    @Override
    public void onStop() {
        Ln.d("fc_video", "SCVideoCallController.onStop()");
        try {
            IVideoSlave slave = VideoCallManager.getInstance().getVideoSlave();
            if (slave != null) {
                slave.setVideoState(IVideoSlave.State.Pause);
            }
            CameraSettings stats = CameraSettings.getInstance();
            stats.deleteObserver(_callStatObserver);
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onStop();
    }

    @Override
    public void onSurfaceVideoClicked(View v) {
        Ln.d("fc_video", "SCvideoCallController.onSurfaceVideoClicked");
        toggleOverlays();
    }

    /**
     * Builds a log line from the regions on the calling thread, then posts the view rebuild to the
     * handler; any Throwable from the rebuild is logged and never rethrown.
     */
    @Override
    public void onUpdateVideoSlots(final ArrayList<SCVideoCallRegion> slots) {
        Ln.d("fc_video", "SCvideoCallController.onVideoStreamAdded()");
        StringBuilder sb = new StringBuilder();

        // Each region's rect is read here, so a region without a rect fails on this thread before
        // anything is posted.
        for (SCVideoCallRegion r : slots) {
            sb.append(String.format(Locale.getDefault(),
                    "[%d, %d, %d, %d]", r.rect.left, r.rect.top, r.rect.right, r.rect.bottom));
            sb.append("\n");
        }

        getHandler().post(new Runnable() {

            @Override
            public void run() {
                try {
                    generateVideoContextViews(slots);
                } catch (Throwable e) {
                    Ln.e("fc_err", "generateVideoContextViews", e);
                }

            }
        });
        Ln.d("fc_video", " + + + SCvideoCallController.onVideoStreamAdded() - handleslotSizeChanged: \n%s", sb.toString());
    }

    @Override
    public void onVideoPreStop() {
        Ln.d("fc_video", "SCvideoCallController.onVideoPreStop()");
    }

    /**
     * Stops the surface if a view holder exists, then always clears the manager's slave and stops
     * capture, even when the holder is gone.
     */
    @Override
    public void onVideoStopped() {
        Ln.d("fc_video", "ViewVideoCall.onVideoStopped()");
        IVideoCallViewHolder holder = getViewHolder();
        if (holder != null) {
            GlSurface surface = getViewHolder().getItemSurfaceVideo();
            if (surface != null) {
                surface.onVideoStopped();
            }
        } else {
            Ln.w("fc_video", "* * * Warning: SCVideoCallController.onVideoStopped() - view holder is null");
        }


        VideoCallManager videoCallManager = VideoCallManager.getInstance();
        videoCallManager.clearVideoSlave();

        GlobalCam.getInstance().stopCapture();
    }

    @Override
    public void resetFixedPosition() {
    }

    protected void onbindButtonToggleCam(IVideoCallViewHolder viewHolder) {
        bindClickListener(viewHolder.getItemButtonToggleCam(),
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        onButtonToggleCamClicked(v);

                    }
                });
        if (viewHolder.getItemButtonToggleCam() != null) {
            viewHolder.getItemButtonToggleCam().setSoundEffectsEnabled(false);
        }
    }

    /**
     * Passes the stored quality, not a parameter, to the decorator; onConnectionQuality updates
     * the field before posting this call.
     */
    protected void onupdateConnectionQuality() {
        if (_decorator != null) {
            _decorator.decorateConnectionQuality(this, _connectionQuality);
        }
    }

    /**
     * Registers this controller as the slave's master and sets the start animations from its
     * state; a null slave is only logged.
     */
    @Override
    public void setVideoSlave(IVideoSlave slave) {
        Ln.d("fc_video", "SCVideoCallController.setVideoSlave() - %s", slave);
        if (slave != null) {
            slave.setVideoMaster(this);

            Ln.d("fc_video",
                    "###################################### SCvideoCallController.setVideoSlave() - %d",
                    slave.getReceivedFrameCount());

            // Animations need the preview flag, no frames received yet and a call that is not a
            // group call; the first is false in this class.
            boolean showStartAnim = enablePreviewAnimation()
                    && slave.getReceivedFrameCount() == 0;

            showStartAnim = showStartAnim && !slave.isGroup();
            if (getViewHolder().getItemSurfaceVideo() != null) {
                getViewHolder().getItemSurfaceVideo()
                        .enableStartAnimations(showStartAnim);
            }
        }
    }

    /**
     * The controls and info containers follow show, while the slot container gets the opposite, so
     * slot views appear only while the controls are hidden.
     */
    public void showControls(boolean show) {
        if (getViewHolder() == null) return;

        View itemSlotsContiner = getViewHolder().getItemContainerSlots();
        View itemControlsContainer = getViewHolder().getItemContainerControls();
        View itemInfoContainer = getViewHolder().getItemContainerInfo();

        // Without a controls container nothing changes, not even the slots or info containers.
        if (itemControlsContainer == null)
            return;

        setVisibility(itemControlsContainer, show);
        setVisibility(getViewHolder().getItemButtonRotatePreview(), show);
        if (itemSlotsContiner != null) {
            setVisibility(itemSlotsContiner, !show);
        }
        if (itemInfoContainer != null) {
            setVisibility(itemInfoContainer, show);
        }
    }

    /**
     * Returning false keeps every start-animation check in this class off; subclasses can override
     * it to enable them.
     */
    @Override
    public boolean enablePreviewAnimation() {
        return false;
    }

    /**
     * Starts capture asynchronously, then stops the proximity handler and holds a full wake lock,
     * so the screen stays on while video runs.
     */
    @Override
    public void startVideo() {
        Ln.d("fc_video", "ViewVideoCall.startVideo()");

        onStartVideo();

        C2CallSdk.instance().getProximityHandler().stop();
        WakeLockManager.getInstance().acquireFullWakeLock();
    }

    /**
     * The new state is the opposite of the controls container's visibility, so anything not
     * VISIBLE, including INVISIBLE, counts as hidden and shows the controls.
     */
    public void toggleOverlays() {
        View itemSlotsContiner = getViewHolder().getItemContainerControls();

        if (itemSlotsContiner == null)
            return;

        boolean show = !(itemSlotsContiner.getVisibility() == View.VISIBLE);
        showControls(show);
    }

    /**
     * Binds the surface first because it hands the preview overlay to the renderer; the overlay is
     * bound last, which loads its saved position.
     */
    @Override
    protected void onBindViewHolder(IVideoCallViewHolder viewHolder) {
        onBindSurfaceVideo(viewHolder);
        onBindButtonHangup(viewHolder);
        onBindButtonFillScreen(viewHolder);
        onBindButtonRotatePreview(viewHolder);
        onBindButtonSpeaker(viewHolder);
        onBindButtonMic(viewHolder);
        onbindButtonToggleCam(viewHolder);
        onBindPreviewOverlay(viewHolder);
    }

    /**
     * Empty hook called after each statistics update, for subclasses that adjust scaling then.
     */
    protected void setScaleMethod() {
    }

    @Override
    protected IVideoCallViewHolder onCreateViewHolder(View itemRoot, SCViewDescription viewDescriptor) {
        return new SCVideoCallViewHolder(itemRoot, viewDescriptor);
    }

    @Override
    public void onVideoStreamAdded(long ssrc, Set<Long> streamIds) {
    }

    @Override
    public void onVideoStreamsRemoved(Set<Long> removedIds,
                                      Set<Long> remainingIds) {
    }

    /**
     * Any change reported by VideoCallManager makes the controller fetch the current slave again
     * and register as its master; it is added in onCreate and removed in onDestroy.
     */
    private final Observer _videoCallManagerObserver = new Observer() {

        @Override
        public void update(Observable observable, Object data) {
            Ln.d("fc_video", "SCVideoCallController.onCreate() - update video slave...");
            setVideoSlave(getVideoSlave());
        }
    };

    /**
     * Redraws call statistics from CameraSettings whenever they change, then runs the
     * setScaleMethod hook; exceptions are printed so a redraw failure doesn't reach the notifier.
     */
    private final Observer _callStatObserver = new Observer() {

        @Override
        public void update(Observable observable, Object data) {
            try {
                CameraSettings stats = CameraSettings.getInstance();
                if (_decorator != null) {
                    _decorator.decorateCallStatistics(
                            SCVideoCallController.this, stats);
                    setScaleMethod();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
}
