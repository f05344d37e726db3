/*
 * Maps scaling modes to integer codes, returns None for unknown codes, and cycles through the
 * three real modes.
 */
package com.belmevia.sdk.pub.video;

public enum ScaleMethod {
	None(-1),
	Original(0),
	FillRatio(1),
	FillScreen(2)
	;
	
	private int _value;
	
	private ScaleMethod(int value) {
		_value = value;
	}
	
	/**
	 * Linear search over all constants; any code without a match, for example 7, yields None.
	 */
	public static ScaleMethod create(int value) {
		for (ScaleMethod sm : values()) {
			if (sm._value == value) {
				return sm;
			}
		}
		
		return None;
	}
	
	public static ScaleMethod getDefault() {
		return Original;
	}
	
	public ScaleMethod next() {
		// values().length is 4, so the code wraps modulo 3:
		// Original→FillRatio→FillScreen→Original, and None (-1) also moves to Original.
		int next = (_value + 1) % (values().length - 1);
		return create(next);
	}
	
	public int value() {
		return _value;
	}
	
}
