/*
 * Carries free-form name/value parameters built from string pairs, so a source can send data
 * without a dedicated event class.
 */
package com.belmevia.sdk.pub.c2callclient.events;

import com.belmevia.sdk.pub.util.StringPair;

import java.util.HashMap;

public class GenericEvent extends SCEvent {
	private HashMap<String, String> _params;
	
	public GenericEvent(SCEventSource source, StringPair... params) {
		super(C2CallEventType.Generic, source);
		// With no pairs the map stays null, so getParam returns null and getParams returns null
		// itself; a later pair with the same first value overwrites an earlier one.
		if(params!=null && params.length>0)
		{
			_params = new HashMap<String, String>();
			for(StringPair p : params)
			{
				_params.put(p.first, p.second);
			}
		}
	}
	
	public String getParam(String name){
		if(_params==null) return null;
		return _params.get(name);
	}
	
	public HashMap<String, String> getParams(){
		return _params;
	}
}
