/*
 * Declares what a loader handler needs from its host: a Context plus both the framework and the
 * androidx LoaderManager.
 */
package com.belmevia.sdk.pub.gui.core.loaderhandler;

import android.app.LoaderManager;
import android.content.Context;

public interface ILoaderHandlerContext {
	Context getLoaderContext();
	LoaderManager getLoaderManager();
	androidx.loader.app.LoaderManager getSupportLoaderManager();
}
