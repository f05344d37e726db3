/*
 * Generic list controller that owns a list-item controller factory, a map of item view
 * descriptions, and a loader handler. onCreate builds the loader handler from a lazy list-view
 * provider, a context provider, the factory and the map, then calls its onCreate. onDestroy tears
 * the loader handler down before the base controller, so calls must run in the order onCreate,
 * then onDestroy.
 */
package com.belmevia.sdk.pub.gui.core.controller;

import android.content.Context;
import android.view.View;
import android.widget.AbsListView;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.pub.gui.core.common.SCActivityResultDispatcher;
import com.belmevia.sdk.pub.gui.core.loaderhandler.ILoaderHandlerContext;
import com.belmevia.sdk.pub.gui.core.loaderhandler.ILoaderHandlerContextProvider;
import com.belmevia.sdk.pub.util.IListViewProvider;

public abstract class SCBaseListController<T, V extends IListViewHolder, F extends IListItemControllerFactory<T,? extends IListItemController<T,? extends IListItemViewHolder>>, L extends ILoaderhandler<?>>
	extends SCBaseController<V>
	implements IListController<T,V,F,L> {

	private F						_controllerFactory;
 	private L 						_loaderHandler;
 	/**
 	 * Maps list item types to their view descriptions; it is fixed once the constructor finishes.
 	 */
 	private final SCViewDescriptionMap	_descriptionMap;
 	
 	public SCBaseListController(View rootView, SCViewDescription vdMain, SCViewDescription vdListItem, F controllerFactory){
 		super(rootView, vdMain);
 		_controllerFactory = controllerFactory;
 		// With a single item description, it is registered under key 0 as the only item type.
 		_descriptionMap = new SCViewDescriptionMap();
 		_descriptionMap.put(0, vdListItem);
 	}
 	
 	public SCBaseListController(View rootView, SCViewDescription vdMain, SCViewDescriptionMap descriptionMap, F controllerFactory){
 		super(rootView, vdMain);
 		_controllerFactory = controllerFactory;
 		_descriptionMap = descriptionMap;
 	}

 	@Override
 	public F getListItemControllerFactory(){
 		return _controllerFactory;
 	}
 	
	@Override
	public L getLoaderHandler(){
		return _loaderHandler;
	}

	@Override
	public SCViewDescriptionMap getViewDesrciptionMap(){
		return _descriptionMap;
	}

	@Override
	public void initLoaderHandler(){
		// The loader handler is created only here. getLoaderHandler returns null until this runs
		// or if onCreateLoaderHandler returns null.
		_loaderHandler = onCreateLoaderHandler(onCreateListViewProvider(), onCreateLoaderHandlerContextProvider(), _controllerFactory, _descriptionMap);
		
		if(_loaderHandler != null)
			_loaderHandler.onCreate();
		else
			Ln.e("fc_error", "* * * Warning: BaseListMediator.initLoaderHandler() - LoaderHandler is null!");
	}
 	
	@Override
	public void onCreate(Context context, SCActivityResultDispatcher dispatcher){
		super.onCreate(context, dispatcher);

		// Runs after the base onCreate, so getContext is set before the context provider can be
		// asked for it.
		initLoaderHandler();
	}	
	
	/* (non-Javadoc)
	 * @see com.belmevia.sdk.pub.gui.core.controller.IListController#onCreateListViewProvider()
	 */
	@Override
	public IListViewProvider onCreateListViewProvider() {
		return new IListViewProvider() {
			
			@Override
			public AbsListView getListView() {
				// Resolved on every call rather than captured, so the loader sees null until a
				// view holder is bound and then always gets the current list.
				return getViewHolder() != null ? getViewHolder().getItemList() : null;
			}
		};
	}

	/* (non-Javadoc)
	 * @see com.belmevia.sdk.pub.gui.core.controller.IListController#onCreateLoaderHandlerContextProvider()
	 */
	@Override
	public ILoaderHandlerContextProvider onCreateLoaderHandlerContextProvider(){
		return new ILoaderHandlerContextProvider() {

			@Override
			public ILoaderHandlerContext getLoaderActivity() {
				// The controller's context must implement ILoaderHandlerContext, otherwise this
				// cast throws ClassCastException when the loader asks for it.
				return (ILoaderHandlerContext)getContext();
			}
		};
	}
	
	@Override
	public synchronized void onDestroy(){
		if(_loaderHandler != null)
			_loaderHandler.onDestroy();
		else
			Ln.e("fc_error", "* * * Warning: BaseListMediator.onDestroy() - LoaderHandler is null!");
		// The loader handler is stopped before the base controller is torn down.
		super.onDestroy();
		
	}
	
	public void onMovedToScrapHeap(View view){
	}

	public void setControllerFactory(F controllerFactory){
		_controllerFactory = controllerFactory;
	}

	@Override
	protected void onBindViewHolder(V vh){
	}
}
