/*
 * Controls a searchable contact list screen. The loader handler it creates gets the filter
 * provider and the first item description from the map. Each search-text change passes the query
 * to the loader handler and restarts it, then redecorates the screen through IContactsDecorator.
 * The filter counts as active while the search text is non-empty.
 */
package com.belmevia.sdk.pub.gui.contacts.controller;

import android.text.Editable;
import android.view.View;
import android.widget.TextView;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.lib.xml.StringExtra;
import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.pub.db.data.SCFriendData;
import com.belmevia.sdk.pub.gui.contactlistitem.controller.IContactListItemControllerFactory;
import com.belmevia.sdk.pub.gui.contacts.decorator.IContactsDecorator;
import com.belmevia.sdk.pub.gui.contacts.decorator.SCContactsDecorator;
import com.belmevia.sdk.pub.gui.contacts.loader.SCContactsLoaderHandler;
import com.belmevia.sdk.pub.gui.core.controller.IControllerRequestListener;
import com.belmevia.sdk.pub.gui.core.controller.SCBaseFilterListController;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescriptionMap;
import com.belmevia.sdk.pub.gui.core.loaderhandler.ILoaderHandlerContextProvider;
import com.belmevia.sdk.pub.util.IFilterProvider;
import com.belmevia.sdk.pub.util.IListViewProvider;

public class SCContactsController extends SCBaseFilterListController<SCFriendData, IContactsViewHolder, IContactListItemControllerFactory, SCContactsLoaderHandler>
		implements IContactsController {

	/**
	 * A default decorator is set here and can be replaced through setDecorator. Setting it to null
	 * makes onDecorate do nothing.
	 */
	private IContactsDecorator _decorator = new SCContactsDecorator();
	private final IFilterProvider<SCFriendData, String> _filterProvider; 
			
	
	/**
	 * Takes the list-item description from the SDK's friendListItem.
	 */
	public SCContactsController(View view, SCViewDescription vd, IFilterProvider<SCFriendData, String> filterProvider) {
		this(view, vd,
				C2CallSdk.instance().getVD().friendListItem(), filterProvider);
	}

	public SCContactsController(View view, SCViewDescription vd, SCViewDescription listItemVd, IFilterProvider<SCFriendData, String> filterProvider) {
		// Uses an item factory with a null dispatcher and no request listener.
		this(view, vd, listItemVd, new SCContactListItemControllerFactory(null), filterProvider, null);
	}
	public SCContactsController(View view, SCViewDescription vd, SCViewDescription listItemVd, IContactListItemControllerFactory controllerFactory, IFilterProvider<SCFriendData, String> filterProvider, final IControllerRequestListener listener) {
		super(view, vd, listItemVd, controllerFactory, listener);

		Ln.d("fc_tmp", "SCContactsController.<init>");
		_filterProvider = filterProvider;
	}

	@Override
	protected void onBindViewHolder(IContactsViewHolder holder) {
		super.onBindViewHolder(holder);
	}

	@Override
	protected IContactsViewHolder onCreateViewHolder(View view,
			SCViewDescription vd) {
		return new SCContactsViewHolder(view, vd);
	}

	@Override
	public SCContactsLoaderHandler onCreateLoaderHandler(
			IListViewProvider listViewProvider,
			ILoaderHandlerContextProvider contextProvider,
			IContactListItemControllerFactory controllerFactory,
			SCViewDescriptionMap vdMap) {
		Ln.d("fc_tmp", "SCContactsController.onCreateLoaderHandler() - listProvider: %s, listView: %s", listViewProvider, listViewProvider != null ? listViewProvider.getListView() : null);
		
		// Index 0 of the map gives the list-item description passed to the loader.
		return new SCContactsLoaderHandler(contextProvider, listViewProvider, controllerFactory, vdMap.get(0), _filterProvider);
	}

	@Override
	public void onButtonSearchClick(View v) {
		Ln.d("fc_tmp", "SCContactsController.onButtonSearchClick()");
	}

	@Override
	public void onButtonFilterClick(View v) {
		Ln.d("fc_tmp", "SCContactsController.onButtonFilterClick()");
	}

	@Override
	public void onSearchQuery(String query) {

		Ln.d("fc_tmp", "SCContactsController.onSearchQuery() - %s", query);
		// The query is applied and the loader restarted only when a loader handler exists. The
		// screen is redecorated either way.
		if (getLoaderHandler() != null) {
			getLoaderHandler().setFilterQuery(query);
			getLoaderHandler().restart();
		}
		onDecorate();
	}

	protected void onDecorate() {
		if (_decorator != null) {
			_decorator.decorate(this);
		}

	}

	@Override
	public void showFilterDialog() {
		// not yet implemented

	}

	public void setDecorator(IContactsDecorator decorator) {
		_decorator = decorator;
	}

	@Override
	public boolean isFilterActive() {
		// A null search text also counts as inactive.
		return !StringExtra.isNullOrEmpty(getSearchText());
	}

	@Override
	public void clearFilter() {
		// Empties the search field, then redecorates the screen.
		setText(getViewHolder().getItemEditSearch(), "");
		onDecorate();
	}

	@Override
	public void onSearchTextChanged(TextView tv, Editable e) {
		Ln.d("fc_tmp", "SCContactsController.onSearchTextChanged() - %s", e);
		onSearchQuery(e.toString());
	}

}
