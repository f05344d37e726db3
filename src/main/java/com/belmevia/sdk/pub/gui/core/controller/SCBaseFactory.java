/*
 * Creates a controller through an IControllerFactory and places itself between the controller and
 * its request listener. createController builds the controller from the subclass's view
 * description, saves the listener the controller came with and installs this factory in its place.
 * createPopup then runs onCreate with the factory's result dispatcher, lets the subclass
 * initialise the controller and shows the view in an AnchorPopup at the anchor. Finish events
 * dismiss that popup; every other event is forwarded to the saved listener.
 */
package com.belmevia.sdk.pub.gui.core.controller;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.pub.gui.core.common.AnchorPopup;
import com.belmevia.sdk.pub.gui.core.events.SCBaseControllerEvent;

public abstract class SCBaseFactory<T extends IController> implements IControllerRequestListener {
	private final IControllerFactory<T> _controllerFactory;
	/**
	 * Holds only the listener of the most recently created controller, because each
	 * createController call overwrites it.
	 */
	private IControllerRequestListener _origRequestListener;
	private AnchorPopup _popup;
	
	
	public SCBaseFactory(IControllerFactory<T> controllerFactory) {
		if(controllerFactory == null) {
			throw new IllegalArgumentException("controllerFactory must not be null!");
		}
		_controllerFactory = controllerFactory;
	}

	protected abstract SCViewDescription onCreateViewDescription();
	protected abstract void onInitController(T controller);

	public T createController(Activity activity, View view) {
		SCViewDescription v = onCreateViewDescription();
		T controller = _controllerFactory.onCreateController(view, v);
		_origRequestListener = controller.getRequestListener();
		controller.setRequestListener(this);
		return controller;
	}
	
	public AnchorPopup createPopup(Activity activity, int layoutId, View anchorView, int width, int height) {
		View view = LayoutInflater.from(activity).inflate(layoutId, null);
		
		return createPopup(activity, view, anchorView, width, height);
	}
	
	public AnchorPopup createPopup(Activity activity, View view, View anchorView, int width, int height) {
		T controller = createController(activity, view);
		controller.onCreate(activity, _controllerFactory.getResultDispatcher());
		// Subclass initialisation runs only after onCreate has been called on the controller.
		onInitController(controller);
		
		_popup = new AnchorPopup(view, width, height, true);
		_popup.showAtAutoLocation(anchorView);
		return _popup;
	}

	@Override
	public void onControllerEvent(SCBaseControllerEvent event) {
		Ln.d("fc_tmp", "BaseFactory.onControllerEvent() - %s / origRequestListener: %s", 
				event.getEventType(), _origRequestListener);
		switch(event.getEventType()) {
		case Finish:
			// Finish is never forwarded to the saved listener; with no popup shown, the event is
			// dropped.
			if(_popup == null) return;
			_popup.dismiss();
			break;				
		default:	
			if(_origRequestListener != null) {
				_origRequestListener.onControllerEvent(event);
			}
			break;
		}
		
	
	}
}
