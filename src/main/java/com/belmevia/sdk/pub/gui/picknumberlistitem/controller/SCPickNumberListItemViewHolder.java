/*
 * Looks up the four views of a pick-number list row once, when the holder is built, and keeps them
 * in fields that the interface getters return. Each view is found by passing the row root and one
 * of this class's index constants to the view description's getView, so the description decides
 * which resource id each index stands for. The holder only stores the looked-up views; filling
 * them with data is left to its users.
 */
package com.belmevia.sdk.pub.gui.picknumberlistitem.controller;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belmevia.sdk.pub.gui.core.controller.SCBaseViewHolder;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;

/**
 * 
 * View-holder implementation for pick-number list items.
 *
 */
public class SCPickNumberListItemViewHolder extends SCBaseViewHolder implements IPickNumberListItemViewHolder{
	
	// *********************************************************************
	// Constants
	// *********************************************************************	
	public static final int VD_TEXT_NAME = nextVdIndex();
	/**
	 * Static initializers run in textual order, so these four constants take their values from
	 * nextVdIndex in the order they are declared here.
	 */
	public static final int VD_TEXT_TYPE = nextVdIndex();
	public static final int VD_TEXT_NUMBER = nextVdIndex();
	public static final int VD_ICON_TYPE = nextVdIndex();

	// *********************************************************************
	// Private Data
	// *********************************************************************		
	public ImageView _iconType;	
	public TextView 
		_textName, 
		_textType, 
		_textNumber;
	

	// *********************************************************************
	// Public Methods
	// *********************************************************************		
	/**
	 * Constructor
	 * @param root	Row-root where all items are searched for
	 * @param vd	ViewDescription used for the search
	 */
	public SCPickNumberListItemViewHolder(View root, SCViewDescription vd) {
		super(vd);
		
		// Initialize items:
		_textName = (TextView)vd.getView(root, VD_TEXT_NAME);
		// Each cast fails with a ClassCastException if the view found for an index is not of the
		// expected widget type.
		_textType = (TextView)vd.getView(root, VD_TEXT_TYPE);
		_textNumber = (TextView)vd.getView(root, VD_TEXT_NUMBER);
		_iconType = (ImageView)vd.getView(root, VD_ICON_TYPE);
	}

	@Override
	public ImageView getItemIconType() {
		return _iconType;
	}
	
	@Override
	public TextView getItemTextName() {
		return _textName;
	}

	@Override
	public TextView getItemTextNumber() {
		return _textNumber;
	}
	
	@Override
	public TextView getItemTextType() {
		return _textType;
	}

}
