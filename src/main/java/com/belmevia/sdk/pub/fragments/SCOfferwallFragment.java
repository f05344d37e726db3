/*
 * Shows the offer wall screen by giving SCBaseFragment the sc_offerwall layout, the offerwall view
 * description and an SCOfferwallController built on the inflated view. Before that controller is
 * set up through the pre-create hook, it receives the row layout, the row view description and a
 * factory for per-row controllers, which together define how each list item is built. Subclasses
 * can replace any of these pieces by overriding the protected hooks.
 */
package com.belmevia.sdk.pub.fragments;

import android.view.View;

import com.belmevia.sdk.R;
import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.pub.fragments.core.IFragmentCallbacks;
import com.belmevia.sdk.pub.fragments.core.SCBaseFragment;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;
import com.belmevia.sdk.pub.gui.offerwall.controller.IOfferwallController;
import com.belmevia.sdk.pub.gui.offerwall.controller.SCOfferwallController;
import com.belmevia.sdk.pub.gui.offerwallitem.controller.IOfferwallItemControllerFactory;
import com.belmevia.sdk.pub.gui.offerwallitem.controller.SCOfferwallItemControllerFactory;

public class SCOfferwallFragment extends SCBaseFragment<IOfferwallController, SCOfferwallFragment.Callbacks> {

	public interface Callbacks extends IFragmentCallbacks {
		
	}
	
	public SCOfferwallFragment() {
		super(Callbacks.class);
	}
	
	public static SCOfferwallFragment create() {
		return new SCOfferwallFragment();
	}
	
	@Override
	protected int getDefaultLayout() {
		return R.layout.sc_offerwall;
	}
	
	/**
	 * Not an override: only onControllerPreCreate reads it, so a subclass can change the row
	 * layout without touching the list layout.
	 */
	protected int getItemLayout() {
		return R.layout.sc_offerwall_listitem;
	}
	
	@Override
	protected IOfferwallController onCreateController(View view, SCViewDescription vd) {
		return new SCOfferwallController(view, vd);
	}
	
	@Override
	protected void onControllerPreCreate(IOfferwallController mediator) {
		// Gives the list controller what it needs to build rows: the row layout, the row's view
		// description and the factory for row controllers.
		mediator.initItemController(getItemLayout(), onCreateItemViewDescription(), onCreateItemControllerFactory());
	}

	protected SCViewDescription onCreateItemViewDescription( ) {
		return C2CallSdk.instance().getVD().offerwallListItem();
	}
	
	protected IOfferwallItemControllerFactory onCreateItemControllerFactory() {
		return new SCOfferwallItemControllerFactory(null, this);
	}
	
	@Override
	protected SCViewDescription onCreateViewDescription() {
		return C2CallSdk.instance().getVD().offerwall();
	}

}
