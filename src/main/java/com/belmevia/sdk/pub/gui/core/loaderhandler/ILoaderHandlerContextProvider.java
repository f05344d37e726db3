/*
 * Supplies the loader handler context that a loader handler works with.
 */
package com.belmevia.sdk.pub.gui.core.loaderhandler;

public interface ILoaderHandlerContextProvider {
	ILoaderHandlerContext getLoaderActivity();
}
