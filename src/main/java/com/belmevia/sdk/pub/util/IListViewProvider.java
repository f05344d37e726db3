package com.belmevia.sdk.pub.util;

import android.widget.AbsListView;

/**
 * Returns a {@link AbsListView}
 * 
 */
public interface IListViewProvider {
	/**
	 * Typed as the abstract base, so ListView or GridView both fit.
	 */
	AbsListView getListView();
}
