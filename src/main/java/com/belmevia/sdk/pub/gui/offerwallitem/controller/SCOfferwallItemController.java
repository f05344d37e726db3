/*
 * Controller for one offer row. It builds the row's view holder and an SCOfferwallItemDecorator. A
 * click on the main view logs a Flurry event and opens the offer. It returns no verifier for
 * remote picture updates.
 */
package com.belmevia.sdk.pub.gui.offerwallitem.controller;

import android.view.View;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.ads.provider.base.Offer;
import com.belmevia.sdk.pub.gui.core.controller.SCBasePictureListItemController;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;
import com.belmevia.sdk.pub.gui.core.decorator.IDecorator;
import com.belmevia.sdk.pub.gui.offerwallitem.decorator.SCOfferwallItemDecorator;
import com.belmevia.sdk.pub.storage.SCBitmapManager;
import com.belmevia.sdk.thirdparty.flurry.Flurry;
import com.belmevia.sdk.thirdparty.flurry.FlurryEventType;

public class SCOfferwallItemController extends SCBasePictureListItemController<Offer, IOfferwallItemViewHolder> implements IOfferwallItemController{

	public SCOfferwallItemController(View view,
			SCViewDescription viewDescription, Offer data) {
		super(view, viewDescription, data);
	}

	@Override
	protected IDecorator onCreateDecorator() {
		return new SCOfferwallItemDecorator();
	}

	@Override
	public void onMainViewClick(View v) {
		final Offer d = getData();
		
		Ln.d("fc_tmp", "DefaultOfferwallItemMediator.onMainViewClick() - data: %s", d);
		// A row without offer data ignores the click, so no event is logged and nothing opens.
		if(d == null) return;
		
		// The event records the offer's title, taken with getTitle(false), under the "Provider"
		// key before the offer opens.
		Flurry.onEvent(FlurryEventType.OfferWallClicked, "Provider", d.getTitle(false));		
		d.open(getContext());
	}

	@Override
	protected IOfferwallItemViewHolder onCreateViewHolder(View view,
			SCViewDescription viewDescription) {
		return new SCOfferwallItemViewHolder(view, viewDescription);
		
	}

	@Override
	protected void onBindViewHolder(IOfferwallItemViewHolder viewHolder) {
		super.onBindViewHolder(viewHolder);
		
	}

	@Override
	public SCBitmapManager.IBitmapUpdateVerifier getRemotePictureUpdateVerifier() {
		return null;
	}
}
