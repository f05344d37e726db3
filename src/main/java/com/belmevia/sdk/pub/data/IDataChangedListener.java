/*
 * Receives the new value each time a data provider changes.
 */
package com.belmevia.sdk.pub.data;

public interface IDataChangedListener<T> {
	void onDataChanged(T data);
}
