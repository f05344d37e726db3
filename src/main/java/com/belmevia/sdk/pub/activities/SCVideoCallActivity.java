/*
 * Runs a full-screen video call screen whose UI is driven by a controller. onCreate configures the
 * window, fetches or recreates the shared video slave, inflates the layout, builds the controller,
 * binds the slave to it and starts video, in that order. Lifecycle callbacks, configuration
 * changes and back presses are forwarded to the controller, and a Finish event from it closes the
 * activity. Subclasses can replace the view description, the controller factory, post-creation
 * setup, slave binding and video start by overriding the protected hooks.
 */
package com.belmevia.sdk.pub.activities;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.belmevia.lib.android.nativeaudio.NativeAudio;
import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.R;
import com.belmevia.sdk.video.VideoCallManager;
import com.belmevia.sdk.lib.util.camerastate.CameraSettings;
import com.belmevia.sdk.lib.util.device.AudioUtil2;
import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.pub.gui.core.controller.IController;
import com.belmevia.sdk.pub.gui.core.controller.IControllerRequestListener;
import com.belmevia.sdk.pub.gui.core.controller.SCBaseFactory;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;
import com.belmevia.sdk.pub.gui.core.events.SCBaseControllerEvent;
import com.belmevia.sdk.pub.gui.core.events.SCControllerEventType;
import com.belmevia.sdk.pub.gui.videocall.controller.IVideoCallController;
import com.belmevia.sdk.pub.gui.videocall.controller.SCVideoCallController;
import com.belmevia.sdk.pub.gui.videocall.controller.SCVideoCallFactory;
import com.belmevia.sdk.pub.video.IVideoSlave;

public class SCVideoCallActivity extends SCBaseActivity implements
    		IControllerRequestListener {
  /**
   * Null until onCreate builds it, which is why the lifecycle forwarders test it before use.
   */
  private IVideoCallController _controller;
  
  public SCVideoCallActivity() {
    super();
  }

  public IVideoCallController getController() {
    return _controller;
  }

  @Override
  protected boolean ignoreBackPressedHandling() {
    return false;
  }

  @Override
  protected void onBackButtonPressed() {
    _controller.onBackPressed();
  }

  /**
   * Called from onCreate only after the controller exists and has run its own onCreate.
   */
  protected void onBindVideoSlave(IVideoSlave videoSlave) {
    _controller.setVideoSlave(videoSlave);
  }

  /*
   * (non-Javadoc)
   * 
   * @see android.app.Activity#onConfigurationChanged(android.content.res.Configuration)
   */
  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    Ln.d("fc_video", "SCVideoCallActivity.onConfigurationChanged()");

    IController controller = _controller;
    if (controller != null) {
      controller.onConfigurationChanged(newConfig);
    }
    super.onConfigurationChanged(newConfig);
  }

  @Override
  public void onControllerEvent(SCBaseControllerEvent e) {
    // All other controller events are ignored here.
    if (e.getEventType() == SCControllerEventType.Finish) {
      finish();
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    Ln.d("fc_video", "SCVideoCallActivity.onCreate() - this: %s", this);
    super.onCreate(savedInstanceState);

    // Camera settings are reset only on a fresh start, not when the activity is recreated from
    // saved state. The speakerphone is turned on at that point only if native audio is loaded, so
    // a recreated activity keeps the current choices.
    if(savedInstanceState == null) {
        CameraSettings.getInstance().reset(true);
        if(NativeAudio.isLoaded())
            AudioUtil2.setSpeakerphone(this, true);
    }

    // Orientation is fixed without the sensor, and the window is full-screen, kept on and shown
    // above the lock screen.
    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
    Window window = getWindow();
    window.setFlags(
        WindowManager.LayoutParams.FLAG_FULLSCREEN,
        WindowManager.LayoutParams.FLAG_FULLSCREEN);

    window.addFlags(
        WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
            | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
    try {
      // requestWindowFeature must run before setContentView, so it is placed ahead of the layout
      // being set.
      this.requestWindowFeature(Window.FEATURE_NO_TITLE);
    } catch (Exception e) {
      // the above statement throws an exception sometimes.
      // we just ignore it.
    }

    IVideoSlave videoSlave = VideoCallManager.getInstance().getVideoSlave();
    // A missing slave is replaced with a freshly reset one so the later steps have a slave to
    // bind.
    if (videoSlave == null) {
      Ln.w("fc_tmp", "* * * Warning: SCVideoCallActivity.onCreate() - video slave is null -> re-initialize!");
      videoSlave = VideoCallManager.getInstance().resetVideoSlave();
    }

    Ln.d("fc_video", "SCVideoCallActivity.onCreated() - videoSlave: %s",
        videoSlave);

    // A caller can supply its own layout through the intent; otherwise the default video call
    // layout is used.
    int layout = getIntent().getIntExtra("com.belmevia.sdk.layout",
        R.layout.sc_videocall);
    View root = LayoutInflater.from(this).inflate(layout, null);

    SCViewDescription vd = onCreateViewDescription();
    if (vd == null) {
      throw new IllegalStateException("ViewDescription must not be null!");
    }
    _controller = onCreateController(root, vd, videoSlave);

    setContentView(root);
    // The content view is set first, then the controller's onCreate, the subclass hook, slave
    // binding and video start run, each after the controller is fully created.
    _controller.onCreate(this, null);
    onPostCreateController(_controller);

    // Bind the video slave to the controller
    onBindVideoSlave(videoSlave);

    onStartVideo();
    Ln.d("fc_video", "onCreate() - done.");
  }

  protected IVideoCallController onCreateController(View root,
      SCViewDescription vd, IVideoSlave videoSlave) {

  	// By default the factory is null, so the built-in controller with the view description is
  	// used. A subclass factory's controller must implement IVideoCallController or the cast fails,
  	// and that path does not receive vd.
  	SCBaseFactory f = getVideoCallFactory(videoSlave);
  	if(f != null) {
  		return (IVideoCallController) f.createController(this, root);
  	}
  	
    return new SCVideoCallController(root, vd);
  }

  protected void onPostCreateController(IVideoCallController controller) {
    /* override in subclasses */
  }

  protected SCViewDescription onCreateViewDescription() {
    return C2CallSdk.vd().videoCall();
  }

  @Override
  protected void onDestroy() {
    Ln.d("fc_video", "SCVideoCallActivity.onDestroy() - this: %s", this);
    IController controller = _controller;
    if (controller != null) {
      controller.onDestroy();
    }
    super.onDestroy();
  }

  /*
   * (non-Javadoc)
   * 
   * @see android.app.Activity#onLowMemory()
   */
  @Override
  public void onLowMemory() {
    Ln.d("fc_tmp", "******** LOW MEMORY ******* ");
    super.onLowMemory();
  }

  @Override
  protected void onPause() {
    // Pause reaches the controller after the platform pause, while stop and destroy reach it
    // before the superclass call.
    super.onPause();

    IController controller = _controller;
    if (controller != null) {
      controller.onPause();
    }

  }

  @Override
  protected void onResume() {
    Ln.d("fc_video", "SCVideoCallActivity.onResume() - this: %s", this);

    super.onResume();
    IController controller = _controller;
    if (controller != null) {
      controller.onResume();
    }
  }

  @Override
  protected void onStart() {
    super.onStart();

    IController controller = _controller;
    if (controller != null) {
      controller.onStart();
    }

    Ln.d("fc_video", "SCVideoCallActivity.onStart() - this : %s", this);
  }

  /**
   * Starts the video of the controller.
   */
  protected void onStartVideo() {
    _controller.startVideo();
  }

  @Override
  protected void onStop() {
    Ln.d("fc_video", "SCVideoCallActivity.onStop() - this: %s", this);

    IController controller = _controller;
    if (controller != null) {
      controller.onStop();
    }

    super.onStop();
  }

  protected SCVideoCallFactory getVideoCallFactory(IVideoSlave slave) {
    return null;
  }
}
