/*
 * Loader callbacks with their own create, destroy and restart steps.
 */
package com.belmevia.sdk.pub.gui.core.controller;

import androidx.loader.app.LoaderManager;

public interface ILoaderhandler <T> extends LoaderManager.LoaderCallbacks<T> {
	void onCreate();
	void onDestroy();
	void restart();
}
