/*
 * Abstract base controller for broadcast video screens. It attaches itself as master to whichever
 * video slave VideoCallManager currently holds. onCreate acquires a full wake lock, disables the
 * keyguard, registers observers and subscribes to the core facade. It then replays the slave's
 * existing streams into the abstract onVideoStreamAdded. onDestroy releases those resources again.
 * Resume and stop switch the slave between PlayAndCapture and Pause. Video stop events tear down
 * the lazily created frame dispatcher, then the renderers, the slave and camera capture.
 * Subclasses supply stream handling and renderer teardown and may override the empty hooks.
 */
package com.belmevia.sdk.pub.gui.broadcasting.core;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Toast;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.R;
import com.belmevia.sdk.call.events.CallStateObservable;
import com.belmevia.sdk.video.VideoCallManager;
import com.belmevia.sdk.lib.util.camera.GlobalCam;
import com.belmevia.sdk.lib.util.camerastate.CameraSettings;
import com.belmevia.sdk.lib.util.device.AudioUtil2;
import com.belmevia.sdk.lib.util.device.DeviceExtra;
import com.belmevia.sdk.lib.util.device.MemoryUtil;
import com.belmevia.sdk.lib.util.device.RotationUtils;
import com.belmevia.sdk.lib.util.device.KeyguardUtil;
import com.belmevia.sdk.lib.util.device.WakeLockManager;
import com.belmevia.sdk.pub.common.SCVideoCallRegion;
import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.pub.eventbus.SCEventCallback;
import com.belmevia.sdk.pub.eventbus.SCThreadMode;
import com.belmevia.sdk.pub.eventbus.events.SCCallEvent;
import com.belmevia.sdk.pub.facade.SCCoreFacade;
import com.belmevia.sdk.pub.gui.core.common.SCActivityResultDispatcher;
import com.belmevia.sdk.pub.gui.core.controller.SCBaseController;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;
import com.belmevia.sdk.pub.gui.videochat.controller.IVideoSlotController;
import com.belmevia.sdk.pub.gui.videochat.controller.SCVideoFrameDispatcher;
import com.belmevia.sdk.pub.gui.videochat.decorator.IVideoChatDecorator;
import com.belmevia.sdk.pub.gui.videochat.decorator.SCVideoChatDecorator;
import com.belmevia.sdk.pub.video.CamOrientation;
import com.belmevia.sdk.pub.video.IVideoMaster;
import com.belmevia.sdk.pub.video.IVideoSlave;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;

public abstract class SCBroadcastVideoBaseController<V extends IBroadcastVideoBaseViewHolder> extends SCBaseController<V> implements
        IVideoMaster, IBroadcastVideoBaseController<V> {
    /**
     * Built with the controller and exposed through getDecorator. The audio-quality handler also
     * reads it.
     */
    protected final IVideoChatDecorator _decorator = new SCVideoChatDecorator();

    /**
     * -1 marks that no quality has been reported yet, so the first report of any other value
     * passes the duplicate check in onConnectionQuality.
     */
    private int _connectionQuality = -1;
    /**
     * Set true by onStartVideo, and back to false by both onVideoPreStop and onVideoStopped.
     */
    protected boolean _videoStarted = false;

    /**
     * Null until ensureInitFrameDispatcher runs. It is reset to null in onVideoPreStop so that a
     * later call builds a fresh dispatcher.
     */
    private SCVideoFrameDispatcher _frameDispatcher;

    public IVideoChatDecorator getDecorator() {
        return _decorator;
    }

    private final AudioQualityObserver _audioObserver = new AudioQualityObserver();
    /**
     * Each time VideoCallManager notifies, this re-fetches the current slave and registers this
     * controller as its master. A slave that is replaced after onCreate still gets a master.
     */
    private final Observer _videoCallManagerObserver = new Observer() {

        @Override
        public void update(Observable observable, Object data) {
            Ln.d("fc_video", "SCBroadcastVideoBaseController.onCreate() - update video slave...");
            setVideoSlave(getVideoSlave());
        }

    };

    /**
     * Its update does nothing. onResume adds it to CameraSettings, and onStart and onStop remove
     * it.
     */
    private final Observer _callStatObserver = new Observer() {

        @Override
        public void update(Observable observable, Object data) {
        }
    };

    public SCBroadcastVideoBaseController(View rootView, SCViewDescription vd) {
        super(rootView, vd);
        Ln.d("c2app", "SCBroadcastVideoBaseController.SCBroadcastRecordController() (v2)");
    }

    /**
     * Shows the unsupported-native-audio toast only on SDK versions below Gingerbread. On newer
     * versions it does nothing.
     */
    private void handleHandsFreeNotSupported() {
        if (DeviceExtra.getSdkVersion() < Build.VERSION_CODES.GINGERBREAD) {
            Toast toast = Toast.makeText(getContext(), R.string.sc_msg_call_native_audio_unsupported, Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }
    /**
     * Routes taps anywhere on the slot container to onSurfaceVideoClicked, which toggles the
     * overlays.
     */
    private void onBindSlotLayoutContainer(V vh){
        ViewGroup container = vh.getItemContainerSlotLayout();
        bindClickListener(container, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSurfaceVideoClicked(v);
            }
        });
    }


    /**
     * Synchronized on this controller, so concurrent callers create and start only one dispatcher.
     * A video slave must exist when this first runs, because its frame provider feeds the
     * dispatcher.
     */
    protected synchronized void ensureInitFrameDispatcher(){
        if(_frameDispatcher == null){
            _frameDispatcher = new SCVideoFrameDispatcher(getVideoSlave().getFrameProvider());
            _frameDispatcher.start();
        }
    }

    public SCVideoFrameDispatcher getFrameDispatcher(){
        return _frameDispatcher;
    }

    @Override
    public IVideoSlave getVideoSlave() {
        return VideoCallManager.getInstance().getVideoSlave();
    }

    /**
     * Always consumes the back press, toggling the overlays instead of leaving the screen.
     */
    @Override
    public boolean onBackPressed() {
        toggleOverlays();
        return true;
    }

    @Override
    public boolean onConfigurationChanged(Configuration config) {
        IVideoSlave vs = getVideoSlave();
        final int degrees = DeviceExtra.getScreenRotationDegrees(getContext());
        final int degIdx = RotationUtils.degreesToIndex(degrees);
        GlobalCam.getInstance().updateCamToDeviceRotation(degIdx);
        CamOrientation orientation = GlobalCam.getInstance().getRotation();
        if(orientation == null) {
            Ln.e("fc_video", "SCBroadcastRecordController: orientation == null");
        }else{
            Ln.e("fc_video", "SCBroadcastRecordController: orientation == " + orientation.rotation + " / " + degIdx + " / " + orientation.isFrontFacing);
        }

        if(vs != null && orientation != null && orientation.rotation == 90){
            Ln.e("fc_video", "SCBroadcastRecordController.setRotateCameraImage(1)");
            vs.setRotateCameraImage(1);
            if(orientation.isFrontFacing) {
                Ln.e("fc_video", "SCBroadcastRecordController.setRotation(1)");
                vs.setRotation(1);
            }else {
                Ln.e("fc_video", "SCBroadcastRecordController.setRotation(3)");
                vs.setRotation(3);
            }
        }
        if(vs != null && orientation != null && orientation.rotation == 270){
            Ln.e("fc_video", "SCBroadcastRecordController.setRotateCameraImage(3)");
            vs.setRotateCameraImage(3);
            if(orientation.isFrontFacing) {
                Ln.e("fc_video", "SCBroadcastRecordController.setRotation(3)");
                vs.setRotation(3);
            }else {
                Ln.e("fc_video", "SCBroadcastRecordController.setRotation(1)");
                vs.setRotation(1);
            }
        }
        return true;
    }

    @Override
    public void onConnectionQuality(final int quality) {
        if (quality == _connectionQuality)
            return;

        _connectionQuality = quality;

        getHandler().post(new Runnable() {

            @Override
            public void run() {
                onupdateConnectionQuality();
            }
        });
    }

    @Override
    public void onCreate(final Context context, SCActivityResultDispatcher dispatcher) {
        super.onCreate(context, dispatcher);
        WindowManager wManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wManager.getDefaultDisplay();


        WakeLockManager.getInstance().releaseProximityWakeLock();
        WakeLockManager.getInstance().acquireFullWakeLock();
        KeyguardUtil.disableKeyguard(context);

        Activity activity = getContextActivity();
        if(activity != null) {
            // Routes the hardware volume keys to the voice-call stream while this activity is in
            // front.
            activity.setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
        }
        CallStateObservable.getInstance().addObserver(_audioObserver);

        // This second proximity release is guarded, so an exception is only printed and the rest
        // of onCreate still runs.
        try {
            WakeLockManager.getInstance().releaseProximityWakeLock();
        } catch (Exception e) {
            e.printStackTrace();
        }
        VideoCallManager.getInstance().addObserver(_videoCallManagerObserver);
        SCCoreFacade.instance().subscribe(this);
        // Runs after the observers and the facade subscription are in place. Streams the slave
        // already carries are then handed to the subclass.
        onInitVideoStreams();
        Ln.d("fc_video", "SCBroadcastVideoBaseController.onCreate() - done.");

    }

    @Override
    public void onDestroy() {
        Ln.d("fc_video", "SCBroadcastVideoBaseController.onDestroy()");
        onDestroyRenderers();
        SCCoreFacade.instance().unsubscribe(this);
        VideoCallManager.getInstance().deleteObserver(_videoCallManagerObserver);
        CallStateObservable.getInstance().deleteObserver(_audioObserver);
        WakeLockManager.getInstance().releaseFullWakeLock();
        KeyguardUtil.restoreKeyguard();
        MemoryUtil.clearBuffers();
        super.onDestroy();
    }

    /**
     * Synchronized on the same monitor as ensureInitFrameDispatcher. With no slave it returns at
     * once. Otherwise each stream gets one call that also carries the whole set: streams {5, 9}
     * give two calls, each passed {5, 9}.
     */
    public synchronized void onInitVideoStreams(){
        IVideoSlave slave = getVideoSlave();
        Ln.d("fc_video", "SCBroadcastVideoBaseController.onInitVideoSlots() - slave: %s", slave );
        if(slave == null)
            return;

        Set<Long> streams = slave.getVideoStreams();
        Ln.d("fc_video", "SCBroadcastVideoBaseController.onInitVideoSlots() - video streams: %s", streams);
        for(Long ssrc : streams){
            onVideoStreamAdded(ssrc, streams);
        }
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    protected void onPreviewSurfaceTransition(IVideoSlotController oldController, IVideoSlotController newController){
        Ln.d("fc_video", "SCBroadcastVideoBaseController.onSlotSurfaceTransition() - old: %s, new: %s",
                oldController, newController);
    }

    @Override
    public void onResume() {
        Ln.d("fc_video", "SCBroadcastVideoBaseController.onResume()");
        super.onResume();
        try {
            CameraSettings.getInstance().addObserver(_callStatObserver);
            IVideoSlave vs = VideoCallManager.getInstance().getVideoSlave();
            if(vs != null){
                vs.setVideoState(IVideoSlave.State.PlayAndCapture);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        handleHandsFreeNotSupported();
    }

    protected void onSlotSurfaceTransition(long ssrc, IVideoSlotController oldController, IVideoSlotController newController){
        Ln.d("fc_video", "SCBroadcastVideoBaseController.onSlotSurfaceTransition() - ssrc: %d, old: %s, new: %s",
                ssrc, oldController, newController);
    }


    @Override
    public void onStart() {
        super.onStart();
        CameraSettings.getInstance().deleteObserver(_callStatObserver);
        Ln.d("fc_video", "SCBroadcastVideoBaseController.onStart()");

    }

    @Override
    public void onStartVideo(){
        Ln.d("fc_video", "SCBroadcastVideoBaseController.onStartVideo()");
        _videoStarted = true;
    }

    @Override
    public void onStop() {
        Ln.d("fc_video", "SCBroadcastVideoBaseController.onStop()");
        try {
            IVideoSlave vs = VideoCallManager.getInstance().getVideoSlave();
            if(vs != null){
                vs.setVideoState(IVideoSlave.State.Pause);
            }
            CameraSettings.getInstance().deleteObserver(_callStatObserver);
        } catch (Exception e) {
            e.printStackTrace();

        }
        super.onStop();
    }

    @Override
    public void onSurfaceVideoClicked(View v) {
        Ln.d("fc_video", "SCBroadcastVideoBaseController.onSurfaceVideoClicked");
        toggleOverlays();
    }

    protected void onupdateConnectionQuality() {
    }

    /**
     * Always returns false after logging a warning. Broadcast layouts are not rearranged here.
     */
    protected boolean onUpdateVideoSlotLayout(Set<Long> streams){
        Ln.w("fc_video", "* * * Warning: SCBroadcastRecordController.onUpdateVideoSlotLayout() - in a broad cast there should always be exact 1 video stream!");
        return false;
    }

    @Override
    public void onUpdateVideoSlots(ArrayList<SCVideoCallRegion> layout) {
        Ln.d("fc_video", "SCBroadcastVideoBaseController.onVideoStreamAdded()");
        Ln.w("fc_video", "* * * Warning: SCBroadcastRecordController.onUpdateVideoSlots() - NOT IMPLEMENTED!");
    }

    @Override
    public abstract void onVideoStreamAdded(final long ssrc, final Set<Long> streams);
    @Override
    public abstract void onVideoStreamsRemoved(final Set<Long> removed, Set<Long> remaining);

    @Override
    public void onVideoPreStop(){
        Ln.d("fc_video", "SCBroadcastVideoBaseController.onVideoPreStop()");

        _videoStarted = false;
        if(_frameDispatcher != null) {
            _frameDispatcher.stop();
            _frameDispatcher = null;
        }
    }

    @Override
    public void onVideoStopped(){
        Ln.d("fc_video", "SCBroadcastVideoBaseController.onVideoStopped()");

        _videoStarted = false;
        stopRenderers();
        VideoCallManager.getInstance().clearVideoSlave();
        GlobalCam.getInstance().releaseCapture();
    }

    protected abstract void onDestroyRenderers();

    protected abstract void stopRenderers();

    protected void setScaleMethod() {
    }

    @Override
    public void setVideoSlave(IVideoSlave slave) {
        Ln.d("fc_video", "SCBroadcastVideoBaseController.setVideoSlave() - %s", slave);
        if(slave != null){
            slave.setVideoMaster(this);
            Ln.d("fc_video", "###################################### SCBroadcastRecordController.setVideoSlave() - %d",
                    slave.getReceivedFrameCount());
        }
    }

    /**
     * Empty here. Back presses and surface taps both call it, so subclasses override it to show or
     * hide their overlays.
     */
    public void toggleOverlays() {

    }

    @Override
    public void startVideo() {
        Ln.d("fc_video", "SCBroadcastVideoBaseController.startVideo()");

        onStartVideo();
        C2CallSdk.instance().getProximityHandler().stop();
        WakeLockManager.getInstance().releaseProximityWakeLock();

    }


    /**
     * Listens to call-state notifications whose data must be an Integer or null. Null and any
     * value other than 0 are ignored. On 0, a bad-audio toast at the top of the screen is posted
     * to the handler, and the speakerphone is switched off.
     */
    protected class AudioQualityObserver implements Observer {

        @Override
        public void update(Observable observable, Object data) {
            final Integer qid = (Integer) data;
            if (qid == null)
                return;
            if (qid == 0) {
                getHandler().post(new Runnable() {

                    @Override
                    public void run() {
                        Toast toast = Toast.makeText(getContext(),
                                R.string.sc_msg_call_bad_audio,
                                Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.TOP, 0, 0);
                        toast.show();
                        AudioUtil2.setSpeakerphone(getContext(), false);
                        IVideoChatDecorator d = _decorator;

                    }
                });
                return;
            }
        }

    }


    /**
     * Subscribed through the core facade in onCreate with main-thread delivery. The body ignores
     * call events.
     */
    @SCEventCallback(threadMode = SCThreadMode.MainThread)
    private void onEvent(SCCallEvent e){

    }

}
