/*
 * Observer that can move update handling onto a given Handler's thread; subclasses implement
 * onUpdate.
 */
package com.belmevia.sdk.lib.util;

import android.os.Handler;

import java.util.Observable;
import java.util.Observer;

public abstract  class HandlerObserver implements Observer {
	// ================================================================================================
	// Private member vars
	// ================================================================================================
	private final Handler	_handler;
	
	/**
	 * Without a handler, onUpdate runs synchronously on the thread that called notifyObservers.
	 */
	public HandlerObserver()
	{
		this(null);
	}
	
	public Handler getHandler(){
		return _handler;
	}

	public HandlerObserver(Handler handler)
	{
		_handler = handler;
	}

	protected abstract void onUpdate(Observable observable, Object data);
	
	/**
	 * Final so subclasses cannot bypass the dispatch. With a handler, onUpdate runs later on that
	 * handler's thread, after update has returned.
	 */
	@Override 
	public final void update(final Observable observable, final Object data)
	{
		if (_handler == null)
		{
			onUpdate(observable, data);
		}
		else
		{
			_handler.post(new Runnable()
			{
				@Override public void run()
				{
					onUpdate(observable, data);
				}
			});
		}
		
	}
}
