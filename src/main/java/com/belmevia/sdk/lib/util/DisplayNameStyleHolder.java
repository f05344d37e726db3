/*
 * Holds the user's name-order setting, read from preferences once when an instance is built. The
 * static instance is created when the class first loads, so getInstance() does not reflect later
 * changes to the preference. The public constructor builds a new holder with a fresh read.
 */
package com.belmevia.sdk.lib.util;

import android.content.Context;

import com.belmevia.sdk.R;
import com.belmevia.sdk.lib.common.NameOrder;
import com.belmevia.sdk.lib.util.device.PreferenceUtil;
import com.belmevia.sdk.pub.core.C2CallSdk;

public class DisplayNameStyleHolder {
	// ================================================================================================
	// Private static member vars
	// ================================================================================================

	private static final DisplayNameStyleHolder instance = new DisplayNameStyleHolder();
	
    // ================================================================================================
    // Private member vars
    // ================================================================================================

	private	NameOrder style;
	
	// ================================================================================================
	// Construction
	// ================================================================================================

	public DisplayNameStyleHolder()	{
		// Code 0 is kept when the stored value is missing or non-numeric, or when the SDK context
		// is unavailable, because any exception leaves this value unchanged.
		int style = 0;
		try{
			Context context = C2CallSdk.instance().getContext(); 
			
			// The preference is stored as a string and parsed to an int, with "0" as the default.
			style = Integer.parseInt(PreferenceUtil.getString(context, 
					context.getString(R.string.key_displayNameStyle), 
					"0"));
		}catch(Exception ex){
				ex.printStackTrace();
		}
		
		// The parsed or default code is mapped through NameOrder.fromCode.
		this.style = NameOrder.fromCode(style);
	}


	// ================================================================================================
	// Public static methods
	// ================================================================================================

	public static final DisplayNameStyleHolder getInstance(){
		return instance;
	}


	// ================================================================================================
	// Public methods
	// ================================================================================================
	public NameOrder getStyle(){
		return style;
	}

}
