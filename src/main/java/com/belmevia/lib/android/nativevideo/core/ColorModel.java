/*
 * Maps the integer color model codes used in frame info to constants. create returns None for any
 * unknown code, scanning a values() array cached once rather than copying it on each call.
 */
package com.belmevia.lib.android.nativevideo.core;

public enum ColorModel {
	None(0),
	RGB(1),
	BGR(2),
	YV12(3);
	
	private int _value;
	public int value(){return _value;}
	
	private ColorModel(int value){
		_value = value;
	}
	
	private static final ColorModel[] __staticValues = ColorModel.values();
	public static ColorModel create(int value){
		for(ColorModel mod : __staticValues){
			if(value == mod.value())
				return mod;
		}
		return None;
	}
};
