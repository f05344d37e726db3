/*
 * Contract for a controller that lists offers. It builds the list adapter from an item layout, an
 * item view description and an item controller factory, and it keeps those three settings. It
 * updates the list in pre, main and post steps, each given the offers keyed by string. refresh
 * starts a reload.
 */
package com.belmevia.sdk.pub.gui.offerwall.controller;

import android.content.Context;
import android.widget.ListAdapter;

import com.belmevia.sdk.ads.provider.base.Offer;
import com.belmevia.sdk.pub.gui.core.controller.IController;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;
import com.belmevia.sdk.pub.gui.offerwallitem.controller.IOfferwallItemControllerFactory;

import java.util.Map;

public interface IOfferwallController extends IController<IOfferwallViewHolder>{
    ListAdapter onCreateListAdapter(Context context, int itemLayout, SCViewDescription itemViewDescriprtion, IOfferwallItemControllerFactory itemMediatorFactory);
    int getItemLayout();
    SCViewDescription getItemViewDescription();
    IOfferwallItemControllerFactory getItemControllerFactory();
    void initItemController(int itemLayout, SCViewDescription itemViewDesc, IOfferwallItemControllerFactory itemMediatorfactory);
    void onPreRefresh(Map<String, Offer> offers);
    void onRefresh(Map<String, Offer> offers);
    void onPostRefresh(Map<String, Offer> offers);
    void refresh();
}
