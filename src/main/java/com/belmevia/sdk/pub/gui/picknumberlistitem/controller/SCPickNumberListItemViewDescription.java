package com.belmevia.sdk.pub.gui.picknumberlistitem.controller;

import com.belmevia.sdk.R;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;

/**
 * 
 * Default view description for pick-number list items
 *
 */
public class SCPickNumberListItemViewDescription extends SCViewDescription{

	// *********************************************************************
	// Constants
	// *********************************************************************	
	private static final int VD_TEXT_NAME = 1001;
	/**
	 * The keys 1001 to 1004 must stay distinct. Each key opens one triple passed to the super
	 * constructor, and the getters below look up by the same key.
	 */
	private static final int VD_TEXT_TYPE = 1002;
	private static final int VD_TEXT_NUMBER = 1003;
	private static final int VD_ICON_TYPE = 1004;
	
	// *********************************************************************
	// Construction
	// *********************************************************************	

	/**
	 * Constructor using default resources
	 */
	public SCPickNumberListItemViewDescription() {
		// Delegates to the custom constructor with the SDK's own pick-number row ids, in the order
		// name, type, number, icon.
		this( 
				R.id.view_picknumber_listitem_name,
				R.id.view_picknumber_listitem_number_type,
				R.id.view_picknumber_listitem_number,
				R.id.view_picknumber_listitem_icon_type
			);
	}

	/**
	 * Constructor using custom resources  
	 * @param nameResId	Resource Id of the mView to display the 'Name'
	 * @param typeResId Resource Id of the mView to display the number type
	 * @param numberResId Resource Id of the mView to display the number
	 * @param iconResId Resource Id of the mView to display the type icon
	 */
	public SCPickNumberListItemViewDescription(int nameResId, int typeResId, int numberResId, int iconResId) {
		// Each entry is {key, 0, resource id}. getResource(key) returns the id from the entry with
		// that key, so swapping the arguments swaps which view each getter reports.
		super(new int[] { VD_TEXT_NAME, 0, nameResId }, new int[] { VD_TEXT_TYPE, 0, typeResId }, new int[] { VD_TEXT_NUMBER, 0, numberResId }, new int[] { VD_ICON_TYPE, 0, iconResId });
	}

	// *********************************************************************
	// Public Methods
	// *********************************************************************	
	/**
	 * Additional getter for icon
	 * @return Resource ID of the mView
	 */
	public int getResourceIconType() { return getResource(VD_ICON_TYPE); }	

	/**
	 * Additional getter for name
	 * @return Resource ID of the mView
	 */
	public int getResourceTextName() { return getResource(VD_TEXT_NAME); }	
	
	/**
	 * Additional getter for number
	 * @return Resource ID of the mView
	 */
	public int getResourceTextNumber() { return getResource(VD_TEXT_NUMBER); }	
	
	
	/**
	 * Additional getter for number-type
	 * @return Resource ID of the mView
	 */
	public int getResourceTextType() { return getResource(VD_TEXT_TYPE); }	
}
