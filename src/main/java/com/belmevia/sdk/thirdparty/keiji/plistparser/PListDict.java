package com.belmevia.sdk.thirdparty.keiji.plistparser;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/** A dict of a property list: keys in document order. */
public class PListDict extends PListObject {
	private final Map<String, PListObject> map = new LinkedHashMap<String, PListObject>();

	public Set<String> keySet() {
		return map.keySet();
	}

	public PListObject get(String key) {
		return map.get(key);
	}

	void put(String key, PListObject value) {
		map.put(key, value);
	}
}
