/*
 * Hosts a broadcast video view inside an SDK fragment: the base fragment inflates the default
 * layout, asks for a view description and a controller, then calls onControllerPostCreate. That
 * hook gives the controller a video slave and starts video. onStop and onDestroy pass the
 * lifecycle call to the controller before the fragment's own handling.
 */
package com.belmevia.sdk.pub.gui.broadcasting.video;

import android.os.Bundle;
import android.view.View;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.R;
import com.belmevia.sdk.video.VideoCallManager;
import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.pub.fragments.core.IFragmentCallbacks;
import com.belmevia.sdk.pub.fragments.core.SCBaseFragment;
import com.belmevia.sdk.pub.gui.broadcasting.core.SCBroadcastVideoBaseController;
import com.belmevia.sdk.pub.gui.broadcasting.video.controller.IBroadcastVideoController;
import com.belmevia.sdk.pub.gui.broadcasting.video.controller.SCBroadcastVideoController;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;
import com.belmevia.sdk.pub.video.IVideoSlave;

public class SCBroadcastVideoFragment extends SCBaseFragment<IBroadcastVideoController, IFragmentCallbacks> {

    /**
     * Arguments are attached before the fragment is returned, so the caller's Bundle is available
     * once the fragment is added.
     */
    public static SCBroadcastVideoFragment create(Bundle args){
        SCBroadcastVideoFragment instance = new SCBroadcastVideoFragment();
        instance.setArguments(args);
        return instance;
    }

    @Override
    protected int getDefaultLayout() {
        return R.layout.sc_broadcast_video;
    }

    @Override
    protected SCViewDescription onCreateViewDescription() {
        return C2CallSdk.vd().broadcastVideo();
    }

    @Override
    public void onDestroy() {
        // The cast holds because onCreateController builds an SCBroadcastVideoController; a
        // subclass returning another controller type would throw here.
        SCBroadcastVideoBaseController controller = (SCBroadcastVideoController) getController();
        if(controller != null){
            controller.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    public void onStop() {
        SCBroadcastVideoBaseController controller = (SCBroadcastVideoController) getController();
        if(controller != null){
            controller.onStop();
        }
        super.onStop();
    }


    @Override
    protected void onControllerPostCreate(IBroadcastVideoController controller) {
        // The slave is fetched from the shared VideoCallManager singleton and rebuilt with
        // resetVideoSlave when missing. It is set before startVideo, because the controller's
        // stream callback returns early while no slave is set.
        IVideoSlave videoSlave = VideoCallManager.getInstance().getVideoSlave();
        if(videoSlave == null){
            Ln.w("fc_tmp", "* * * Warning: SCBroadcastRecordingFragment.onCreate() - video slave is null -> re-initialize!");
            videoSlave = VideoCallManager.getInstance().resetVideoSlave();
        }
        getController().setVideoSlave(videoSlave);
        getController().startVideo();

    }

    @Override
    protected IBroadcastVideoController onCreateController(View v, SCViewDescription vd) {
        return new SCBroadcastVideoController(v, vd);
    }
}
