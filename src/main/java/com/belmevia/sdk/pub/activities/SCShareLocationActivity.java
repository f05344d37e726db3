/*
 * Shows a map screen for picking a location or place to share and returns the choice to the caller
 * as an activity result. onCreate inflates a fixed layout and builds a controller that reports
 * back through onControllerEvent. Share events are stored as the result, and a Finish event closes
 * the activity. The controller is created in onCreate and released in onDestroy.
 */
package com.belmevia.sdk.pub.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.R;
import com.belmevia.sdk.lib.util.device.DeviceExtra;
import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.pub.gui.core.controller.IControllerRequestListener;
import com.belmevia.sdk.pub.gui.core.events.SCBaseControllerEvent;
import com.belmevia.sdk.pub.gui.sharelocation.controller.IShareLocationController;
import com.belmevia.sdk.pub.gui.sharelocation.controller.SCShareLocationV2Controller;

public class SCShareLocationActivity extends AppCompatActivity implements IControllerRequestListener {

  private IShareLocationController _controller;
  
  public SCShareLocationActivity() {
  }

  protected boolean isMapsV2() {
  	Ln.d("fc_tmp", "SCShareLocationActivity.isMapsV2()... ");
  	return DeviceExtra.hasMapsApiKey(this);
  }
  
  /*
   * (non-Javadoc)
   * 
   * @see com.belmevia.sdk.pub.gui.core.controller.IControllerRequestListener#onControllerEvent(com.belmevia.sdk.pub.gui.core.events.SCBaseControllerEvent)
   */
  @Override
  public void onControllerEvent(SCBaseControllerEvent event) {
  	Ln.d("fc_tmp", "SCShareLocationActivity.onMediatorEvent() - %s", event.getEventType() );
    switch (event.getEventType()) {
    	// Both share kinds fall through to the same handler; any other event type is ignored.
    	case SharePlace:
      case ShareLocation:
        onShareLocationEvent(event);
        break;
    	case Finish:
    		finish();
    		break;
    	default:
    		break;
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
  	Ln.d("fc_tmp", "SCShareLocationActivity.onCreate()");
    super.onCreate(savedInstanceState);
    // The app must provide a maps API key; without one the activity refuses to start.
    if(!isMapsV2()) {
    	throw new IllegalArgumentException("The deprecated Google Maps API V1 is no longer supported. Please use the layout R.layout.sc_share_location_v2 and follow this link to create an API Key: https://developers.google.com/maps/documentation/android-api/signup");
  	}
  	
  	
    // The layout is fixed here; no layout extra from the intent is read.
    View root = LayoutInflater.from(this).inflate(R.layout.sc_share_location_v2, null);
    _controller = new SCShareLocationV2Controller(root, C2CallSdk.instance().getVD().shareLocation(), this);
    setContentView(root);
    _controller.onCreate(this, null);
  }

  @Override
  protected void onDestroy() {
    _controller.onDestroy();
    super.onDestroy();
  }

  protected void onShareLocationEvent(SCBaseControllerEvent e) {
    Intent intent = new Intent();
    intent.putExtra("fc_extra_data_controller_event", e);
    // This only records the result; it reaches the caller once the activity finishes, for example
    // after a later Finish event.
    setResult(RESULT_OK, intent);
  }

  @Override
  protected void onStart() {
    super.onStart();
  }

  @Override
  protected void onStop() {
    super.onStop();
  }
}
