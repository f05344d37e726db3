/*
 * Keeps items ordered by key in a synchronized TreeMap and tells weakly held listeners after
 * changes, passing the provider and the live map itself rather than a copy. Each mutator has a
 * notify flag, and the short forms pass true. feed replaces all content while addItems merges into
 * it. While suspended, notifyItemsChanged returns without calling anyone, and lifting the
 * suspension sends nothing by itself.
 */
package com.belmevia.sdk.cache;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.pub.data.IItemsChangedListener;
import com.belmevia.sdk.pub.data.IItemsProvider;

import java.lang.ref.WeakReference;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.TreeSet;

public  class SortedItemsProvider<K, V> implements IItemsProvider<K, V> {

	private SortedMap<K, V> items;
	private final Set<WeakReference<IItemsChangedListener<K, V>>> listeners;
	private boolean suspended = false;
	
	public SortedItemsProvider() {
		super();
		items = Collections.synchronizedSortedMap(new TreeMap<K, V>());
		listeners = new HashSet<WeakReference<IItemsChangedListener<K, V>>>();
	}

	
	
	/**
	 * Mutators call this when their notify flag is true; cleared references are skipped.
	 */
	protected synchronized void notifyItemsChanged() {
		if(suspended){
			Ln.d("fc_tmp", "fireItemsChangedEvent() - Provider is suspended -> igonre (%s)", getClass().getName());
			return;
		}
		for (WeakReference<IItemsChangedListener<K, V>> it : listeners) {
			IItemsChangedListener<K, V> observer = it.get();
			if (observer != null) {
				observer.onItemsChanged(this, items);
			}
		}

	}

	@Override
	public synchronized void addItem(K key, V item) {
		addItem(key, item, true);
	}

	@Override
	public void addItems(Map<K, V> data, boolean notify) {
		if(items == null){
			items = new TreeMap<K, V>(data);			
		}
		else{
			// Keys already present take the value from data.
			items.putAll(data);
		}
		if(notify)
			notifyItemsChanged();		
	}

	@Override
	public void addItems(Map<K, V> data) {

	}

	@Override
	public synchronized void addItemsChangedListener(
			IItemsChangedListener<K, V> observer) {
		// Identity lookup makes a second registration of the same listener a no-op; a new listener
		// gets the current map at once.
		if (hasListener(observer))
			return;

		listeners.add(new WeakReference<IItemsChangedListener<K, V>>(observer));
		observer.onItemsChanged(this, items);

	}

	@Override
	public synchronized IItemsProvider<K, V> baseCloneWithoutListeners() {
		SortedItemsProvider<K, V> result = new SortedItemsProvider<K, V>();
		// The new provider shares the value objects, starts with no listeners and is not
		// suspended.
		result.items.putAll(items);
		return result;
	}

	@Override
	public synchronized void clear() {
		// Empties the map without notifying listeners.
		items.clear();
	}

	@Override
	public synchronized void feed(Map<K, V> data) {
		feed(data, true);
	}

	@Override
	public synchronized V getItem(K key) {
		// A null key returns null here because a TreeMap with natural ordering throws on null
		// keys.
		if (key == null)
			return null;

		return items.get(key);
	}

	@Override
	public synchronized SortedMap<K, V> getItems() {
		if (items == null)
			return null;

		return items;
	}

	@Override
	public synchronized Collection<V> getSortedItems(Comparator<V> comparator) {
		if(items == null)
			return null;
	
		// The TreeSet drops values the comparator ranks equal: two items comparing as 0 leave only
		// the first one met in key order.
		TreeSet<V> sortedResult = new TreeSet<V>(comparator);
		for(V item : items.values()){
			sortedResult.add(item);
		}
		return sortedResult;
	}

	@Override
	public synchronized void update() {
		
	}

	@Override
	public synchronized boolean isNullOrEmpty() {
		if(items == null || items.isEmpty())
			return true;
		
		return false;
	}

	@Override
	public synchronized void notifyExternalChange() {
		notifyItemsChanged();
	}

	@Override
	public synchronized V removeItem(K key) {
		return removeItem(key, true);
	}

	@Override
	public synchronized void removeItemsChangedListener(
			IItemsChangedListener<K, V> observer) {
		// listeners are held as weak references, so look up the matching reference
		for (Iterator<WeakReference<IItemsChangedListener<K, V>>> it = listeners.iterator(); it.hasNext();) {
			IItemsChangedListener<K, V> listener = it.next().get();
			// Matches by identity and removes only the first matching entry.
			if (listener != null && listener == observer) {
				it.remove();
				break;
			}
		}
	}

	@Override
	public synchronized boolean requestRefresh(IItemsChangedListener<K, V> observer) {
		if(hasListener(observer)){
			observer.onItemsChanged(this, items);
			return true;
		}
		return false;
	}
	
	@Override
	public void suspend(boolean suspend) {
		this.suspended = suspend;		
	}

	@Override
	public synchronized void addItem(K key, V item, boolean notify) {
		// An existing key has its value replaced.
		items.put(key, item);
		if(notify)
			notifyItemsChanged();
	}

	@Override
	public synchronized void feed(Map<K, V> data, boolean notify) {
		if(items == null){
			items = new TreeMap<K, V>(data);			
		}
		else{
			// Clearing first drops keys missing from data: items {a, b} fed {b, c} become {b, c}.
			items.clear();
			items.putAll(data);
		}
		if(notify)
			notifyItemsChanged();
		
	}

	@Override
	public synchronized V removeItem(K key, boolean notify) {
		if (key == null)
			return null;

		V result = items.remove(key);
		// Listeners are called even when no item had that key and result is null.
		if(notify)
			notifyItemsChanged();
		return result;
	}

	public synchronized boolean hasListener(IItemsChangedListener<K, V> observer) {
		boolean result = false;
		for (WeakReference<IItemsChangedListener<K, V>> it : listeners) {
			if ((it).get() == null)
				continue;

			if ((it).get() == observer) {
				result = true;
				break;
			}
		}
		return result;
	}


}
