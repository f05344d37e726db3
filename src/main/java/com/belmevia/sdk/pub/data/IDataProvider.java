/*
 * Declares a single observable value. Listeners can be added, optionally notified of the current
 * state, and removed. The value can be set with or without notification.
 */
package com.belmevia.sdk.pub.data;

public interface IDataProvider<T> {
	void addDataChangedListener(IDataChangedListener<T> observer);
	void addDataChangedListener(IDataChangedListener<T> observer, boolean notifyInCurrentState);
	void removeDataChangedListener(IDataChangedListener<T> observer);
	T getData();
	void setData(T data);
	void setData(T data, boolean notify);
	void notifyExternalChange();
	boolean requestRefresh(IDataChangedListener<T> observer);
}
