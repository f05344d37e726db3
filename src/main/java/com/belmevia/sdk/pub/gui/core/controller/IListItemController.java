/*
 * Extends the controller contract for list rows. Each row controller holds a data item of type T,
 * a decorator, flags and an item type, and it receives row click callbacks. Through
 * View.OnAttachStateChangeListener it is also told when its view attaches to or detaches from the
 * window.
 */
package com.belmevia.sdk.pub.gui.core.controller;

import android.view.View;

import com.belmevia.sdk.pub.gui.core.decorator.IDecorator;

public interface IListItemController <T, V extends IListItemViewHolder> extends IController<V>, View.OnAttachStateChangeListener {
	T getData();	
	void setData(T data, boolean invalidate);
	void setDecorator(IDecorator decorator, boolean updateNow);
	IDecorator getDecorator();
	void onDecorate(); 
	void onMainViewClick(View v);
	void onMainViewLongClick(View view);
	void onButtonDetailsClick(View v);
	void setFlags(int flags);
	int getFlags();
	void setListItemType(int itemType);
	public int getListItemType();
	void onPreSetData(T oldData, T newData);
}
