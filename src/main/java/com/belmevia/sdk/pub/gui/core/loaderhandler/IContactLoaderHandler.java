/*
 * Declares a loader handler over cursors that also keeps a text filter query, read and written
 * through a getter and a setter.
 */
package com.belmevia.sdk.pub.gui.core.loaderhandler;

import android.database.Cursor;

import com.belmevia.sdk.pub.gui.core.controller.ILoaderhandler;

public interface IContactLoaderHandler extends ILoaderhandler<Cursor> {

    public String getFilterQuery();
    public void setFilterQuery(String s);
}
