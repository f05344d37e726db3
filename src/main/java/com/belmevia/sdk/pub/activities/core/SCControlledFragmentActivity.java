/*
 * Single-fragment activity that listens for controller requests and closes itself when it receives
 * a Finish event, ignoring every other event type. Subclasses still supply the fragment through
 * onCreateFragment.
 */
package com.belmevia.sdk.pub.activities.core;

import com.belmevia.sdk.pub.gui.core.controller.IController;
import com.belmevia.sdk.pub.gui.core.controller.IControllerRequestListener;
import com.belmevia.sdk.pub.gui.core.events.SCBaseControllerEvent;

public abstract class SCControlledFragmentActivity<T extends IController> extends SCSingleFragmentActivity implements IControllerRequestListener{
	
	@Override
	public void onControllerEvent(SCBaseControllerEvent event){
		switch(event.getEventType()){
			case Finish:{
				finish();
				break;
			}
			default:
				break;
		}
		
		
	}

}
