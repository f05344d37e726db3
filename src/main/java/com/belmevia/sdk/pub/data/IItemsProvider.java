/*
 * Declares a keyed collection of items whose observers are IItemsChangedListener instances.
 * Adding, feeding and removing items each come with and without a notify flag. getItems returns a
 * SortedMap, getSortedItems orders the values by a caller's comparator, and
 * baseCloneWithoutListeners returns a copy without observers.
 */
package com.belmevia.sdk.pub.data;

import java.util.Collection;
import java.util.Comparator;
import java.util.Map;
import java.util.SortedMap;

public interface IItemsProvider<K, V> {
	void addItem(K key, V item);
	void addItem(K key, V item, boolean notify);
	void addItems(Map<K, V> data);
	void addItems(Map<K, V> data, boolean notify);
	void addItemsChangedListener(IItemsChangedListener<K, V> observer);
	void removeItemsChangedListener(IItemsChangedListener<K, V> observer);
	IItemsProvider<K, V> baseCloneWithoutListeners();
	void clear();
	void feed(Map<K, V> data);
	void feed(Map<K, V> data, boolean notify);
	V getItem(K key);
	SortedMap<K, V> getItems();
	Collection<V> getSortedItems(Comparator<V> comparator);
	void update();
	boolean isNullOrEmpty();
	void notifyExternalChange();
	V removeItem(K key);
	V removeItem(K key, boolean notify);
	boolean requestRefresh(IItemsChangedListener<K, V> observer);
	void suspend(boolean suspend);
}
