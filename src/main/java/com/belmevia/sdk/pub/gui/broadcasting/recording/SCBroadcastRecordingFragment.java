/*
 * Shows the broadcast recording screen by supplying the layout and the view description and
 * building a record controller over the view. Once the controller exists, the fragment hands it
 * the shared video slave and starts video. A missing slave is recreated through the video call
 * manager before the controller sees it.
 */
package com.belmevia.sdk.pub.gui.broadcasting.recording;

import android.os.Bundle;
import android.view.View;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.R;
import com.belmevia.sdk.video.VideoCallManager;
import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.pub.fragments.core.IFragmentCallbacks;
import com.belmevia.sdk.pub.fragments.core.SCBaseFragment;
import com.belmevia.sdk.pub.gui.broadcasting.recording.controller.IBroadcastRecordController;
import com.belmevia.sdk.pub.gui.broadcasting.recording.controller.SCBroadcastRecordController;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;
import com.belmevia.sdk.pub.video.IVideoSlave;

public class SCBroadcastRecordingFragment 
	extends SCBaseFragment<IBroadcastRecordController, IFragmentCallbacks>  {
	
	/**
	 * Arguments may be null; they are attached unchanged through setArguments.
	 */
	public static SCBroadcastRecordingFragment create(Bundle args) {
		SCBroadcastRecordingFragment f = new SCBroadcastRecordingFragment();
		f.setArguments(args);
		return f;
	}
	

	@Override
	protected int getDefaultLayout() {
		return R.layout.sc_broadcast_record;
	}

	@Override
	protected SCViewDescription onCreateViewDescription() {
		return C2CallSdk.vd().broadcastRecording();
	}

	@Override
	protected void onControllerPostCreate(IBroadcastRecordController ctrl) {
		
		IVideoSlave videoSlave 	= VideoCallManager.getInstance().getVideoSlave();
		// When the manager has no slave yet, resetVideoSlave supplies one, so that the capture
		// thread started by the controller is not handed the null from the first lookup.
		if(videoSlave==null) {
			Ln.w("fc_tmp", "* * * Warning: SCBroadcastRecordingFragment.onCreate() - video slave is null -> re-initialize!");
			videoSlave	= VideoCallManager.getInstance().resetVideoSlave();
		}

		// The slave is set before startVideo so it is already in place when the controller's start
		// path reads it back through getVideoSlave.
		getController().setVideoSlave(videoSlave);
		getController().startVideo();
	}
	
	@Override
	protected IBroadcastRecordController onCreateController(View v,	SCViewDescription vd) {
		return new SCBroadcastRecordController(v, vd);
	}

	
	
}
