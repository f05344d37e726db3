/*
 * An ArrayAdapter of offers that gives each row view its own item controller. Each getView call
 * inflates a row when none is recycled, or else destroys the controller bound to the recycled row.
 * It then creates, records and starts a new controller for the offer at that position.
 */
package com.belmevia.sdk.pub.gui.offerwallitem.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.belmevia.sdk.ads.provider.base.Offer;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;
import com.belmevia.sdk.pub.gui.offerwallitem.controller.IOfferwallItemController;
import com.belmevia.sdk.pub.gui.offerwallitem.controller.IOfferwallItemControllerFactory;

import java.util.HashMap;
import java.util.Map;

public class SCOfferwallAdapter extends ArrayAdapter<Offer > {
	private final int 											_itemLayout;
	private final SCViewDescription 							_viewHolder;
	private final IOfferwallItemControllerFactory 				_controllerFactory;
	/**
	 * Keyed by row view object, so a recycled view maps to the controller of the offer it last
	 * showed.
	 */
	private final Map<View, IOfferwallItemController >			_controllers = new HashMap<View, IOfferwallItemController >();
	
	public SCOfferwallAdapter(Context context, 
			int itemLayout, 
			SCViewDescription viewHolder, 
			IOfferwallItemControllerFactory controllerFactory) {
		// Resource id 0 is never inflated, because getView is overridden and inflates _itemLayout
		// itself.
		super(context, 0);
		_itemLayout = itemLayout;
		_viewHolder = viewHolder;
		_controllerFactory = controllerFactory;
		
	}

	@SuppressWarnings("unchecked")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		Offer d = getItem(position);
		if(convertView == null){
			convertView = LayoutInflater.from(getContext()).inflate(_itemLayout, null);
		}
		else{
			// destroy existing controller first...
			IOfferwallItemController old = _controllers.remove(convertView);
			if(old != null){
				old.onDestroy();
			}
		}
		
			IOfferwallItemController controller = _controllerFactory.onCreateController(convertView, _viewHolder, d);
			_controllers.put(convertView, controller);
			// getContext() must be an Activity, or this cast throws ClassCastException.
			controller.onCreate((Activity) getContext(), _controllerFactory.getResultDispatcher());
		
		
		return convertView;
	}
}
