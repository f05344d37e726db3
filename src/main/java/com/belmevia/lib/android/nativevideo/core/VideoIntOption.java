/*
 * Maps integer option codes to the Width, Height and Fps constants. create scans values() on each
 * call and returns None for any unmatched code.
 */
package com.belmevia.lib.android.nativevideo.core;

public enum VideoIntOption {
	None(0), Width(1), Height(2), Fps(3);
	
	private int _value;
	public int value(){return _value;}
	
	private VideoIntOption(int value){
		_value = value;
	}
	
	public static VideoIntOption create(int value){
		VideoIntOption[] values = values();
		for(VideoIntOption opt : values){
			if(opt.value() == value)
				return opt;
		}
		return None;
	}
};
