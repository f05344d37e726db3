/*
 * Holds broadcasts for a BroadcastList XML root, each one an inline BroadcastGroup element, and
 * extends the AIDL IBroadcastList stub. get and set expose the list itself rather than a copy.
 */
package com.belmevia.sdk.pub.common;

import com.belmevia.sdk.lib.common.aidl.IBroadcastList;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "BroadcastList", strict=false)
public class SCBroadcastList extends IBroadcastList.Stub {
	
	@ElementList(required = false, inline=true, name = "BroadcastGroup")
	private List<SCBroadcast> _broadcasts = new ArrayList<SCBroadcast>();


	public List<SCBroadcast> get() {
		return _broadcasts;
	}

	public void set(List<SCBroadcast> _broadcasts) {
		this._broadcasts = _broadcasts;
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder("SCBroadcastList{");
		// Prints each broadcast on its own line, tab-indented and prefixed with its index.
		for(int i = 0; i < _broadcasts.size(); ++i) {
			SCBroadcast a = _broadcasts.get(i);
			sb.append('\t').append(i).append(": ").append(a).append('\n');
		}
		sb.append('}');
		return sb.toString();
	}
}
