/*
 * Maps integer type codes to a few named constants; create compares the code against each
 * constant's value and returns None for any other code, for example 5.
 */
package com.belmevia.android.lib.contactapi.common;

public enum PhoneType{

	None(-1),
	Home(1),
	Mobile(2),
	Work(3),
	Other(7);
	
	private int _value;
	
	PhoneType(int value){
		_value = value;
	}
	
	public static PhoneType create(int value){
		if(value == Home.value()){
			return Home;
		}else if(value == Mobile.value()){
			return Mobile;
		}else if(value == Work.value()){
			return Work;
		}else if(value == Other.value()){
			return Other;
		}
		return None;
	}
	
	public int value(){
		return _value;
	}
	
}
