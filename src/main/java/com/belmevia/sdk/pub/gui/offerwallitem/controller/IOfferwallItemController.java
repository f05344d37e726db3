/*
 * Item controller for one offer row, typed by the offer data and the offer row view holder.
 */
package com.belmevia.sdk.pub.gui.offerwallitem.controller;

import com.belmevia.sdk.ads.provider.base.Offer;
import com.belmevia.sdk.pub.gui.core.controller.IPictureListItemController;

public interface IOfferwallItemController extends IPictureListItemController<Offer , IOfferwallItemViewHolder>{
	
}
