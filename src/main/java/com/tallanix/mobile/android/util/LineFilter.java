/*
 * Holds a set of line ids as bits in an int: line n maps to bit 1 << n, and Flags does the actual
 * bit work.
 */
package com.tallanix.mobile.android.util;

public class LineFilter {
	private int _filter;
	public LineFilter(){}
	public LineFilter(final int filter) {
		_filter = filter;
	}
	
	public int set(int lineid) {
		// Example: lineid 3 becomes 0b1000. Java uses only the low five bits of an int shift
		// count, so 32 maps back onto bit 0.
		lineid = 1 << lineid;
		_filter = Flags.set(_filter, lineid); 
		// Returns the updated mask so callers can store it.
		return _filter;
	}
	public int unset(int lineid) {
		lineid = 1 << lineid;
		_filter = Flags.unset(_filter, lineid); 
		return _filter;
	}
	public boolean isSet(int lineid) {
		lineid = 1 << lineid;
		return Flags.isSet(_filter, lineid); 
	}
	
	@Override
	public String toString() {
		return "LineFilter{" +
				"_filter=" + _filter +
				'}';
	}
	
	
}
