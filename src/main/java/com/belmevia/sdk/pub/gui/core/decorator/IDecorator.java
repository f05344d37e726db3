/*
 * Applies visual decoration to a controller of type T.
 */
package com.belmevia.sdk.pub.gui.core.decorator;

public interface IDecorator<T> {
	void decorate(T controller);
}
