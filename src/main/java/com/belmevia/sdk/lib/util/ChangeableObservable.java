/*
 * Observable whose setChanged is public, so any holder can flag a change before calling
 * notifyObservers.
 */
package com.belmevia.sdk.lib.util;

import java.util.Observable;

public class ChangeableObservable  extends Observable{

	@Override
	public void setChanged()
	{
		super.setChanged();
	}
}
