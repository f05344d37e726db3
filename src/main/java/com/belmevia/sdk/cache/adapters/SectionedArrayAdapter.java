/*
 * Copies a list into the ArrayAdapter and builds a fast-scroll index from the first character of
 * each item's toString, mapping each character to its first position.
 */
package com.belmevia.sdk.cache.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.SectionIndexer;

import java.util.List;
import java.util.TreeMap;

public class SectionedArrayAdapter<T> extends ArrayAdapter<T> implements
		SectionIndexer {
	private List<T> items;

	private String[] sectionTitles;

	private TreeMap<String, Integer> sectionIndex;

	public SectionedArrayAdapter(Context context, int resource, List<T> items) {
		super(context, resource);
		this.setItems(items);
	}

	public synchronized void setItems(List<T> items) {
		if (items == null)
			throw new IllegalArgumentException();

		this.clear();
		for (T item : items) {
			this.add(item);
		}
		this.items = items;
		this.sectionIndex = new TreeMap<String, Integer>();

		// Walking backward lets later puts overwrite, so each key ends at its lowest index: for
		// Ann, Bob, Bea, B maps to 1.
		for (int i = items.size() - 1; i >= 0; i--) {
			T item = items.get(i);
			// Items must be non-null with a non-empty toString, or this throws.
			String key = item.toString().substring(0, 1);
			this.sectionIndex.put(key, i);
		}

		// Titles come out in TreeMap key order, so section i matches titles[i].
		this.sectionTitles = new String[sectionIndex.size()];
		sectionIndex.keySet().toArray(this.sectionTitles);

		notifyDataSetChanged();
	}

	@Override
	public synchronized int getPositionForSection(int section) {
		// section must lie between 0 and the titles length minus 1.
		String letter = this.sectionTitles[section];

		return this.sectionIndex.get(letter);
	}

	public synchronized int getSectionForPosition(int position) {
		return 0;
	}

	public synchronized Object[] getSections() {
		return this.sectionTitles;
	}

	public synchronized int indexOf(T item) {
		if (item == null)
			return -1;
		for (int i = 0; i < items.size(); i++) {
			T t = items.get(i);
			if (t == null)
				continue;
			if (t.equals(item))
				return i;
		}
		return -1;
	}

	public synchronized List<T> getItems() {
		return this.items;
	}
}
