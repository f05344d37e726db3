/*
 * Holds the list view taken from a view description, as the base for list and filter-list view
 * holders.
 */
package com.belmevia.sdk.pub.gui.core.controller;

import android.view.View;
import android.widget.AbsListView;

import com.belmevia.lib.androidlog.Ln;

public class SCBaseListViewHolder extends SCBaseViewHolder implements IListViewHolder{	
	
	public static final int
		VD_LIST 	= nextVdIndex();
		
	private final AbsListView
		_listView;
		
	public SCBaseListViewHolder(View rootView, SCViewDescription vd){
		super(vd);
		// The view at VD_LIST must be an AbsListView, such as a ListView or GridView, or the cast
		// throws ClassCastException.
		_listView = (AbsListView)vd.getView(rootView, VD_LIST);
		Ln.d("fc_tmp", "BaseListViewHolder.<init> - list: %s, ViewDescription: %s", _listView, vd);
	}

	@Override
	public AbsListView getItemList() {
		return _listView;
	}
}
