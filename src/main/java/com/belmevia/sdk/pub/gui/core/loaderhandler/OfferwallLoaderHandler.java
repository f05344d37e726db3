/*
 * Declares a cursor loader handler whose restart returns without doing anything. Every other
 * callback (onCreate, onCreateLoader, onLoadFinished, onLoaderReset, onDestroy) throws
 * UnsupportedOperationException when called, so this class supplies no loader and takes no data.
 */
package com.belmevia.sdk.pub.gui.core.loaderhandler;

import android.database.Cursor;
import android.os.Bundle;

import androidx.loader.content.Loader;

import com.belmevia.sdk.pub.gui.core.controller.ILoaderhandler;

public class OfferwallLoaderHandler implements ILoaderhandler<Cursor>{


	@Override
	public void onCreate() {
		throw new UnsupportedOperationException("Not implemented yet!");
	}

	/**
	 * The one callback that does not throw; it returns at once and has no effect.
	 */
	@Override
	public void restart() {
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		throw new UnsupportedOperationException("Not implemented yet!");
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		throw new UnsupportedOperationException("Not implemented yet!");
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		throw new UnsupportedOperationException("Not implemented yet!");
	}

	@Override
	public void onDestroy() {
		throw new UnsupportedOperationException("Not implemented yet!");
	}
}
