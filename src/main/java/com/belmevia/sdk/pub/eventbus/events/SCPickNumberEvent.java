/*
 * Immutable holder for a picked phone number, its display name and a caller-chosen tag. It does
 * not extend SCBaseEvent, so it has no event source, and its fields are set only in the
 * constructor.
 */
package com.belmevia.sdk.pub.eventbus.events;

public class SCPickNumberEvent {
	private String _tag;
	private String _number;
	private String _name;

	public SCPickNumberEvent(
	        String tag,
	        String number,
	        String name) {
		_tag = tag;
		_number = number;
		_name = name;
	}

	public String getName() {
		return _name;
	}
	
	public String getNumber() {
		return _number;
	}	

	public String getTag() {
		return _tag;
	}

	public String toString() {
		// Each field is quoted, so a null field shows as 'null'.
		return new StringBuilder("SCPickNumberEvent{").append("_tag='")
		        .append(_tag)
		        .append('\'')
		        .append(", _number='")
		        .append(_number)
		        .append('\'')
		        .append(", _name='")
		        .append(_name)
		        .append('\'')
		        .append('}')
		        .toString();
	}
	
}
