package com.belmevia.sdk.pub.gui.core.controller;

import android.util.Pair;
import android.view.View;

import java.io.Serializable;
import java.util.Map;
import java.util.TreeMap;

/**
 * Utility class representing view description
 * View description consists of a multiple id pairs that can be used to get "deep" 
 * subviews in complex layouts.
 *
 */
public class SCViewDescription implements Serializable {

	private static final long serialVersionUID = 3361976400850566519L;
	
	/**
	 * Maps each key to (parent view id, view id). Adding an existing key replaces its pair, and
	 * TreeMap keeps the keys in ascending order.
	 */
	private final Map<Integer, Pair<Integer, Integer>> _data = new TreeMap<Integer, Pair<Integer, Integer>>();
	
	/**
	 * Create a ViewDescription
	 * @param ids Integer triples, each containing the identifier, the parent view id 
	 *  and the actual view id 
	 */
	public SCViewDescription(int[]... ids) {
		add(ids);
	}

	/**
	 * Add an entry to view description.
	 * @param id Identifier of the requested view
	 * @param pair A pairs containing parent view id at first and child view id as second parameter
	 */
	public void add(int id, Pair<Integer, Integer> pair) {
		_data.put(id, pair);
	}

	/**
	 * Add an entry to view description.
	 * 
	 * @param id Identifier of the requested view
	 * @param parent if not 0 then this parameter specifies the parent view  
	 * @param child the actual id of requested view
	 */
	public void add(int id, int parent, int child) {
		add(id, new Pair<Integer, Integer>(parent, child));		
	}
	
	/**
	 * Add several entries to the view description.
	 * @param idList A two-dimensional integer array containing the definitions of the views.
	 */
	public void add(int[]... idList) {
		for(int[] ids : idList) {
			// Values after the third are ignored. Triples before a short one are already added
			// when the exception is thrown.
			if(ids.length < 3) 
				throw new IllegalArgumentException("Each description element must consist of 3 integers");
			add(ids[0], ids[1], ids[2]);
		}
	}
	
	/**
	 * Add description of all elements contained in the source description.
	 * @param source View description to copy from
	 */
	public void add(SCViewDescription source) {
		// A key already present here is overwritten by the source's pair.
		for(Map.Entry<Integer, Pair<Integer, Integer>> entry : source._data.entrySet()) {
			add(entry.getKey(), entry.getValue());
		}
	}
	
	public void clear() {
		_data.clear();
	}
	
	/**
	 * Check if this description contains view description for 
	 * given id.
	 * 
	 * @param key Used as identifier
	 * @return true if a description for given key has been found, false otherwise.
	 */
	public boolean contains(int key) {
		return _data.containsKey(key);
	}
	
	/**
	 * Get a resource description for given identifier
	 * @param key identifier for the resource
	 * @return Resulting Resource, 0 if no description exists for given key
	 */
	public int getResource(int key) {
		Pair<Integer, Integer> pair = _data.get(key);
		// Same value as getViewId: the second element of the pair, or 0 when the key is unknown.
		return pair != null ? pair.second : 0;
	}
	

	/**
	 * A parent id of 0 means the view is searched directly under baseView; for example, the pair
	 * (0, 5) looks up id 5 in baseView. Returns null for a null base, an unknown key, a missing
	 * parent or a view id of 0.
	 */
	public <T extends View> T getView(View baseView, int key) {
		if(baseView == null)
			return null;
		Pair<Integer, Integer> pair = _data.get(key);
		if(pair == null)
			return null;
		View parent = baseView;
		int parentId = pair.first;
		int viewId = pair.second;
		if(parentId != 0) {
			parent = baseView.findViewById(parentId);
		}
		
		if(parent == null)
			return null;
		
		if(viewId != 0) 
			return parent.findViewById(viewId);
		else
			return null;
	}

	
	/**
	 * Get a View id for the view that has been described by given key
	 * @param key Identifier of the target view
	 * @return a View ID if a description exists for given key, 0 otherwise
	 */
	public int getViewId(int key) {
		Pair<Integer, Integer> pair = _data.get(key);
		return pair == null ? 0 : pair.second;
	}
	
	/**
	 * Remove a view description from this map
	 * @param key The id of the view description pair to be removed
	 * @return the removed view description pair
	 */
	public Pair<Integer, Integer> remove(int key) {
		return _data.remove(key);
	}

	@Override
	public String toString() {
		String s = "ViewDescription [_data=";
		for(Map.Entry<Integer, Pair<Integer, Integer>> e : _data.entrySet()) {
			// Only the view id is printed, in hex. The parent id is left out.
			String viewId = Integer.toHexString(e.getValue().second);
			s += e.getKey() + "->(" + viewId + "); ";
		}
		s += "]";
		return s; 
	}
	
	
}
