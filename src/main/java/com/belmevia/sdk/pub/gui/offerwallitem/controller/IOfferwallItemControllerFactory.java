/*
 * Factory type the offer list adapter uses to create one item controller per offer row.
 */
package com.belmevia.sdk.pub.gui.offerwallitem.controller;

import com.belmevia.sdk.ads.provider.base.Offer;
import com.belmevia.sdk.pub.gui.core.controller.IListItemControllerFactory;

public interface IOfferwallItemControllerFactory extends IListItemControllerFactory<Offer, IOfferwallItemController> {

}
