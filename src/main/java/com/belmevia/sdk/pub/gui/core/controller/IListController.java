/*
 * Controller of a list that pairs a loader handler with a factory for its item controllers and a
 * map of view descriptions. The onCreate methods build the list view provider and the context
 * provider, which onCreateLoaderHandler takes together with the item factory and the map.
 */
package com.belmevia.sdk.pub.gui.core.controller;

import com.belmevia.sdk.pub.gui.core.loaderhandler.ILoaderHandlerContextProvider;
import com.belmevia.sdk.pub.util.IListViewProvider;

public interface IListController<T, V extends IListViewHolder, F extends IListItemControllerFactory<T, ? extends IListItemController<T, ? extends IListItemViewHolder>>, L extends ILoaderhandler<?>> extends IController<V> {
	F getListItemControllerFactory();
	L getLoaderHandler();
	SCViewDescriptionMap getViewDesrciptionMap();
	void initLoaderHandler();
	IListViewProvider onCreateListViewProvider();
	ILoaderHandlerContextProvider onCreateLoaderHandlerContextProvider();
	L onCreateLoaderHandler(IListViewProvider listViewProvider, ILoaderHandlerContextProvider contextProvider, F controllerFactory, SCViewDescriptionMap vdMap);
}
