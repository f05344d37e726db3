/*
 * Maps the native encoder's frame type code to a constant, with None for unknown codes. toString
 * prints key frames as "K", intermediate frames as "." and None as "x".
 */
package com.belmevia.lib.android.nativevideo.core;

public enum FrameType {
	None(-1), 
	KeyFrame(0), 
	IntermediateFrame(1);
	
	private int _value;
	public int value(){return _value;}
	
	private FrameType(int value){
		_value = value;
	}
	
	private static FrameType[] _values = null;
	public static FrameType create(int value){
		if(_values == null)
			_values = FrameType.values();
		for(FrameType t : _values){
			if(value == t.value())
				return t;
		}
		return None;
	}
	
	@Override
	public String toString(){
		switch(this){
		case KeyFrame:
			return "K";
		case IntermediateFrame:
			return ".";
		}
		return "x";
	}
};
