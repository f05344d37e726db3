/*
 * Creates friend row controllers and gives each one the request listener held by the factory, so
 * every row reports events to the same receiver. The result dispatcher and the listener are stored
 * by the base factory.
 */
package com.belmevia.sdk.pub.gui.friendlistitem.controller;

import android.view.View;

import com.belmevia.sdk.pub.db.data.SCFriendData;
import com.belmevia.sdk.pub.gui.core.common.SCActivityResultDispatcher;
import com.belmevia.sdk.pub.gui.core.controller.IControllerRequestListener;
import com.belmevia.sdk.pub.gui.core.controller.SCBaseListItemControllerFactory;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;

public class SCFriendListItemControllerFactory 
        extends SCBaseListItemControllerFactory<SCFriendData, IFriendListItemController> 
        implements IFriendListItemControllerFactory{

    public SCFriendListItemControllerFactory(SCActivityResultDispatcher arh) {
    	// Without a listener, controllers receive null and listener-dependent actions such as
    	// showBoard do nothing.
    	this(arh, null);
    }
    
    public SCFriendListItemControllerFactory(SCActivityResultDispatcher arh, IControllerRequestListener rl) {
        super(arh, rl);
    }

    @Override
    public IFriendListItemController onCreateController(View view, SCViewDescription vd, SCFriendData data) {
        SCFriendListItemController result = new SCFriendListItemController(view, vd, data);
        // The listener is set after construction, so the controller's constructor can't rely on it
        // being present.
        result.setRequestListener(getRequestListener());
        return result;
    }  
    

}
