/*
 * Looks up the filter-bar widgets once from a view description and exposes them to filter list
 * controllers, alongside the list view inherited from SCBaseListViewHolder.
 */
package com.belmevia.sdk.pub.gui.core.controller;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

public class SCBaseFilterListViewHolder extends SCBaseListViewHolder implements IFilterListViewHolder{	
	
	/**
	 * Each constant takes the next value from nextVdIndex in declaration order. The superclass's
	 * static VD_LIST is assigned before these, because superclass static initialisation runs
	 * first.
	 */
	public static final int
		VD_BUTTON_SEARCH 			= nextVdIndex(),
		VD_EDIT_SEARCH				= nextVdIndex(),
		VD_CONTAINER_FILTER_DISPLAY	= nextVdIndex(),
		VD_BUTTON_FILTER			= nextVdIndex(),
		VD_TEXT_CURRENT_FILTER		= nextVdIndex(),
		VD_BUTTON_CLEAR_FILTERS		= nextVdIndex(),
		VD_CONTAINER_FILTER			= nextVdIndex();
		
	private final View
		_buttonSearch,
		_containerFilterDisplay,
		_buttonFilter,
		_buttonClearFilters,
		_containerFilter;
	
	private final EditText
		_editSearch;
	
	private final TextView
		_textCurrentFilter;
	
	/**
	 * Any widget the description does not supply comes back as whatever vd.getView returns.
	 * Controllers null-check several of these getters before use.
	 */
	public SCBaseFilterListViewHolder(View rootView,
			SCViewDescription vd) {
		super(rootView, vd);
		
		_buttonSearch 			= vd.getView(rootView, VD_BUTTON_SEARCH);
		// The search view must be an EditText and the current-filter view a TextView, or this cast
		// throws ClassCastException.
		_editSearch				= (EditText)vd.getView(rootView, VD_EDIT_SEARCH);
		_containerFilterDisplay	= vd.getView(rootView, VD_CONTAINER_FILTER_DISPLAY);
		_buttonFilter			= vd.getView(rootView, VD_BUTTON_FILTER);
		_textCurrentFilter		= (TextView)vd.getView(rootView, VD_TEXT_CURRENT_FILTER);
		_buttonClearFilters		= vd.getView(rootView, VD_BUTTON_CLEAR_FILTERS);
		_containerFilter		= vd.getView(rootView, VD_CONTAINER_FILTER);
	}

	@Override
	public View getItemButtonClearFilter() {
		return _buttonClearFilters;
	}

	@Override
	public View getItemButtonFilter() {
		return _buttonFilter;
	}

	@Override
	public View getItemButtonSearch() {
		return _buttonSearch;
	}

	@Override
	public View getItemContainerFilter() {
		return _containerFilter;
	}

	@Override
	public View getItemContainerFilterDisplay() {
		return _containerFilterDisplay;
	}

	@Override
	public EditText getItemEditSearch() {
		return _editSearch;
	}

	@Override
	public TextView getItemTextCurrentFilter() {
		return _textCurrentFilter;
	}
	
	
}
