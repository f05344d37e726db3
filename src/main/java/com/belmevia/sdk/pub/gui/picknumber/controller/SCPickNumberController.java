/*
 * Controller for the pick-number list. It supplies the row layout and the view holder to
 * SCBasePickNumberController and turns a tapped row into results. A click sends the number to the
 * request listener, if there is one, and asks it to finish. It then always broadcasts the number,
 * name and tag on the default EventBus.
 */
package com.belmevia.sdk.pub.gui.picknumber.controller;

import android.view.View;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.R;
import com.belmevia.sdk.pub.eventbus.events.SCPickNumberEvent;
import com.belmevia.sdk.pub.gui.core.controller.IControllerRequestListener;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;
import com.belmevia.sdk.pub.gui.core.events.SCFinishEvent;
import com.belmevia.sdk.pub.gui.core.events.SCNumberPickedEvent;
import com.belmevia.sdk.pub.gui.picknumber.controller.core.SCBasePickNumberController;
import com.belmevia.sdk.thirdparty.eventbus.EventBus;

public class SCPickNumberController extends SCBasePickNumberController<IPickNumberViewHolder> implements IPickNumberController {

	public SCPickNumberController(View view, SCViewDescription viewDescription,
			IControllerRequestListener requestListener) {
		super(view, viewDescription, requestListener);
		}

	@Override
	protected int getListItemLayout() {		
		return R.layout.sc_picknumber_listitem;
	}
	
	@Override
	protected void onItemClicked(View v, int position, String number, 
			String name) {
		Ln.d("fc_tmp", "DefaultPickNumberMediator.onItemClicked() - %s / %s / %s", number, name, getRequestListener());

		// Post result to the request listener, if there is one
		if(this.getRequestListener() != null) {
			// The number event goes out before the finish event, so the listener has the result
			// before it handles the finish request.
			getRequestListener().onControllerEvent(new SCNumberPickedEvent(number));
			getRequestListener().onControllerEvent(new SCFinishEvent());
		}
		
		// ALWAYS post result to EventBus
		EventBus.getDefault().post(new SCPickNumberEvent(getTag(), number, name));
			
	}
	
	@Override
	protected IPickNumberViewHolder onCreateViewHolder(View v,
			SCViewDescription viewDescription) {
		// Each inflated view gets its own SCPickNumberViewHolder, built with the same view
		// description as the controller.
		return new SCPickNumberViewHolder(v, viewDescription);
	}
	
	@Override
	protected void onBindViewHolder(IPickNumberViewHolder vh) {
		// Only delegates to the base binding and adds no binding of its own.
		super.onBindViewHolder(vh);
	}
	

}
