package com.belmevia.sdk.pub.gui.custom;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.belmevia.lib.android.nativeaudio.NativeAudio;
import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.video.VideoCallManager;
import com.belmevia.sdk.lib.util.camerastate.CameraSettings;
import com.belmevia.sdk.lib.util.device.AudioUtil2;
import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.pub.gui.core.controller.IController;
import com.belmevia.sdk.pub.gui.core.controller.IControllerRequestListener;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;
import com.belmevia.sdk.pub.gui.core.events.SCBaseControllerEvent;
import com.belmevia.sdk.pub.gui.videocall.controller.IVideoCallController;
import com.belmevia.sdk.pub.gui.videocall.controller.SCVideoCallFloatWindowController;
import com.belmevia.sdk.pub.video.IVideoSlave;

/**
 * Floating video call view that creates and drives its own video call controller.<br>
 * 
 */
public class VideoCallFloatWindow extends RelativeLayout implements IControllerRequestListener {
	/**
	 * Null until onFinishInflate; the methods that use it without a check must only be called
	 * after inflation.
	 */
	private IVideoCallController _controller;
	
	/**
	 * Only the XML constructor exists, because the controller is created in onFinishInflate.
	 */
	public VideoCallFloatWindow(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	/**
	 * Passes the video slave to the controller.
	 */
	protected void onBindVideoSlave(IVideoSlave slave) {
		_controller.setVideoSlave(slave);
	}

	@Override
	protected void onConfigurationChanged(Configuration newConfig) {
		if (_controller != null){
			_controller.onConfigurationChanged(newConfig);
		}
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Called from {@link #onFinishInflate()} to create the widget specific controller.<br>
	 * It gets the {@link SCViewDescription} for the provided view and the {@link IVideoSlave}
	 * 
	 * @return widget controller
	 */
	protected IVideoCallController onCreateController(View noInflate,
			SCViewDescription description, IVideoSlave slave) {
		// The slave is not given to the controller here; onBindVideoSlave binds it afterwards.
		return new SCVideoCallFloatWindowController(noInflate, description);
	}
	
	/**
     * Creates the {@link SCViewDescription} that will be passed to
     * {@link #onCreateController(View, SCViewDescription, IVideoSlave)}
     * 
     * @return SCViewDescription
     */
    protected SCViewDescription onCreateViewDescription() {
        return C2CallSdk.vd().VideoCallFloatWindow();
    }

    @Override
	protected void onDetachedFromWindow() {
    	Ln.d("fc_test", "onDetachedFromWindow");
    	// Tears down in reverse of the start order used in onFinishInflate: pause, stop, destroy.
    	if (_controller != null){
	    	Ln.d("fc_test", "controller.onPause()");
			_controller.onPause();
	    	Ln.d("fc_test", "controller.onStop()");
			_controller.onStop();
	    	Ln.d("fc_test", "controller.onDestroy()");
			_controller.onDestroy();
    	}
		super.onDetachedFromWindow();
	}
	@Override
	protected void onFinishInflate() {
    	Ln.d("fc_test", "onFinishInflate()");
    	

		// Camera settings are reset before the controller is created so it starts from defaults.
		CameraSettings.getInstance().reset(true);
		
		// The speakerphone is switched on only when the native audio library is loaded.
		if (NativeAudio.isLoaded()) {
            AudioUtil2.setSpeakerphone(getContext(), true);
		}

		IVideoSlave slave = VideoCallManager.getInstance()
				.getVideoSlave();

		// A missing slave is re-created rather than aborting inflation.
		if (slave == null) {
			Ln.w("fc_tmp", "* * * Warning: SCVideoCallActivity.onCreate() - video slave is null -> re-initialize!");
			slave = VideoCallManager.getInstance().resetVideoSlave();
		}

		SCViewDescription vd = onCreateViewDescription();
		if (vd == null) {
			// A subclass returning null from onCreateViewDescription makes inflation fail here.
			throw new IllegalStateException("ViewDescription must not be null!");
		}
		_controller = onCreateController(this, vd, slave);
		// The view must be inflated with an Activity context, otherwise this cast throws
		// ClassCastException.
		_controller.onCreate((Activity)getContext(), null);
		// Order matters: the post-create hook, slave binding and video start run before onStart
		// and onResume, like an activity lifecycle.
		onPostCreateController(_controller);
        onBindVideoSlave(slave);
        onStartVideo();

        if (_controller != null){
        	_controller.onStart();
        	_controller.onResume();
        }
		
    	super.onFinishInflate();

    }
	/**
	 * Called from {@link #onFinishInflate()}, right after the controller has been created.
	 */
	protected void onPostCreateController(IVideoCallController controller) {
		
	}
	/**
	 * Called from {@link #onFinishInflate()} after the video slave has been bound.
	 * 
	 */	
	protected void onStartVideo() {
		_controller.startVideo();
	}
	
	@Override
	public void onControllerEvent(SCBaseControllerEvent event) {
		// Inherited classes should override
		
	}
	
	public void resetFixedPosition(){
		_controller.resetFixedPosition();
	}
	
	public void toggleVideoWindowVisibility(){
		_controller.onButtonHideClicked(null);
	}	

}
