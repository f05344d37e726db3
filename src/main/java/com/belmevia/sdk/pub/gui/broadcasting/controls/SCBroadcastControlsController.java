/*
 * Controller for the broadcast control bar. It binds the hangup and switch-camera buttons to
 * handlers, and both handlers do their work on a new background thread. Hangup goes straight to
 * the core facade. A camera switch moves to the next camera in cyclic order and reopens it at the
 * default resolution. If a video slave exists, the switch also updates the slave's camera-image
 * rotation. An atomic flag drops any switch request made while an earlier switch is still running.
 */
package com.belmevia.sdk.pub.gui.broadcasting.controls;

import android.app.Activity;
import android.view.View;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.video.VideoCallManager;
import com.belmevia.sdk.lib.util.camera.GlobalCam;
import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.pub.facade.SCCoreFacade;
import com.belmevia.sdk.pub.gui.core.controller.SCBaseController;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;
import com.belmevia.sdk.pub.video.CamOrientation;
import com.belmevia.sdk.pub.video.IVideoSlave;

import java.util.concurrent.atomic.AtomicBoolean;

public class SCBroadcastControlsController extends SCBaseController<IBroadcastControlsViewHolder> implements IBroadcastControlsController{
    /**
     * Holds true from the moment a switch is accepted until its background thread finishes. The
     * finally block clears it even if the switch throws.
     */
    protected  AtomicBoolean _camSwitchLock = new AtomicBoolean(false);

    public SCBroadcastControlsController(View rootView, SCViewDescription vd){
        super(rootView, vd);
    }

    @Override
    public void onButtonHangupClicked(View view) {
        Ln.d("fc_tmp", "SCBroadcastControlsController.onButtonHangupClicked()");
        // Runs the hangup on its own thread, so the click handler returns at once instead of
        // waiting for the facade call.
        new Thread(){
            @Override
            public void run() {

                SCCoreFacade.instance().hangup();
            }
        }.start();
    }

    public void onButtonSwitchCamClicked(View view) {
        // getAndSet both reads the flag and claims it in one step. If two taps race, only the
        // first sees false and goes on; the second is logged and ignored.
        if(_camSwitchLock.getAndSet(true)){
            Ln.w("fc_tmp", "* * * Warning: SCBroadcastStartController.onButtonSwitchCamClicked() - already switching -> ignore");
            return;
        }


        final int camId = GlobalCam.getInstance().getCurrentCameraId();
        // Picks the next camera, wrapping around. For example, with current id 1 and a count of 2,
        // (1 + 1) % 2 gives camera 0.
        final int idx = (camId + 1) % GlobalCam.getInstance().getCameraCount();
        new Thread(){
            @Override
            public void run() {
                try{

                // With no activity, nothing is switched. The finally block still releases the
                // lock.
                Activity activity = getContextActivity();
                if(activity != null){
                    // The false argument is passed unchanged to the quality handler, which picks
                    // the resolution index used for the reopened camera.
                    int res = C2CallSdk.videoQualityHandler().getDefaultResolutionIdx(activity, false);
                    GlobalCam.getInstance().switchCam(activity, idx, res);

                    IVideoSlave slave = VideoCallManager.getInstance().getVideoSlave();
                    if(slave != null){
                        int degrees = GlobalCam.getInstance().getCameraDisplayOrientation(activity);
                        CamOrientation orientation = GlobalCam.getInstance().getRotation();
                        if(orientation == null) {
                            Ln.e("fc_video", "SCBroadcastRecordController: orientation == null");
                        }else{
                            Ln.e("fc_video", "SCBroadcastRecordController: orientation == " + orientation.rotation + " / " + degrees + " / " + orientation.isFrontFacing);
                        }

                        // Rotation 90 maps to image rotation 1, and rotation 270 maps to 3. For
                        // any other rotation, or a null orientation, the slave keeps its current
                        // setting.
                        if(orientation != null && orientation.rotation == 90){
                            Ln.e("fc_video", "SCBroadcastRecordController.setRotateCameraImage(1)");
                            slave.setRotateCameraImage(1);
                        }
                        if(orientation != null && orientation.rotation == 270){
                            Ln.e("fc_video", "SCBroadcastRecordController.setRotateCameraImage(3)");
                            slave.setRotateCameraImage(3);
                        }
                    }
                }
                }catch(Exception e){
                    e.printStackTrace();
                }finally{
                    // Clearing the flag here, rather than at the end of the try block, lets the
                    // next tap through even after a failed switch.
                    _camSwitchLock.set(false);
                }

            }
        }.start();
    }

    @Override
    protected void onBindViewHolder(IBroadcastControlsViewHolder viewHolder) {
        // The hangup click calls the public interface method, and the switch-camera click calls
        // this class's own handler.
        bindClickListener(viewHolder.getItemButtonHangup(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onButtonHangupClicked(v);
            }
        });

        bindClickListener(viewHolder.getItemButtonSwitchCam(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onButtonSwitchCamClicked(v);
            }
        });
    }

    @Override
    protected IBroadcastControlsViewHolder onCreateViewHolder(View rootView, SCViewDescription vd) {
        return new SCBroadcasControlsViewHolder(rootView, vd);
    }
}
