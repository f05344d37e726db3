/*
 * Holds one value of type T and pushes it to listeners kept only by weak reference, so registering
 * does not keep a listener alive and cleared references are skipped. setData stores the value and,
 * unless told not to, calls each live listener with it. notifyExternalChange resends the current
 * value after it was changed in place. Most methods lock the instance, so storing and notifying do
 * not interleave.
 */
package com.belmevia.sdk.cache;

import com.belmevia.sdk.pub.data.IDataChangedListener;
import com.belmevia.sdk.pub.data.IDataProvider;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Set;

public abstract class AbstractDataProvider<T> implements IDataProvider<T> {
	/**
	 * WeakReference keeps identity equality, so adding the same listener twice makes two entries
	 * and that listener is called twice per notification.
	 */
	private final Set<WeakReference<IDataChangedListener<T>>> listeners = new HashSet<WeakReference<IDataChangedListener<T>>>();
	private T data;

	@Override
	public void addDataChangedListener(IDataChangedListener<T> observer) {
		addDataChangedListener(observer, true);

	}

	@Override
	public synchronized T getData() {
		return data;
	}

	@Override
	public synchronized void notifyExternalChange() {
		notifyListeners();
	}

	@Override
	public synchronized void removeDataChangedListener(
			IDataChangedListener<T> observer) {
		WeakReference<IDataChangedListener<T>> ref = findListenerReference(observer);
		listeners.remove(ref);
	}

	@Override
	public boolean requestRefresh(IDataChangedListener<T> observer) {
		if(hasListener(observer)){
			observer.onDataChanged(data);
			return true;
		}
		return false;
	}

	@Override
	public synchronized void setData(T data) {		
		setData(data, true);
	}

	/**
	 * The catch wraps the whole loop, so an exception from one listener stops the listeners after
	 * it from being called.
	 */
	protected synchronized void notifyListeners() {
		try {

			for (WeakReference<IDataChangedListener<T>> it : listeners) {
				IDataChangedListener<T> observer = it.get();
				if (observer != null) {
					observer.onDataChanged(getData());
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Replaces the value without notifying anyone and without taking the lock.
	 */
	protected void storeData(T data){
		this.data = data;
	}

	@Override
	public synchronized void addDataChangedListener(
			IDataChangedListener<T> observer, boolean notifyInCurrentState) {

		listeners.add(new WeakReference<IDataChangedListener<T>>(observer));
		if(notifyInCurrentState){
			observer.onDataChanged(data);
		}

	}

	@Override
	public synchronized void setData(T data, boolean notify) {
		this.data = data;
		if (notify)
			notifyListeners();

	}

	private boolean hasListener(IDataChangedListener<T> observer) {
		return findListenerReference(observer) != null;
	}

	private WeakReference<IDataChangedListener<T>> findListenerReference(IDataChangedListener<T> observer){
		if (listeners == null)
			return null;

		WeakReference<IDataChangedListener<T>> ref = null;
		for (WeakReference<IDataChangedListener<T>> it : listeners) {
			if (it.get() == null)
				continue;
			if (it.get() == observer) {
				ref = it;
				break;
			}
		}
		return ref;
	}




}
